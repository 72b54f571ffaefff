// Stand-in for com.google.android.gms.tasks.OnSuccessListener (Play services tasks): told the result of a task that succeeded.
package com.google.android.gms.tasks

fun interface OnSuccessListener<TResult> {
    fun onSuccess(result: TResult?)
}
