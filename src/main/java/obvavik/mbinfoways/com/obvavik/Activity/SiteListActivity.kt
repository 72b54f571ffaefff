/*
 * Shows the sites for one company account: SA_ID, company name and logo come from the launching
 * intent, and the signed-in user's name and photo come from the "USER_DATA" preferences. onCreate
 * binds the views and layout manager first, then calls apiCallGetSiteListing. That call either
 * offers a retry dialog when there is no network, or sends the request and, on the main thread,
 * switches between the list and an empty-state image before attaching a RecyclerAdapterSite.
 */
package obvavik.mbinfoways.com.obvavik.Activity

import android.content.Context
import android.os.Bundle
import android.view.MenuItem
import android.view.View
import android.widget.ImageView
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import com.norvazo.obvavik.Adapter.RecyclerAdapterSite
import com.norvazo.obvavik.Model.GetSiteListingRequest
import com.norvazo.obvavik.R
import com.norvazo.obvavik.api.ApiInterface
import com.norvazo.obvavik.api.RetrofitApiClient
import com.norvazo.obvavik.api.dismissLoader
import com.norvazo.obvavik.api.showLoader
import com.squareup.picasso.Picasso
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers
import kotlinx.android.synthetic.main.activity_site_list.*

class SiteListActivity : BaseActivity() {

    // Read from the intent in onCreate; an absent extra leaves it null, and the later
    // SA_ID.toString() calls then pass the text "null" to the request and adapter.
    var SA_ID: String?=""
    var companyName: String?=""
    var companyLogo:String?=""
    var tapPos:Int?=0

    // Looked up in onCreate before the request starts, because the response callback toggles both
    // views through !!.
    var recyclerViewSite: RecyclerView? = null
    var imageNoCategory: ImageView? = null

    private var disposable: Disposable? = null

    private lateinit var linearLayoutManager: LinearLayoutManager

    protected override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_site_list)
        supportActionBar!!.setDisplayHomeAsUpEnabled(true)
        supportActionBar?.title="Site List"

        SA_ID = intent.getStringExtra("SA_ID")
        companyName = intent.getStringExtra("companyName")
        companyLogo=intent.getStringExtra("companyLogo")
        tapPos=intent.getIntExtra("tapPos",0)

        val sharedPreferences = getSharedPreferences("USER_DATA", Context.MODE_PRIVATE)

        textSopUserName!!.text = sharedPreferences.getString("name", "")
        textSopCompanyName.text=companyName

        var userimage : String? = sharedPreferences.getString("image", "")

        Picasso.get().load(userimage)
            .placeholder(R.drawable.ic_placeholder)
            .into(imag_sop_user_photo)

        recyclerViewSite = findViewById(R.id.recyclerViewSite)
        imageNoCategory = findViewById(R.id.imageNoCategory)

        linearLayoutManager = LinearLayoutManager(this)
        recyclerViewSite!!.setLayoutManager(linearLayoutManager)

        // Runs on every onCreate, so each new instance of the screen fetches the list again.
        apiCallGetSiteListing()
    }

    // With no network, the popup's button dismisses it and calls this method again, which rechecks
    // the network; otherwise the request runs off the main thread.
    fun apiCallGetSiteListing(){
        var returnPopUp = VERIFYAVAILABLENETWORK()
        if (!returnPopUp.statusOfNetWork) {
            returnPopUp.button.setOnClickListener {
                returnPopUp.alertDialog.dismiss()
                apiCallGetSiteListing()
            }
            returnPopUp.alertDialog.show()
        } else {
            showLoader(context = this)

            val sharedPreferences = getSharedPreferences("USER_DATA", Context.MODE_PRIVATE)

            // SO_ID is stored as an int and sent as text, so a missing value goes out as "0";
            // observeOn lets the callbacks change views.
            disposable = RetrofitApiClient.createService(ApiInterface::class.java)
                .callGet_Site_Listing(
                    getSiteListingRequest = GetSiteListingRequest(
                        soid = sharedPreferences.getInt("SO_ID", 0).toString(),
                        secretkey = sharedPreferences.getString("SECRETKEY", "").toString(),
                        said=SA_ID.toString()
                    )
                )
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe({ response ->
                    val responseBody=response.body()

                    imageNoCategory!!.visibility=View.GONE

                    if (responseBody != null && responseBody!!.Status == 1) {
                        val data=responseBody.data

                        // An empty list, size 0, shows the image and hides the list, yet the
                        // adapter below is still attached with that empty data.
                        if(data.size<=0){
                            imageNoCategory!!.visibility=View.VISIBLE
                            recyclerViewSite!!.visibility=View.GONE
                        }

                        else{
                            imageNoCategory!!.visibility=View.GONE
                            recyclerViewSite!!.visibility=View.VISIBLE
                        }

                        val recyclerAdapterSite = RecyclerAdapterSite(
                            siteArrayData = data,
                            companyName = companyName.toString(),
                            companyLogo = companyLogo.toString(),
                            SA_ID =SA_ID.toString()
                        )
                        recyclerViewSite!!.adapter=recyclerAdapterSite
                    }
                    else{
                        // A null body or any Status other than 1 gives the same empty state as an
                        // empty list.
                        imageNoCategory!!.visibility=View.VISIBLE
                        recyclerViewSite!!.visibility=View.GONE
                    }
                    dismissLoader(context = this)
                },
                    {
                        // The error path only hides the loader, so the views keep whatever state
                        // they had.
                        dismissLoader(context = this)
                    })
        }
    }

    // The up arrow closes the screen and reports the item as handled.
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // Handle item selection
        when (item.getItemId()) {
            android.R.id.home -> {
                finish()
            }
            else -> return super.onOptionsItemSelected(item)
        }
        return true
    }
}
