/*
 * Shows the signed-in user's name and photo with the chosen company's name, then fetches the SOP
 * categories for the SA_ID from the intent and lists them. onCreate binds the header and the
 * RecyclerView before it calls apiCallGetCategory, because the reply callback dereferences
 * recyclerViewCategory and imageNoCategory with !!. The reply is handled on the main thread, where
 * either a RecyclerAdapterPDFCategory fills the list or the empty-state image is shown. The loader
 * shown before the request is dismissed on both success and error.
 */
package obvavik.mbinfoways.com.obvavik.Activity

import android.content.Context
import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.MenuItem
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.norvazo.obvavik.Adapter.RecyclerAdapterPDFCategory
import com.norvazo.obvavik.Model.GetSopCategoryRequest
import com.norvazo.obvavik.Model.GetSopCategoryResponse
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

class SOPActivity : BaseActivity() {

    /**
     * Intent extras that are passed on to the request and the adapter through toString(), so a
     * missing extra is sent as the text "null".
     */
    var SA_ID: String? = null
    var companyName: String? = null
    var companyLogo: String? = null
    var tapPos: Int? = null

    /**
     * Replaced by each call to apiCallGetCategory, so it only holds the latest request.
     */
    private var disposable: Disposable? = null

    var imageNoCategory: ImageView? = null
    var recyclerViewCategory: RecyclerView? = null
    private lateinit var linearLayoutManager: LinearLayoutManager


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_sop)
        supportActionBar!!.setDisplayHomeAsUpEnabled(true)
        supportActionBar?.title = "SOP"

        SA_ID = intent.getStringExtra("SA_ID")
        companyName = intent.getStringExtra("companyName")
        companyLogo = intent.getStringExtra("companyLogo")
        tapPos = intent.getIntExtra("tapPos", 0)

        val sharedPref = getSharedPreferences("USER_DATA", Context.MODE_PRIVATE)
        findViewById<TextView>(R.id.textSopUserName).text = sharedPref.getString("name", "")

        findViewById<TextView>(R.id.textSopCompanyName).text = companyName

        val userImageURL = sharedPref.getString("image", "")

        Picasso.get()
            .load(userImageURL)
            .placeholder(R.drawable.ic_placeholder)
            .into(findViewById<CircleImageView>(R.id.imag_sop_user_photo))

        recyclerViewCategory = findViewById(R.id.recyclerViewCategory)
        imageNoCategory = findViewById(R.id.imageNoCategory)
        linearLayoutManager = LinearLayoutManager(this)
        // The layout manager must be attached before the adapter set in apiCallGetCategory can lay
        // out rows.
        recyclerViewCategory!!.layoutManager = linearLayoutManager

        apiCallGetCategory()

    }

    fun apiCallGetCategory() {

        // The returned object carries the network status plus a dialog and its button. When
        // offline, the button dismisses the dialog and calls this method again, so the check
        // repeats on every retry.
        val builderInternetErrorPopUp = VERIFYAVAILABLENETWORK()

        if (!builderInternetErrorPopUp.statusOfNetWork) {
            builderInternetErrorPopUp.button.setOnClickListener {
                builderInternetErrorPopUp.alertDialog.dismiss()
                apiCallGetCategory()
            }
            builderInternetErrorPopUp.alertDialog.show()
        } else {

            showLoader(this)

            val sharedPref = getSharedPreferences("USER_DATA", Context.MODE_PRIVATE)

            val SO_ID: String = sharedPref.getInt("SO_ID", 0).toString()
            val SECRETKEY = sharedPref.getString("SECRETKEY", "").toString()


            // SO_ID is sent as "0" when it is not stored. subscribeOn moves the call onto an IO
            // thread wherever it sits in the chain, and observeOn brings both callbacks back to
            // the main thread so they can touch views.
            disposable = RetrofitApiClient.createService(ApiInterface::class.java)
                .callGet_Sop_Category(
                    GetSopCategoryRequest(
                        sharedPref.getInt("SO_ID", 0).toString(),
                        sharedPref.getString("SECRETKEY", "").toString(),
                        SA_ID.toString()
                    )
                )
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe(
                    Consumer<Response<GetSopCategoryResponse>>
                    { response ->

                        val responseData = response.body()
                        val responseStatus = responseData?.Status

                        imageNoCategory!!.visibility = View.GONE
                        // A null body (which Retrofit returns for a non-success HTTP status) or
                        // any Status other than 1 shows the empty image. Example: Status 1 with 3
                        // items shows the list, while Status 1 with 0 items shows the image and
                        // still sets an empty adapter.
                        if (responseData != null && responseStatus == 1) {
                            val resultResponse = responseData.data

                            if (resultResponse.size > 0) {
                                imageNoCategory!!.visibility = View.GONE
                                recyclerViewCategory!!.visibility = View.VISIBLE
                            } else {
                                imageNoCategory!!.visibility = View.VISIBLE
                                recyclerViewCategory!!.visibility = View.GONE
                            }

                            val categoryAdapter = RecyclerAdapterPDFCategory(
                                resultResponse,
                                companyName.toString(),
                                companyLogo.toString(),
                                SA_ID.toString()
                            )
                            recyclerViewCategory!!.adapter = categoryAdapter

                        } else {
                            imageNoCategory!!.visibility = View.VISIBLE
                            recyclerViewCategory!!.visibility = View.GONE
                        }

                        // This runs after either branch. The error callback below also dismisses
                        // the loader, but it leaves both views as they were.
                        dismissLoader(this)

                    },
                    Consumer<Throwable> { error ->
                        dismissLoader(this)

                    })
        }
    }

    /**
     * The action-bar up arrow closes the screen and consumes the event by returning true; every
     * other item goes to the base class.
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
