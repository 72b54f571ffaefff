// Stand-in for com.google.android.gms.tasks.Task (Play services tasks): the outcome of a piece of work, which
// completes once, with a result. Listeners run on the main thread: posted at once if the task is already
// complete, or when it completes. Nothing that hands out these tasks here can fail, so there is no failure path.
package com.google.android.gms.tasks

import android.app.Activity
import android.os.Handler
import android.os.Looper

class Task<TResult> internal constructor() {

    private val handler = Handler(Looper.getMainLooper())
    private val waiting = ArrayList<() -> Unit>()
    private var complete = false
    private var value: TResult? = null

    fun isSuccessful(): Boolean = complete

    /** The result; throws when the task has not completed. */
    val result: TResult?
        get() {
            check(complete) { "Task is not yet complete" }
            return value
        }

    fun addOnSuccessListener(activity: Activity, listener: OnSuccessListener<in TResult>): Task<TResult> {
        whenComplete { listener.onSuccess(value) }
        return this
    }

    fun addOnCompleteListener(activity: Activity, listener: OnCompleteListener<TResult>): Task<TResult> {
        whenComplete { listener.onComplete(this) }
        return this
    }

    internal fun setResult(result: TResult?) {
        check(!complete) { "Task is already complete" }
        value = result
        complete = true
        waiting.forEach { call -> handler.post(call) }
        waiting.clear()
    }

    private fun whenComplete(call: () -> Unit) {
        if (complete) handler.post(call) else waiting.add(call)
    }
}
