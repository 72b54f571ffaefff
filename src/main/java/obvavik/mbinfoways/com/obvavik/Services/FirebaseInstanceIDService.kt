/*
 * When Firebase issues a new instance ID token, onTokenRefresh fetches it with getToken and writes
 * it to the debug log under the tag TOKEN.
 */
package obvavik.mbinfoways.com.obvavik.Services

import android.util.Log
import com.google.firebase.iid.FirebaseInstanceId
import com.google.firebase.iid.FirebaseInstanceIdService

class FirebaseInstanceIDService:FirebaseInstanceIdService() {
    override fun onTokenRefresh() {
        super.onTokenRefresh()
        sendTokenToServer()

    }

    private fun sendTokenToServer() {
        val refreshedToken=FirebaseInstanceId.getInstance().getToken()
        Log.d("TOKEN",refreshedToken)

    }

}
