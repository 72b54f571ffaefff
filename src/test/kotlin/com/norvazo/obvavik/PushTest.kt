/*
 * Drives the push service directly through onMessageReceived with data-only RemoteMessages, then
 * checks what it leaves behind. It inspects the notification the shadowed NotificationManager
 * holds, the OBVAVIK channel's sound, the activity it starts and the pop-ups HomeActivity shows.
 * Each test signs in first. The first test marks the app's process as cached so that the app
 * counts as in the background. The second test seeds the stored message list in its older
 * comma-joined form.
 */
package com.norvazo.obvavik

import android.app.ActivityManager
import android.app.Application
import android.app.Notification
import android.app.NotificationManager
import android.content.Context
import android.content.Intent
import android.os.Looper
import android.widget.TextView
import com.google.firebase.messaging.RemoteMessage
import com.norvazo.obvavik.Activity.HomeActivity
import obvavik.mbinfoways.com.obvavik.Services.FirebaseMessagingServices
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

class PushTest : ServerTest() {

    @Test
    fun aPushInTheBackgroundIsNotifiedAndPopsUpOnHomesResume() {
        signIn()
        val activityManager = app.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
        // Robolectric's ActivityManager shadow now reports only this one process, with
        // IMPORTANCE_CACHED, so any foreground check sees the app as not in front.
        shadowOf(activityManager).setProcesses(listOf(ActivityManager.RunningAppProcessInfo().apply {
            processName = app.packageName; importance = ActivityManager.RunningAppProcessInfo.IMPORTANCE_CACHED
        }))
        val service = Robolectric.setupService(FirebaseMessagingServices::class.java)
        // Two pushes for jobs 501 and 503: the later text must become the notification's text, and
        // both texts must become its lines, in arrival order.
        for ((job, text) in listOf("501" to "New job at Marina Tower", "503" to "Relief needed at Orchard Plaza, Level 2")) {
            service.onMessageReceived(RemoteMessage(mapOf("tabid" to "2", "image" to "posts/$job.png", "message" to text, "sound" to "sotone3.mp3", "jobid" to job)))
        }

        // single() fails on zero or several notifications, so the second push has to replace the
        // first one rather than add another.
        val notification = shadowOf(app.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager).allNotifications.single()
        assertEquals("Relief needed at Orchard Plaza, Level 2", notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString())
        assertEquals(listOf("New job at Marina Tower", "Relief needed at Orchard Plaza, Level 2"),
            notification.extras.getCharSequenceArray(Notification.EXTRA_TEXT_LINES)!!.map { it.toString() })

        // nextStartedActivity takes the intent off the application's queue, so the launch below
        // uses exactly what the service started.
        val started = shadowOf(app as Application).nextStartedActivity
        assertEquals(HomeActivity::class.java.name, started.component!!.className)
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK, started.flags and Intent.FLAG_ACTIVITY_NEW_TASK)
        shadowOf(Looper.getMainLooper()).idle() // the local broadcast reaches any Home still open from earlier tests
        // Dialogs already shown are counted and dropped below, so only pop-ups from this launch of
        // Home are compared.
        val before = ShadowDialog.getShownDialogs().size
        launch(HomeActivity::class.java, started)
        // mapNotNull keeps only dialogs that carry the notification text view, skipping any other
        // dialog Home shows.
        val popUps = ShadowDialog.getShownDialogs().drop(before).mapNotNull { it.findViewById<TextView>(R.id.lblNotificationText)?.text?.toString() }
        assertEquals(listOf("New job at Marina Tower", "Relief needed at Orchard Plaza, Level 2"), popUps)
    }

    @Test
    fun aMessageWithoutAJobIdIsDroppedAndAVibrateOneMakesNoSound() {
        signIn()
        val service = Robolectric.setupService(FirebaseMessagingServices::class.java)
        // No "jobid" key, and "vibrate" in place of a sound file.
        val message = mapOf("tabid" to "1", "image" to "posts/501.png", "message" to "New job at Marina Tower", "sound" to "vibrate")
        service.onMessageReceived(RemoteMessage(message))
        val notifications = app.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        // A push without a job id must leave no notification at all.
        assertEquals(0, shadowOf(notifications).allNotifications.size)

        // lines an earlier build stored comma-joined
        app.getSharedPreferences("NotificationMessageList", Context.MODE_PRIVATE).edit().putString("NotificationMessageList", "Guard needed,Night shift open").commit()
        // The same map with jobid 501 added, so only the job id differs from the dropped message.
        service.onMessageReceived(RemoteMessage(message + ("jobid" to "501")))
        val notification = shadowOf(notifications).allNotifications.single()
        // A null channel sound is how the vibrate setting shows on the OBVAVIK channel.
        assertNull(notifications.getNotificationChannel("OBVAVIK").sound)
        // The stored value is split at its comma into two lines, which come ahead of the new
        // message.
        assertEquals(listOf("Guard needed", "Night shift open", "New job at Marina Tower"),
            notification.extras.getCharSequenceArray(Notification.EXTRA_TEXT_LINES)!!.map { it.toString() })
    }
}
