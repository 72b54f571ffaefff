/*
 * Shows the user's header and a list of public holidays fetched for the SA_ID passed in the
 * launching intent. onCreate reads the intent extras and the USER_DATA preferences, wires the
 * RecyclerView to a linear layout manager, then calls get_public_holidayAPICall. That call checks
 * the network, sends a request built from stored credentials and SA_ID, and on the main thread
 * either binds a RecyclerAdapterHoliday or shows the no-holidays image. The up arrow closes the
 * screen.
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

import com.norvazo.obvavik.Model.GetPublicHolidayRequest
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

import obvavik.mbinfoways.com.obvavik.Adapter.RecyclerAdapterHoliday

class PublicHolidaysActivity : BaseActivity()
{
    var recyclerViewHolidays: RecyclerView? = null
    /**
     * Set in onCreate before the first request, so the adapter bound later always has a layout
     * manager to lay out its rows.
     */
    private lateinit var linearLayoutManager: LinearLayoutManager
    var SA_ID:String?=null
    var tapPos:Int?=null
    var companyName:String?=null
    private lateinit var disposable: Disposable
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_publicolidays)
        getSupportActionBar()!!.setDisplayHomeAsUpEnabled(true);
        getSupportActionBar()?.setTitle("Public Holidays")
        SA_ID = intent.getStringExtra("SA_ID")
        companyName =intent.getStringExtra("companyName")
        // If the intent has no tapPos extra, this is 0.
        tapPos =intent.getIntExtra("tapPos",0)

        val userdetail = getSharedPreferences("USER_DATA", Context.MODE_PRIVATE)
        val tvUserName = findViewById<TextView>(R.id.textHoliydaUserName)
        tvUserName.text = userdetail.getString("name", "")
        val tvCompanyName = findViewById<TextView>(R.id.textHoliydaCompanyName)
        tvCompanyName.text = companyName
        val imgurl = userdetail.getString("image", "")
        val imgPhoto = findViewById<CircleImageView>(R.id.imag_holiyda_user_photo)
        Picasso.get().load(imgurl).placeholder(R.drawable.ic_placeholder).into(imgPhoto)


        recyclerViewHolidays = findViewById<RecyclerView>(R.id.recyclerViewHolidays)
        linearLayoutManager = LinearLayoutManager(this)
        recyclerViewHolidays!!.layoutManager  = linearLayoutManager

        get_public_holidayAPICall()



    }
    fun get_public_holidayAPICall()
    {
        // No network: show the popup and retry when its button is tapped
        val NoNetworkAlert = VERIFYAVAILABLENETWORK()
        // Tapping retry calls this method again, which repeats the check, so the popup comes back
        // while there is still no network. The return keeps the loader and the request from
        // starting.
        if(NoNetworkAlert.statusOfNetWork == false){
            NoNetworkAlert.button.setOnClickListener {
                NoNetworkAlert.alertDialog.dismiss()
                get_public_holidayAPICall()
            }
            NoNetworkAlert.alertDialog.show()
            return
        }
        showLoader(this)


        var sharedPreferences =this.getSharedPreferences("USER_DATA", Context.MODE_PRIVATE)
        // SO_ID is stored as an int and sent as text, so 42 becomes "42". If SA_ID was missing
        // from the intent, SA_ID.toString() below sends the text "null".
        val soId = sharedPreferences.getInt("SO_ID", 0).toString()
        val secretKey = sharedPreferences.getString("SECRETKEY", "").toString()
        // The request runs on the io scheduler and both callbacks run on the main thread, which
        // they need because they touch views and the loader. On failure, only the loader is
        // dismissed and the views keep their previous state.
        disposable = RetrofitApiClient.createService(ApiInterface::class.java).callGet_Public_Holiday(GetPublicHolidayRequest(soId,secretKey,SA_ID.toString())).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe( Consumer { response ->
                    dismissLoader(this)
                    val data = response.body()
                    // Each branch below sets the image's visibility again, so this line only gives
                    // a starting state.
                    findViewById<ImageView>(R.id.img_no_holidays).visibility = View.GONE

                    // The list is shown only when the body is non-null and Status is 1. Any other
                    // status, or a null body, shows the no-holidays image and hides the list.
                    if (data != null && data.Status == 1)
                    {
                        val holidays = data.data
                        // When Status is 1 but there are zero holidays, the image is shown, and
                        // the empty adapter below is still attached.
                        if(holidays.size>0)
                        {
                            findViewById<ImageView>(R.id.img_no_holidays).visibility = View.GONE
                            recyclerViewHolidays!!.visibility = View.VISIBLE

                        }else
                        {
                            findViewById<ImageView>(R.id.img_no_holidays).visibility = View.VISIBLE
                            recyclerViewHolidays!!.visibility = View.GONE
                        }
                        val  adapter = RecyclerAdapterHoliday(data.data)
                        recyclerViewHolidays!!.adapter = adapter

                    } else
                    {
                        findViewById<ImageView>(R.id.img_no_holidays).visibility = View.VISIBLE
                        recyclerViewHolidays!!.visibility = View.GONE
                    }

                }, Consumer<Throwable> { error ->
                    dismissLoader(this)
                })
    }
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId)
        {
            // The up arrow enabled in onCreate finishes the activity. Returning true consumes the
            // event; every other item goes to the superclass.
            android.R.id.home -> {
                finish()
                return true
            }
        }
        return super.onOptionsItemSelected(item)
    }


}
