/*
 * Shows the patrol routes for one site. onCreate reads SA_ID, company name and logo, SITEID and
 * shift from the launching intent, fills the header from the "USER_DATA" preferences, attaches a
 * vertical layout manager and then calls apiCallGetRouteList. That method shows a retry dialog
 * when VERIFYAVAILABLENETWORK reports no network. Otherwise it posts a GetRouteListRequest built
 * from the stored SO_ID and SECRETKEY plus the intent ids, and on the main thread switches between
 * the route list and the empty-state image. The Up arrow closes the screen.
 */
package obvavik.mbinfoways.com.obvavik.Activity

import android.content.Context
import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.MenuItem
import android.view.View
import android.widget.ImageView
import android.widget.Toast
import com.norvazo.obvavik.Adapter.RecyclerAdapterRouteList
import com.norvazo.obvavik.Model.GetRouteListRequest
import com.norvazo.obvavik.R
import com.norvazo.obvavik.api.ApiInterface
import com.norvazo.obvavik.api.RetrofitApiClient
import com.norvazo.obvavik.api.dismissLoader
import com.norvazo.obvavik.api.showLoader
import com.squareup.picasso.Picasso
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.functions.Consumer
import io.reactivex.schedulers.Schedulers
import kotlinx.android.synthetic.main.activity_patrol_root.*

class PatrolRootActivity : BaseActivity() {

    // Set from intent extras in onCreate; a missing extra stays null and, through toString(),
    // reaches the request and the adapter as the text "null".
    var SA_ID : String? = null
    var companyName : String? = null
    var companyLogo : String? = null
    var SITEID : String? = null
    var shift : String? = null

    // Found with findViewById in onCreate and dereferenced with !! in the response callbacks, so
    // the request must only start after these are assigned.
    var recyclerViewPatrolRoot : RecyclerView? = null
    var imageNoPatrolRoot : ImageView? = null

    private lateinit var linearLayoutManager: LinearLayoutManager
    // Assigned on each online call, so a retry replaces the earlier subscription handle.
    private lateinit var disposable: Disposable

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_patrol_root)

        supportActionBar!!.setDisplayHomeAsUpEnabled(true)
        supportActionBar?.setTitle("Patrol Route")

        SA_ID = intent.getStringExtra("SA_ID")
        companyName = intent.getStringExtra("companyName")
        companyLogo = intent.getStringExtra("companyLogo")
        SITEID = intent.getStringExtra("SITEID")
        shift = intent.getStringExtra("shift")

        // Header values are read from the same preferences file that supplies SO_ID and SECRETKEY
        // for the request.
        val sharedPreferencesMainOption = getSharedPreferences("USER_DATA", Context.MODE_PRIVATE)

        textPatrolingRouteUserName.text = sharedPreferencesMainOption.getString("name", "")
        textPatrolingRouteCompanyName.text = companyName

        val urlImage = sharedPreferencesMainOption.getString("image", "")
        // Picasso shows the placeholder until the stored photo loads, and keeps it if loading
        // fails.
        Picasso.get().load(urlImage).placeholder(R.drawable.ic_placeholder).into(imag_patroling_route_user_photo)

        recyclerViewPatrolRoot = findViewById(R.id.recyclerViewPatrolingRoute)
        imageNoPatrolRoot = findViewById(R.id.imageNoPatrolingRoute)

        // The layout manager is attached before the request so the adapter set later in the
        // callback can lay out its rows.
        linearLayoutManager = LinearLayoutManager(this)
        recyclerViewPatrolRoot!!.layoutManager = linearLayoutManager
        apiCallGetRouteList()

    }


    fun apiCallGetRouteList(){

        // When statusOfNetWork is false, the dialog button dismisses the dialog and calls this
        // method again, so each retry repeats the check and shows the dialog again while offline.
        val connectionDetector = VERIFYAVAILABLENETWORK()
        val isNetWorkReport = connectionDetector.statusOfNetWork

        if (!isNetWorkReport){
            connectionDetector.button!!.setOnClickListener(object : View.OnClickListener{
                override fun onClick(v: View?) {
                    connectionDetector.alertDialog.dismiss()
                    apiCallGetRouteList()
                }
            })
            connectionDetector.alertDialog.show()
        }

        else {
            // The loader stays up until one of the two consumers below dismisses it.
            showLoader(this)

            val sharedPreferencesMainOption = getSharedPreferences("USER_DATA", Context.MODE_PRIVATE)
            val so_id = sharedPreferencesMainOption.getInt("SO_ID", 0).toString()
            val secret_key = sharedPreferencesMainOption.getString("SECRETKEY","").toString()

            val apiInterface = RetrofitApiClient.createService(ApiInterface::class.java)

            // SO_ID defaults to 0 and is sent as "0" when absent. Results are observed on the main
            // thread because the callbacks change views, while the call is subscribed on the io
            // scheduler.
            disposable = apiInterface.callGet_Route_List(GetRouteListRequest(sharedPreferencesMainOption.getInt("SO_ID", 0).toString(), sharedPreferencesMainOption.getString("SECRETKEY", "").toString(), SA_ID.toString(), SITEID.toString()))
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe(
                    Consumer { response ->

                        val getRouteListResponse = response.body()

                        // Reset first, so the branches below decide the final state.
                        imageNoPatrolRoot!!.visibility = View.GONE

                        // Success needs a body and Status == 1. A null body, which Retrofit
                        // returns for non-2xx responses, or any other status shows the empty
                        // image.
                        if (getRouteListResponse != null && getRouteListResponse.Status == 1){
                            val routeList = getRouteListResponse.data


                            // With 0 routes the image replaces the list, and with 3 routes the
                            // list shows 3 rows; the adapter is still set in both cases.
                            if (routeList.size <= 0){
                                imageNoPatrolRoot!!.visibility = View.VISIBLE
                                recyclerViewPatrolRoot!!.visibility = View.GONE
                            }else{
                                imageNoPatrolRoot!!.visibility = View.GONE
                                recyclerViewPatrolRoot!!.visibility = View.VISIBLE
                            }
                            // Every intent value is handed to the adapter as text, next to the
                            // route list.
                            val recyclerAdapterRouteList = RecyclerAdapterRouteList(routeList, companyName.toString(), companyLogo.toString(), SA_ID.toString(), SITEID.toString(), shift.toString())
                            recyclerViewPatrolRoot!!.adapter = recyclerAdapterRouteList

                        }else{
                            imageNoPatrolRoot!!.visibility = View.VISIBLE
                            recyclerViewPatrolRoot!!.visibility = View.GONE
                        }

                        dismissLoader(this)

                    },
                    Consumer { throwable ->
                        dismissLoader(this)
                        // On a thrown error the image is shown with a toast, after the loader is
                        // dismissed.
                        imageNoPatrolRoot!!.visibility = View.VISIBLE
                        Toast.makeText(this, "There are some problem, Please try again after some time.", Toast.LENGTH_LONG).show()
                    })
        }
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // android.R.id.home is the Up arrow enabled in onCreate; all other items fall through to
        // the base class.
        if (item.itemId == android.R.id.home){
            finish()
            return true
        }
        return super.onOptionsItemSelected(item)
    }


}
