// Stand-in for com.google.firebase.messaging.FirebaseMessagingService (Firebase Cloud Messaging, whose servers
// can't be had). Plain stand-in: a Service whose onMessageReceived a run or a test calls with a RemoteMessage,
// as FCM would when a message arrives.
package com.google.firebase.messaging

import android.app.Service
import android.content.Intent
import android.os.IBinder

abstract class FirebaseMessagingService : Service() {

    open fun onMessageReceived(remoteMessage: RemoteMessage) {
    }

    final override fun onBind(intent: Intent?): IBinder? = null
}
