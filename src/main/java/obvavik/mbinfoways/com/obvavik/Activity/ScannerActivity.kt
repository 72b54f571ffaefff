/*
 * Shows a live ZXing camera scanner that decodes one code, plays a short sound, saves the decoded
 * text in the USER_DATA preferences under ScannerValue and closes. onCreate clears that stored
 * value first. onResume looks up the scanner view and starts the camera, and onPause or a back
 * press turns the flash off, stops the camera and drops the reference, so each resume begins with
 * a fresh lookup. The flash button toggles the torch of whichever view is current.
 */
package obvavik.mbinfoways.com.obvavik.Activity

import android.content.SharedPreferences
import android.media.RingtoneManager
import android.net.Uri
import android.os.Bundle
import android.view.MenuItem
import android.view.View
import android.widget.ImageView

import com.norvazo.obvavik.R
import com.google.zxing.Result

import me.dm7.barcodescanner.zxing.ZXingScannerView

/**
 * Receives decoded results through the ResultHandler callback registered in onResume.
 */
class ScannerActivity : BaseActivity(), ZXingScannerView.ResultHandler {
    private var mScannerView: ZXingScannerView? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_scanner)
        supportActionBar!!.setDisplayHomeAsUpEnabled(true)
        supportActionBar?.setTitle("Scan QR Code")

        findViewById<ImageView>(R.id.btn_flash).setOnClickListener(View.OnClickListener {
            if (mScannerView!!.getFlash()) {
                mScannerView!!.setFlash(false)
            } else {
                mScannerView!!.setFlash(true)
            }

        })
        var sharedPreferences: SharedPreferences? = null

        // Resets ScannerValue on each creation, so text stored by an earlier scan does not carry
        // over into this one.
        sharedPreferences = getSharedPreferences("USER_DATA", MODE_PRIVATE)
        var editor: SharedPreferences.Editor = sharedPreferences!!.edit()
        editor!!.putString("ScannerValue", "")
        editor!!.commit()
    }
    override fun onResume() {
        super.onResume()
        mScannerView = findViewById<ZXingScannerView>(R.id.zxscan)
        mScannerView!!.setResultHandler(this)
        mScannerView!!.startCamera()

    }
    override fun onPause() {
        super.onPause()
        if (mScannerView != null) {
            mScannerView!!.setFlash(false)
            // Nulling the reference makes the cleanup in onBackPressed and here a no-op for
            // whichever runs second.
            mScannerView!!.stopCamera()
            mScannerView = null
        }
    }

    override fun onBackPressed() {
        super.onBackPressed()
        if (mScannerView != null) {
            mScannerView!!.setFlash(false)
            mScannerView!!.stopCamera()
            mScannerView = null
        }
    }

    override fun handleResult(rawResult: Result?) {
        playNotificationSound("sotone7.mp3")
        mScannerView!!.setFlash(false)
        // The camera is stopped before the value is written, so no second result arrives while the
        // screen closes.
        mScannerView!!.stopCamera()
        var sharedPreferences: SharedPreferences? = null

        sharedPreferences = getSharedPreferences("USER_DATA", MODE_PRIVATE)
        var editor: SharedPreferences.Editor = sharedPreferences!!.edit()
        editor!!.putString("ScannerValue", rawResult!!.getText())
        // commit() writes synchronously, so the value is already saved when finish() runs.
        editor!!.commit()

        finish()
    }

    // Plays a sound from res/raw, looked up by its file name without the extension
    fun playNotificationSound(ringTon: String) {
        var ringTon = ringTon
        // For example, "sotone7.mp3" becomes "sotone7", which resolves to raw/sotone7 in this
        // app's package.
        ringTon = ringTon.replace(".mp3", "")
        try {
            var notification = Uri.parse("android.resource://" + applicationContext.packageName + "/raw/" + ringTon)
            var r = RingtoneManager.getRingtone(applicationContext, notification)
            r.play()
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        val id = item.itemId
        when (id) {
            android.R.id.home -> {
                finish()
                return true
            }

            else -> return super.onOptionsItemSelected(item)
        }
    }

}
