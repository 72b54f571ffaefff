/*
 * Shows the KET document for the SA_ID passed in the intent. onCreate sets up the web view, fills
 * the company name and logo from intent extras, and requests the document record. On success, the
 * PDF path is joined to the host base and opened inside the web view through the Google Docs
 * viewer. On failure, a no-document image replaces the web view. The progress bar is hidden once a
 * page finishes loading or when there is no document.
 */
package obvavik.mbinfoways.com.obvavik.Activity

import android.content.Context
import android.net.Uri
import android.os.Bundle
import android.view.MenuItem
import android.view.View
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.ProgressBar

import com.norvazo.obvavik.Model.KetRequest
import com.norvazo.obvavik.Model.KetResponse
import com.norvazo.obvavik.R
import com.norvazo.obvavik.api.ApiInterface
import com.norvazo.obvavik.api.RetrofitApiClient
import com.norvazo.obvavik.api.dismissLoader
import com.norvazo.obvavik.api.showLoader
import com.squareup.picasso.Picasso

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers

import kotlinx.android.synthetic.main.activity_ket.*

class KETActivity : BaseActivity() {
    private var disposable: Disposable? = null
    // Both are found in onCreate before the request starts, and later code uses them with !!.
    var progressbar: ProgressBar? = null
    var webviewMy: WebView? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_ket)
        supportActionBar?.title = "KET"
        supportActionBar!!.setDisplayHomeAsUpEnabled(true)
        webviewMy = findViewById<WebView>(R.id.webKet);
        progressbar = findViewById(R.id.progressbar)
        // SA_ID selects which document record the request asks for.
        var SA_ID = intent.getStringExtra("SA_ID")
        var tapPos = intent.getIntExtra("tapPos", 0)



        // JavaScript and built-in zoom are enabled for the viewer page that is loaded later.
        webviewMy!!.getSettings().setJavaScriptEnabled(true)

        webviewMy!!.getSettings().setBuiltInZoomControls(true)


        textKETCompanyName.text = intent.getStringExtra("companyName")
        // The logo path from the intent is joined to the same host base used for the PDF, and the
        // placeholder is shown until the image loads.
        Picasso.get().load("http://www.app-host.example/" + intent.getStringExtra("companyLogo")).placeholder(R.drawable.ic_placeholder).into(imag_ket_company_photo)

        webviewMy!!.webViewClient = object : WebViewClient() {

            override fun onPageFinished(view: WebView, url: String) {
                progressbar!!.visibility = View.GONE
            }
        }
        // Starts hidden; it is shown only when the request returns no usable record.
        imgNoKet.visibility = View.GONE
        apiCallGetEmpKet(SA_ID)


    }

    // Requests the document record with the stored SO_ID, SECRETKEY and the given id; a network
    // error only dismisses the loader.
    fun apiCallGetEmpKet(said: String) {
        var returnPopUp = VERIFYAVAILABLENETWORK()
        if (returnPopUp.statusOfNetWork) {
            showLoader(this)
            val sharedPreferences = this.getSharedPreferences("USER_DATA", Context.MODE_PRIVATE)

            var SOID = "" + sharedPreferences.getInt("SO_ID", 0)
            var SECRETKEY = "" + sharedPreferences.getString("SECRETKEY", "")


            disposable = RetrofitApiClient.createService(ApiInterface::class.java)
                    .callGet_Emp_Ket(KetRequest(SOID, SECRETKEY, said))
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribeOn(Schedulers.io())
                    .subscribe(
                            { response ->
                                dismissLoader(this)
                                var res: KetResponse? = response.body()
                                if (res != null && res.Status == 1) {

                                    var data = res.data


                                    // Uri.encode below percent-encodes this whole address, so its
                                    // slashes, colon and any ampersands stay inside the viewer's
                                    // url parameter.
                                    var ketUrl = "http://www.app-host.example/" + data.KET_PDF_FILE
                                    // The PDF is shown through the Google Docs viewer
                                    val pdfURL = "https://docs.google.com/gview?embedded=true&url=" + Uri.encode(ketUrl)

                                    // The progress bar stays visible until onPageFinished fires
                                    // for this page.
                                    webviewMy!!.loadUrl(pdfURL)

                                } else {
                                    // A missing body or any Status other than 1 swaps the web view
                                    // for the no-document image.
                                    imgNoKet.visibility = View.VISIBLE

                                    webviewMy!!.visibility = View.GONE
                                    progressbar!!.visibility = View.GONE

                                }

                            },
                            { error ->

                                dismissLoader(this)

                            }

                    )
        } else {
            // Retrying reruns the request with the same id, after a new network check.
            returnPopUp.button.setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View?) {
                    returnPopUp.alertDialog.dismiss()
                    apiCallGetEmpKet(said)
                }
            })
            returnPopUp.alertDialog.show()
        }


    }


    // The up arrow enabled in onCreate closes the screen; other items go to the base class.
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.getItemId()) {
            android.R.id.home -> {
                finish()
                return true
            }
        }

        return super.onOptionsItemSelected(item)
    }
}
