/*
 * Shows a company's employee handbook in a WebView. onCreate fills the header from the companyName
 * and companyLogo extras, ties the progress bar to page loading and passes the SA_ID extra to
 * apiCallGetHandbook. That method checks the network and posts the stored SO_ID and SECRETKEY with
 * the id. On success it loads the returned file; otherwise the WebView gives way to a no-handbook
 * image.
 */
package obvavik.mbinfoways.com.obvavik.Activity

import android.content.Context
import android.content.SharedPreferences
import android.os.Bundle
import android.view.MenuItem
import android.view.View
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView
import android.widget.Toast
import com.norvazo.obvavik.Model.HandbookRequest
import com.norvazo.obvavik.Model.HandbookResponse
import com.norvazo.obvavik.R
import com.norvazo.obvavik.api.ApiInterface
import com.norvazo.obvavik.api.RetrofitApiClient
import com.norvazo.obvavik.api.dismissLoader
import com.norvazo.obvavik.api.showLoader
import com.squareup.picasso.Picasso
import de.hdodenhof.circleimageview.CircleImageView
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.functions.Consumer
import io.reactivex.schedulers.Schedulers
import retrofit2.Response

class HandBookActivity : BaseActivity() {

    private var disposable: Disposable? = null
    var webviewMy: WebView? = null
    var progressbar: ProgressBar? = null


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_hand_book)

        supportActionBar?.title = "Employee Hand Book"
        supportActionBar!!.setDisplayHomeAsUpEnabled(true)

        webviewMy = findViewById<WebView>(R.id.mywebView)
        progressbar = findViewById<ProgressBar>(R.id.progressbar)

        val SA_ID = intent.getStringExtra("SA_ID")
        intent.getIntExtra("tapPos", 0)
        // JavaScript is enabled for the embedded viewer page that the handbook is shown through,
        // and the zoom controls let the user enlarge the document.
        webviewMy!!.settings.javaScriptEnabled = true

        webviewMy!!.settings.builtInZoomControls =  true;

        val textHandBookCompanyName = findViewById<TextView>(R.id.textHandBookCompanyName)
        textHandBookCompanyName.text=intent.getStringExtra("companyName")

        val imag_handbook_company_photo=findViewById<CircleImageView>(R.id.imag_handbook_company_photo)

        val imgURL="http://www.backend.example/"+intent.getStringExtra("companyLogo")
        Picasso.get()
                .load(imgURL)
                .placeholder(R.drawable.ic_placeholder)
                .into(imag_handbook_company_photo)

        // This is the same WebView as webviewMy. Its client hides the progress bar once a page
        // finishes, which is the only place the bar is hidden on the success path.
        val webInside = findViewById<WebView>(R.id.mywebView)
        webInside.setWebViewClient(object : WebViewClient() {

            override fun onPageFinished(view: WebView, url: String) {
                progressbar!!.setVisibility(View.GONE)
            }

        })

        // The no-handbook image starts hidden, and only the failure paths in apiCallGetHandbook
        // show it.
        val imgNoHandbook=findViewById<ImageView>(R.id.imgNoHandBook)
        imgNoHandbook.visibility=View.GONE
        apiCallGetHandbook(SA_ID)
    }

    fun apiCallGetHandbook(said: String)
    {
        // With no network, the popup's button dismisses the dialog and calls this method again
        // with the same id, so each press retries. The loader is not shown until a check passes.
        val returnPopUp: ReturnPopUp = VERIFYAVAILABLENETWORK()
        if(returnPopUp.statusOfNetWork == false){

            returnPopUp.button.setOnClickListener(View.OnClickListener {

                returnPopUp.alertDialog.dismiss()

                apiCallGetHandbook(said)

            })

            returnPopUp.alertDialog.show()
            return
        }
        showLoader(this@HandBookActivity)
        var sharedPreference: SharedPreferences = getSharedPreferences("USER_DATA", Context.MODE_PRIVATE)

        var SO_ID = "${sharedPreference.getInt("SO_ID", 0)}"
        var SecurityKey = "${sharedPreference.getString("SECRETKEY", "")}"

        val apiInterface = RetrofitApiClient.createService(ApiInterface::class.java)

        // SO_ID (0 if never saved), SECRETKEY and the handbook id go out on the IO scheduler.
        // Results come back on the main thread so the consumers can change views.
        disposable = apiInterface.callGetHandbook(HandbookRequest("${sharedPreference.getInt("SO_ID", 0)}", "${sharedPreference.getString("SECRETKEY", "")}", said))
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())

                .subscribe(

                        Consumer<Response<HandbookResponse>> { response ->
                            dismissLoader(this@HandBookActivity)
                            // Only Status 1 in a non-null body counts as success; anything else
                            // takes the else branch.
                            if (response?.body()!=null && response.body()!!.Status == 1) {
                                var handbookUrl = "http://www.backend.example/"+response.body()!!.data.HANDBOOK_FILE
                                // The file is not loaded directly: its full address becomes the
                                // url parameter of Google's embedded document viewer, and the
                                // WebView renders that viewer page.
                                var googleuri= "https://docs.google.com/gview?embedded=true&url=$handbookUrl"

                                webviewMy!!.loadUrl(googleuri)

                            }
                            else
                            {
                                // Failure swaps the WebView for the no-handbook image and hides
                                // the progress bar, because no page load will hide it.
                                val imgNoHandbook=findViewById<ImageView>(R.id.imgNoHandBook)
                                imgNoHandbook.visibility=View.VISIBLE
                                webviewMy!!.visibility=View.GONE
                                progressbar!!.visibility=View.GONE
                            }

                        },

                        Consumer<Throwable> { e ->
                            dismissLoader(this@HandBookActivity)
                            findViewById<ImageView>(R.id.imgNoHandBook).visibility = View.VISIBLE
                            webviewMy!!.visibility = View.GONE
                            progressbar!!.visibility = View.GONE
                            Toast.makeText(this@HandBookActivity, "There are some problem, Please try again after some time.", Toast.LENGTH_LONG).show()
                        }
                )
    }

    /**
     * The up arrow closes this screen; other items go to the superclass.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.getItemId()) {
            android.R.id.home -> {
                finish()
                return true
            }
            else -> return super.onOptionsItemSelected(item)
        }
    }

}
