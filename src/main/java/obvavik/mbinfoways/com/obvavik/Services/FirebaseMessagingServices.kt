/*
 * Turns each Firebase data message into a system notification and keeps a history of past messages
 * in shared preferences. onMessageReceived checks the payload keys and, for any tabid other than
 * "1", runs ForegroundCheckTask; unless that returns true, it appends the image and message to the
 * NotificationData preferences and starts HomeActivity. It then calls showNotification, which
 * broadcasts the payload inside the app, plays the named sound through playNotificationSound and
 * playSound, appends the message to the NotificationMessageList preferences and posts one
 * inbox-style notification listing every stored message. This class only appends to these stores,
 * so they persist and grow across messages.
 */
package obvavik.mbinfoways.com.obvavik.Services

import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.media.AudioManager
import android.media.RingtoneManager
import android.net.Uri
import android.os.Build
import android.os.Vibrator
import android.provider.Settings
import android.support.v4.app.NotificationCompat
import android.support.v4.content.LocalBroadcastManager
import android.util.Log
import com.norvazo.obvavik.Activity.HomeActivity
import com.norvazo.obvavik.R
import com.google.firebase.messaging.FirebaseMessagingService
import com.google.firebase.messaging.RemoteMessage
import org.json.JSONArray
import java.util.Random

/**
 * Handles incoming FCM data messages. A payload missing any of tabid, image, message, sound or
 * jobid is dropped without a notification.
 */
class FirebaseMessagingServices : FirebaseMessagingService() {
    var mContext: Context? = null
    /**
     * Request code for the content PendingIntent; with the same code and FLAG_UPDATE_CURRENT, each
     * notification reuses one PendingIntent and updates its extras instead of creating another.
     */
    var INTENT_REQ_CODE: Int = 0
    var CHANNEL_ID: String = "SO_App"
    val SUMMARY_ID = 0
    val GROUP_KEY_WORK_EMAIL = "oapp.mbinfoways.com.obvavik"
    override fun onMessageReceived(remoteMessage: RemoteMessage) {
        super.onMessageReceived(remoteMessage)
        val res = remoteMessage.data

        Log.i("notification", res.toString())
        if (res.toString().length > 0) {
            if (remoteMessage.getData().get("tabid") == null) {
                return
            }
            if (remoteMessage.getData().get("image") == null) {
                return
            }
            if (remoteMessage.getData().get("message") == null) {
                return
            }
            if (remoteMessage.getData().get("sound") == null) {
                return
            }
            if (remoteMessage.getData().get("jobid") == null) {
                return
            }
            // The five checks above have already returned on a null for each of these keys, so
            // these !! do not throw.
            val tabID = remoteMessage.getData().get("tabid")!!
            val image = remoteMessage.getData().get("image")!!
            val message = remoteMessage.getData().get("message")!!
            val sound = remoteMessage.getData().get("sound")!!
            Log.i("tabID", tabID)

            // A tabid of exactly "1" skips the stored history and the HomeActivity launch; the
            // notification below is still shown.
            if (tabID != "1")
            {
                val task = ForegroundCheckTask()
                // get() blocks this thread until the task finishes; a false or a null result both
                // lead into the branch below.
                val isVisivibility: Boolean? =
                    task.execute(applicationContext).get() //checking the App in Background or foreground
                if (isVisivibility != true) {
                    Log.i("foundData", image)
                    val spNotificationData =
                        getSharedPreferences("NotificationData", Context.MODE_PRIVATE)
                    val enNotificationData = spNotificationData.edit()
                    // Images and messages are appended in step, so the nth image matches the nth
                    // message. For example, "a.png" then "b.png" gives "a.png,b.png", which
                    // BaseActivity splits on ","; the messages, which may hold commas themselves,
                    // are kept as a JSON array.
                    var strNotificationImage = spNotificationData.getString("NotificationImage", "")
                    var strNotificationMessage =
                        spNotificationData.getString("NotificationMessage", "")

                    if (strNotificationImage == "") {
                        strNotificationImage = image
                        strNotificationMessage = JSONArray().put(message).toString()
                    } else {
                        strNotificationImage += "," + image
                        // A comma-joined list stored by an earlier build is read as it was written.
                        strNotificationMessage = (if (strNotificationMessage.startsWith("[")) JSONArray(strNotificationMessage) else JSONArray(strNotificationMessage.split(","))).put(message).toString()
                    }

                    enNotificationData.putString("NotificationImage", strNotificationImage)
                    enNotificationData.putString("NotificationMessage", strNotificationMessage)

                    // commit writes synchronously, so both lists are on disk before HomeActivity
                    // starts below and may read them.
                    enNotificationData.commit()
                    val intent = Intent(applicationContext, HomeActivity::class.java)
                    // Starting an activity from a service context requires FLAG_ACTIVITY_NEW_TASK;
                    // without it startActivity throws.
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                    startActivity(intent)
                }
            }
            // Reached for every payload that passed the key checks, whatever the tabid or the
            // foreground result.
            showNotification(
                remoteMessage.getData().get("message")!!,
                remoteMessage.getData().get("jobid")!!,
                tabID,
                image,
                sound
            )
        }
    }


    /**
     * The local broadcast goes out first, so receivers get the payload even if a later step fails.
     * The message is stored before the inbox is built, so it appears as the last line.
     */
    private fun showNotification(message: String, jobID: String, tabID: String, image: String,sound:String) {
        val notificationManager =
            getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        val id = "OBVAVIK"
        val spUserData = getSharedPreferences("USER_DATA", Context.MODE_PRIVATE)
        val strIsVibrate = spUserData.getString("isVibrate", "0")

        // LocalBroadcastManager delivers only to receivers in this process registered for the
        // action "NotificationFromFireBase"; the extras are message, tabID and image.
        val broadcast = Intent("NotificationFromFireBase")
        broadcast.putExtra("message", message)
        broadcast.putExtra("tabID", tabID)
        broadcast.putExtra("image", image)
        LocalBroadcastManager.getInstance(applicationContext).sendBroadcast(broadcast)

        val intent = Intent(applicationContext, HomeActivity::class.java)
        // If HomeActivity is already in the task, tapping the notification closes the activities
        // above it and returns to that instance.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)

        // Any sound value other than "vibrate" is treated as the name of a raw resource.
        if(sound!="vibrate")
        {
            playNotificationSound(sound)
        }
        broadcast.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)

        val spMessage = getSharedPreferences("NotificationMessageList", Context.MODE_PRIVATE)
        val enMessage = spMessage.edit()
        // Every received message is appended to one JSON array, which is read again for the inbox
        // lines. For example, "hi" then "ok, bye" is stored as ["hi","ok, bye"] and shows two lines.
        // A comma-joined list stored by an earlier build is read as it was written.
        var strMessageList = spMessage.getString("NotificationMessageList", "")

        if (strMessageList == "") {
            strMessageList = JSONArray().put(message).toString()
        } else {
            strMessageList = (if (strMessageList.startsWith("[")) JSONArray(strMessageList) else JSONArray(strMessageList.split(","))).put(message).toString()
        }
        enMessage.putString("NotificationMessageList", strMessageList)
        enMessage.commit()
        val inboxStyle = NotificationCompat.InboxStyle()
        // Reparsing the whole stored array gives every message kept so far, oldest first, so the
        // inbox grows by one line per message.
        val arrMessageList = JSONArray(strMessageList).let { a -> List(a.length()) { a.getString(it) } }
        inboxStyle.setSummaryText("SO App")
        inboxStyle.setBigContentTitle("SO App")
        for (storedMessage in arrMessageList.iterator()) {
            inboxStyle.addLine(storedMessage)
        }

        val mBuilder = NotificationCompat.Builder(this, id)

        // Android keeps the settings from the first creation of channel "OBVAVIK". Later calls don't
        // change its vibration, so the pattern below applies only if the first message had sound
        // "vibrate".
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            val importance = NotificationManager.IMPORTANCE_HIGH
            val notificationChannel = NotificationChannel(id, "SO APP", importance)
            notificationChannel.description = "SO App Notification channel"
            notificationChannel.enableLights(true)
            notificationChannel.setShowBadge(true)
            notificationChannel.lightColor = Color.RED
            notificationChannel.setShowBadge(true)
            // The message's own sound is played by playNotificationSound, so the channel has none.
            notificationChannel.setSound(null, null)
            if(sound=="vibrate")
            {
                notificationChannel.setVibrationPattern(longArrayOf(0, 1000, 500, 500));
                notificationChannel.enableVibration(true);
            }
            notificationManager.createNotificationChannel(notificationChannel)
        }

        val pendingIntent: PendingIntent?

        pendingIntent = PendingIntent.getActivity(
            applicationContext,
            INTENT_REQ_CODE,
            intent,
            PendingIntent.FLAG_UPDATE_CURRENT
        )

        // setDefaults and setPriority take effect on versions before O; from O on, the channel
        // created above governs lights, vibration and importance.
        mBuilder.setAutoCancel(true)
            .setDefaults(Notification.DEFAULT_VIBRATE or Notification.DEFAULT_LIGHTS)
            .setWhen(System.currentTimeMillis())
            .setContentTitle("SO App")
            .setContentText(message)
            .setSmallIcon(R.drawable.ic_obvavik_logo)
            .setPriority(Notification.PRIORITY_MAX)
            .setCategory("msg")
            .setContentIntent(pendingIntent)
            .setStyle(inboxStyle)
            .setNumber(10)
        Random().nextInt(8999)
        // The id is always 1, so each new notification replaces the previous one, and the growing
        // inbox lines carry the earlier messages.
        notificationManager.notify(1, mBuilder.build());
    }

    /**
     * Silent mode plays nothing, and vibrate mode vibrates for 2000 ms with no sound. Normal mode
     * plays the sound in both branches of the vibrate_when_ringing check, after lowercasing the
     * name: "Alert.mp3" becomes "alert.mp3" before playSound.
     */
    fun playNotificationSound(ringTon:String) {
        val audioManager = getSystemService(Context.AUDIO_SERVICE) as AudioManager
        when (audioManager.ringerMode) {
            AudioManager.RINGER_MODE_SILENT -> {
            }
            AudioManager.RINGER_MODE_VIBRATE -> {
                val v = getSystemService(Context.VIBRATOR_SERVICE) as Vibrator
                v.vibrate(2000)
            }
            AudioManager.RINGER_MODE_NORMAL -> if (1 == Settings.System.getInt(
                    contentResolver,
                    "vibrate_when_ringing",
                    0
                )
            ) {
                // Android raw resource names are lowercase only, so lowercasing lets a sound value
                // such as "Alert" match res/raw/alert.
                playSound(ringTon.toLowerCase())
            } else {
                playSound(ringTon.toLowerCase())
            }
        }

    }

    fun playSound(ringTon:String) {
        var sound = ringTon
        try {
            sound = sound.replace(".mp3", "")

            val c = applicationContext
            val soundUri =
                Uri.parse("android.resource://" + c.packageName + "/raw/" + sound)
            val ringtone = RingtoneManager.getRingtone(c, soundUri)
            ringtone.play()

        } catch (e: Exception) {
            e.printStackTrace()
        }

    }

}
