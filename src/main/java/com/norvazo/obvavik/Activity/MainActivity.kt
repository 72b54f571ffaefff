/*
 * Shows the terms-and-conditions screen: the agreement text is loaded from an HTML string
 * resource, and makeLinks then attaches a click handler to each named phrase inside it. Pressing
 * the agree button stores a flag in the USER_DATA preferences and opens the phone verification
 * screen. On creation the activity also checks the camera permission; if it is missing, it asks
 * for a batch of permissions, and the answer arrives in onRequestPermissionsResult under
 * CAMERRA_REQUEST_CODE.
 */
package com.norvazo.obvavik.Activity

import android.Manifest
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Color
import android.net.Uri
import android.os.Bundle
import android.support.v4.app.ActivityCompat
import android.support.v4.content.ContextCompat
import android.support.v7.app.AppCompatActivity
import android.text.Html
import android.text.SpannableString
import android.text.Spanned
import android.text.TextPaint
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.util.Log
import android.view.View
import android.widget.TextView
import android.widget.Toast

import com.crashlytics.android.Crashlytics
import com.norvazo.obvavik.R

import io.fabric.sdk.android.Fabric

import kotlinx.android.synthetic.main.activity_main.*

class MainActivity : AppCompatActivity() {

    // Request code shared by makeRequest and onRequestPermissionsResult; the result branch only
    // matches when both use this value.
    private val CAMERRA_REQUEST_CODE = 100

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)
        Fabric.with(this, Crashlytics())

        // The text must be set before makeLinks runs, because makeLinks searches textView.text for
        // each phrase and copies it into the spannable it installs.
        tv_terms_and_condition.text = Html.fromHtml(getString(R.string.terms_and_condition))
        btnAgreeAndContinue.setOnClickListener(object : View.OnClickListener {

            override fun onClick(p0: View?) {

                val userdata = getSharedPreferences("USER_DATA", Context.MODE_PRIVATE)
                val editor = userdata.edit()
                editor.putInt("TermsAndConditions", 1)
                // commit writes the flag synchronously, so it is stored before the next screen
                // starts.
                editor.commit()

                val move = Intent(this@MainActivity, VerifyYourPhoneNumberActivity::class.java)
                startActivity(move)

            }
        })

        tv_terms_and_condition.setTextColor(this@MainActivity.resources.getColor(R.color.colorBlack))
        // A ClickableSpan uses the link color by default; clickableSpan1 keeps that default, while
        // the other two spans paint their own color in updateDrawState.
        tv_terms_and_condition.setLinkTextColor(Color.BLUE)

        var clickableSpan1 = object : ClickableSpan() {
            override fun onClick(widget: View) {
                Toast.makeText(applicationContext,"Normal Link",Toast.LENGTH_SHORT).show()
            }

        }

        var clickableSpan2 = object : ClickableSpan() {
            override fun onClick(p0: View) {

                val i = Intent(Intent.ACTION_VIEW, Uri.parse("http://www.courses.example/Privacy"))
                startActivity(i)
            }

            // super applies the link color and underline first; the two lines after it replace
            // both, so the phrase is drawn in a fixed blue without underline.
            override fun updateDrawState(ds: TextPaint) {
                super.updateDrawState(ds)
                ds.setUnderlineText(false)
                ds.setColor(Color.parseColor("#0d7dff"))
            }
        }

        var  clickableSpan3 = object : ClickableSpan() {
            override fun onClick(p0: View) {

                val i = Intent(Intent.ACTION_VIEW, Uri.parse("http://www.courses.example/TermsConditions"))
                startActivity(i)
            }

            // This span does not call super, so its underline and color come only from the lines
            // below.
            override fun updateDrawState(ds: TextPaint) {
                ds.setUnderlineText(false)

                if (tv_terms_and_condition.isPressed && tv_terms_and_condition.selectionStart != -1)
                {
                    val text = tv_terms_and_condition.text.toString()
                    val startbound = tv_terms_and_condition.selectionStart
                    val endbound = tv_terms_and_condition.selectionEnd

                    val word = text.substring(startbound, endbound)

                    if(word == "Terms of service")
                    {
                        ds.setColor(Color.parseColor("#0d7dff"))
                        return
                    }

                }

                ds.setColor(Color.parseColor("#0d7dff"))

            }
        }

        // The arrays are paired by index: phrase i in the first array gets span i in the second.
        makeLinks(tv_terms_and_condition,
                arrayOf("", "Privacy Policy", "Terms of service"),
                arrayOf(clickableSpan1, clickableSpan2, clickableSpan3 ))

        setupPermissions()

    }
    override fun onBackPressed() {
        // moveTaskToBack(true) sends the whole task to the background, so the back key never
        // finishes this activity.
        moveTaskToBack(true)
    }


    // Only CAMERA is checked; if it is granted, no request is made, even though makeRequest asks
    // for several other permissions.
    private fun setupPermissions() {

        val permission = ContextCompat.checkSelfPermission(this,
                android.Manifest.permission.CAMERA)

        if (permission != PackageManager.PERMISSION_GRANTED) {
            Log.i("12", "Permission to CAMERA denied")
            makeRequest()
        } else {
            Log.i("12", "Permission to CAMERA")
        }
    }

    private fun makeRequest() {
        // All nine permissions are requested in one call; their answers come back together to
        // onRequestPermissionsResult, in this order.
        ActivityCompat.requestPermissions(this,
                arrayOf(Manifest.permission.CAMERA, Manifest.permission.INTERNET, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_PHONE_STATE,Manifest.permission.VIBRATE,Manifest.permission.ACCESS_COARSE_LOCATION,Manifest.permission.WRITE_SETTINGS ,Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_NOTIFICATION_POLICY ),

                CAMERRA_REQUEST_CODE)
    }

    override fun onRequestPermissionsResult(
            requestCode: Int,
            permissions: Array<String?>,
            grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        when (requestCode) {
            // Index 0 is CAMERA because it is first in the array passed by makeRequest. An
            // interrupted request delivers empty arrays, which give null here.
            CAMERRA_REQUEST_CODE -> {
                // The result is read but not acted upon
                val grantResult = grantResults.firstOrNull()
            }
        }
    }


    fun makeLinks(textView: TextView, links: Array<String>, clickableSpans: Array<ClickableSpan>) {
        val spannableString = SpannableString(textView.text)
        for (i in links.indices) {
            val clickableSpan = clickableSpans[i]
            val link = links[i]

            val startIndexOfLink = textView.text.toString().indexOf(link)
            spannableString.setSpan(clickableSpan, startIndexOfLink, startIndexOfLink + link.length,
                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        }
        textView.highlightColor = Color.TRANSPARENT // prevent TextView change background when highlight
        // Without LinkMovementMethod the TextView does not pass touches on to
        // ClickableSpan.onClick.
        textView.movementMethod = LinkMovementMethod.getInstance()
        textView.setText(spannableString, TextView.BufferType.SPANNABLE)
    }

    override fun onStop() {
        super.onStop()
        System.gc()
    }
}
