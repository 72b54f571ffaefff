// Stand-in for com.google.android.gms.tasks.OnCompleteListener (Play services tasks): told when a task completes, either way.
package com.google.android.gms.tasks

fun interface OnCompleteListener<TResult> {
    fun onComplete(task: Task<TResult>)
}
