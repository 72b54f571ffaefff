/*
 * Displays a pay slip PDF inside a WebView. It reads the month name and PDF address from the
 * extras that PaySlipActivity puts on the intent. The PDF address is URL-encoded into an embedded
 * document viewer's query string. A progress bar stays visible until the WebView reports that the
 * page has finished loading.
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

class PaySlipPDFViewActivity : BaseActivity() {
    var progressbar: ProgressBar?=null
    var webviewMy: WebView?=null


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_pay_slip_pdfview)
        supportActionBar!!.setDisplayHomeAsUpEnabled(true)
        var mothName= intent.getStringExtra("monthName")
        supportActionBar?.setTitle("Pay Slip for "+mothName)
        var loadURLPDF =   intent.getStringExtra("loadURLPDF")

        webviewMy = findViewById(R.id.webPaySlip)
        progressbar = findViewById(R.id.progressbar)
        var webSettings = webviewMy!!.getSettings()
        webSettings.setJavaScriptEnabled(true);
        webSettings.setBuiltInZoomControls(true);
        // Hides the progress bar as soon as any page load finishes.
        webviewMy!!.setWebViewClient(object : WebViewClient() {
            override fun onPageFinished(view: WebView, url: String) {
                progressbar!!.setVisibility(View.GONE)
            }
        })

        // The PDF is shown through the Google Docs viewer
        var url="https://docs.google.com/gview?embedded=true&url="+URLEncoder.encode(loadURLPDF ?: "", "UTF-8")
        // Encoding keeps any ?, & or = in the PDF address from being read as viewer parameters. A
        // missing extra becomes an empty url parameter.
        webviewMy!!.loadUrl(url);

    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            // The up arrow simply finishes this screen and returns to the month view.
            android.R.id.home -> {
                finish()
                return true
            }
            else ->

                return super.onOptionsItemSelected(item)
        }
    }

}
