// Stand-in for com.google.firebase.messaging.RemoteMessage (Firebase Cloud Messaging): a message as FCM delivers
// it to FirebaseMessagingService.onMessageReceived, holding its data payload.
package com.google.firebase.messaging

class RemoteMessage(data: Map<String, String>) {

    @get:JvmName("data")
    val data: Map<String, String> = HashMap(data)

    fun getData(): Map<String, String> = data
}
