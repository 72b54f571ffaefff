/*
 * Reports connectivity changes to one listener kept in the companion object. On each broadcast it
 * passes true only when an active network exists and is connected or connecting; with no listener
 * set, the broadcast is ignored.
 */
package obvavik.mbinfoways.com.obvavik.Activity

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.net.ConnectivityManager

class ConnectivityReceiver : BroadcastReceiver() {
    override fun onReceive(context: Context, arg1: Intent) {
        if (connectivityReceiverListener != null) {
            connectivityReceiverListener!!.onNetworkConnectionChanged(isConnectedOrConnecting(context))
        }
    }

    private fun isConnectedOrConnecting(context: Context): Boolean {
        val cm = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        val networkInfo = cm.activeNetworkInfo
        return networkInfo != null && networkInfo.isConnectedOrConnecting
    }

    interface ConnectivityReceiverListener {
        fun onNetworkConnectionChanged(isConnected: Boolean)
    }

    companion object {
        /**
         * One shared slot for the whole process; assigning a new listener replaces the previous
         * one.
         */
        var connectivityReceiverListener: ConnectivityReceiverListener? = null
    }
}
