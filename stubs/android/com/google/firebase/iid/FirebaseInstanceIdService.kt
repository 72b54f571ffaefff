// Stand-in for com.google.firebase.iid.FirebaseInstanceIdService (Firebase Instance ID). Plain stand-in: a
// Service whose onTokenRefresh a run or a test calls, as Firebase would when the token changes.
package com.google.firebase.iid

import android.app.Service
import android.content.Intent
import android.os.IBinder

abstract class FirebaseInstanceIdService : Service() {

    open fun onTokenRefresh() {
    }

    final override fun onBind(intent: Intent?): IBinder? = null
}
