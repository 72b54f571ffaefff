/*
 * Opens one SOP PDF, named by the "sop_pdfiles" extra, inside a WebView that has JavaScript and
 * zoom enabled, with the intent's "title" in the action bar. A progress bar stays visible until
 * the WebView reports that the page has finished loading.
 */
package obvavik.mbinfoways.com.obvavik.Activity

import android.os.Bundle
import android.view.MenuItem
import android.view.View
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.ProgressBar
import com.norvazo.obvavik.R
import java.net.URLEncoder

class SOPViewPDFActivity : BaseActivity() {

    var webviewMy: WebView? = null
    var progressbar: ProgressBar? = null
    var sop_pdfiles: String? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_sopview_pdf)
        supportActionBar?.title = intent.getStringExtra("title")
        supportActionBar!!.setDisplayHomeAsUpEnabled(true)

        webviewMy = findViewById(R.id.webSop)
        progressbar = findViewById(R.id.progressbarSop)

        webviewMy!!.settings.javaScriptEnabled = true
        webviewMy!!.settings.builtInZoomControls = true

        sop_pdfiles = intent.getStringExtra("sop_pdfiles")

        // The PDF is shown through the Google Docs viewer
        val pdfUrl = "http://www.sop-host.example/" + sop_pdfiles
        // The whole PDF address is URL-encoded, so its ":" and "/" become percent escapes and a
        // space in the file name becomes "+". A missing extra adds "null" to the address.
        val viewerUrl = "https://docs.google.com/gview?embedded=true&url=" +
                URLEncoder.encode(pdfUrl, "UTF-8")
        webviewMy!!.loadUrl(viewerUrl)

        // This client is set after loadUrl, and it hides the progress bar whenever a page finishes
        // loading.
        webviewMy!!.webViewClient = object : WebViewClient() {
            override fun onPageFinished(view: WebView, url: String) {
                progressbar!!.visibility = View.GONE
            }
        }
    }

    /**
     * The up arrow finishes the activity; other items go to the base class.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            android.R.id.home ->
                finish()
            else ->
                return super.onOptionsItemSelected(item)
        }
        return true
    }

}
