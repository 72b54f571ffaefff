// Stand-in for com.google.firebase.provider.FirebaseInitProvider (Firebase common, which the real library
// declares in its manifest so that it starts with the app): it keeps the application context for the Firebase
// stand-ins that need resources (FirebaseRemoteConfig.setDefaults). Declare it in the app's manifest.
package com.google.firebase.provider

import android.content.ContentProvider
import android.content.ContentValues
import android.content.Context
import android.database.Cursor
import android.net.Uri

class FirebaseInitProvider : ContentProvider() {

    override fun onCreate(): Boolean {
        applicationContext = context!!.applicationContext
        return false
    }

    override fun query(uri: Uri, projection: Array<out String>?, selection: String?, selectionArgs: Array<out String>?, sortOrder: String?): Cursor? = null

    override fun getType(uri: Uri): String? = null

    override fun insert(uri: Uri, values: ContentValues?): Uri? = null

    override fun delete(uri: Uri, selection: String?, selectionArgs: Array<out String>?): Int = 0

    override fun update(uri: Uri, values: ContentValues?, selection: String?, selectionArgs: Array<out String>?): Int = 0

    internal companion object {
        var applicationContext: Context? = null
    }
}
