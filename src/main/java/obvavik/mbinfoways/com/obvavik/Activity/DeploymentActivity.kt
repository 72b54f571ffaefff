/*
 * Shows a deployment list for a chosen month, using the SA_ID and companyName passed in the
 * launching Intent plus the name, image, SO_ID and SECRETKEY kept in the USER_DATA preferences.
 * onCreate fills the header, collects the twelve month labels and loads the current month. Each
 * label tap calls get_deploymentAPICall with its month number, then unselecctMoth to move the
 * highlight. get_deploymentAPICall either sends the request or shows a dialog whose button repeats
 * it. Its callbacks switch between the RecyclerView with its title and a no-data image, and
 * onDestroy disposes the stored subscription.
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
import android.widget.Toast

import com.norvazo.obvavik.Model.GetDeploymentRequest
import com.norvazo.obvavik.R
import com.norvazo.obvavik.api.ApiInterface
import com.norvazo.obvavik.api.RetrofitApiClient
import com.norvazo.obvavik.api.dismissLoader
import com.norvazo.obvavik.api.showLoader
import com.squareup.picasso.Picasso

import de.hdodenhof.circleimageview.CircleImageView

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers

import java.util.ArrayList
import java.util.Calendar

import obvavik.mbinfoways.com.obvavik.Adapter.RecyclerAdapterDeployement

class DeploymentActivity : BaseActivity() {

    /**
     * Overwritten by each new request; onDestroy disposes whichever subscription it holds at that
     * moment.
     */
    private var disposable: Disposable? = null
    private lateinit var linearLayoutManager: LinearLayoutManager

    var SA_ID: String? = null

    var recyclerViewDeployement: RecyclerView? = null
    var companyName: String? = null

    var loadURLPDF: String? = ""

    var tapPos:Int?=null

    /**
     * Month labels in calendar order, index i holding month i + 1; unselecctMoth depends on this
     * order.
     */
    var arrayText = ArrayList<TextView>()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_deployment)

        this.supportActionBar!!.setDisplayHomeAsUpEnabled(true)
        this.supportActionBar?.title = "Deployment"


        SA_ID = getIntent().getStringExtra("SA_ID")
        companyName = getIntent().getStringExtra("companyName")

        // Defaults to 0 when the extra is absent.
        tapPos = getIntent().getIntExtra("tapPos",0)

        var sharedPreferences = this!!.getSharedPreferences("USER_DATA", Context.MODE_PRIVATE)

        findViewById<TextView>(R.id.textDeployementUserName).setText(sharedPreferences.getString("name", ""))
        findViewById<TextView>(R.id.textDeployementCompanyName).setText(companyName)

        var profile = sharedPreferences.getString("image", "")

        // Shows the placeholder drawable in the circular image while the profile URL from
        // preferences loads.
        Picasso.get()
            .load(profile)
            .placeholder(R.drawable.ic_placeholder)
            .into(findViewById<CircleImageView>(R.id.imag_deployement_user_photo));

        recyclerViewDeployement = findViewById(R.id.recyclerViewDeployement)

        linearLayoutManager = LinearLayoutManager(this)

        recyclerViewDeployement!!.layoutManager = linearLayoutManager

        val calendar = Calendar.getInstance()
        // Calendar.MONTH is zero-based, so the + 1 below gives the 1..12 numbering that the labels
        // and the request use; in March currentMonth is 2 and month becomes 3.
        val currentMonth = calendar.get(Calendar.MONTH)

        // The order of these adds must match lblDeployementMonth1..12, since unselecctMoth maps
        // month n to index n - 1.
        arrayText = ArrayList<TextView>()
        arrayText.add(findViewById(R.id.lblDeployementMonth1))
        arrayText.add(findViewById(R.id.lblDeployementMonth2))
        arrayText.add(findViewById(R.id.lblDeployementMonth3))
        arrayText.add(findViewById(R.id.lblDeployementMonth4))
        arrayText.add(findViewById(R.id.lblDeployementMonth5))
        arrayText.add(findViewById(R.id.lblDeployementMonth6))
        arrayText.add(findViewById(R.id.lblDeployementMonth7))
        arrayText.add(findViewById(R.id.lblDeployementMonth8))
        arrayText.add(findViewById(R.id.lblDeployementMonth9))
        arrayText.add(findViewById(R.id.lblDeployementMonth10))
        arrayText.add(findViewById(R.id.lblDeployementMonth11))
        arrayText.add(findViewById(R.id.lblDeployementMonth12))


        var month = currentMonth + 1

        // Loads and highlights the current month before any label is tapped.
        get_deploymentAPICall(month.toString())

        unselecctMoth(month)

        // Each label reloads the list for its own month and moves the highlight to itself; the
        // twelve listeners differ only in that number.
        findViewById<TextView>(R.id.lblDeployementMonth1).setOnClickListener() {
            get_deploymentAPICall("1")
            unselecctMoth(1)

        }

        findViewById<TextView>(R.id.lblDeployementMonth2).setOnClickListener() {
            get_deploymentAPICall("2")
            unselecctMoth(2)

        }

        findViewById<TextView>(R.id.lblDeployementMonth3).setOnClickListener() {
            get_deploymentAPICall("3")
            unselecctMoth(3)

        }

        findViewById<TextView>(R.id.lblDeployementMonth4).setOnClickListener() {
            get_deploymentAPICall("4")
            unselecctMoth(4)

        }

        findViewById<TextView>(R.id.lblDeployementMonth5).setOnClickListener() {
            get_deploymentAPICall("5")
            unselecctMoth(5)

        }

        findViewById<TextView>(R.id.lblDeployementMonth6).setOnClickListener() {
            get_deploymentAPICall("6")
            unselecctMoth(6)

        }

        findViewById<TextView>(R.id.lblDeployementMonth7).setOnClickListener() {
            get_deploymentAPICall("7")
            unselecctMoth(7)

        }

        findViewById<TextView>(R.id.lblDeployementMonth8).setOnClickListener() {
            get_deploymentAPICall("8")
            unselecctMoth(8)

        }

        findViewById<TextView>(R.id.lblDeployementMonth9).setOnClickListener() {
            get_deploymentAPICall("9")
            unselecctMoth(9)

        }

        findViewById<TextView>(R.id.lblDeployementMonth10).setOnClickListener() {
            get_deploymentAPICall("10")
            unselecctMoth(10)

        }

        findViewById<TextView>(R.id.lblDeployementMonth11).setOnClickListener() {
            get_deploymentAPICall("11")
            unselecctMoth(11)

        }

        findViewById<TextView>(R.id.lblDeployementMonth12).setOnClickListener() {
            get_deploymentAPICall("12")
            unselecctMoth(12)

        }




    }

    /**
     * Gives the label at index pos - 1 the colorMonth background and every other label
     * colorPrimary, with white text in both cases. For pos 3 only arrayText[2] is highlighted, and
     * a pos outside 1..12 leaves no label highlighted.
     */
    fun unselecctMoth(pos:Int){

        for (i in 0..arrayText.size-1){

            if (i==pos-1){

                arrayText[i].setBackgroundColor(resources.getColor(R.color.colorMonth))
                arrayText[i].setTextColor(resources.getColor(R.color.colorWhite))

            }else{

                arrayText[i].setBackgroundColor(resources.getColor(R.color.colorPrimary))
                arrayText[i].setTextColor(resources.getColor(R.color.colorWhite))

            }
        }

    }


    /**
     * month arrives as text, "1" to "12", and is sent unchanged with SA_ID and the stored
     * credentials.
     */
    fun get_deploymentAPICall(month:String){

        var obj_verify = VERIFYAVAILABLENETWORK()

        if (obj_verify!!.statusOfNetWork) {

            showLoader(this)

            var sharedPreferences = this!!.getSharedPreferences("USER_DATA", Context.MODE_PRIVATE)

            var SO_ID = sharedPreferences.getInt("SO_ID", 0).toString()
            var SECRETKEY = sharedPreferences.getString("SECRETKEY", "").toString()

            // Subscribed on the io scheduler with results delivered on the main thread, where the
            // callbacks change view visibility.
            disposable = RetrofitApiClient.createService(ApiInterface::class.java)
                .callget_deployment(
                    GetDeploymentRequest(sharedPreferences.getInt("SO_ID", 0).toString(), sharedPreferences.getString("SECRETKEY", "").toString(),SA_ID.toString(),month)
                )
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(
                    Schedulers.io()
                )
                .subscribe(
                    { result ->

                        dismissLoader(this)

                        var deploymentResponse = result.body()
                        // Hidden first; each branch below then sets the final state of the image,
                        // the list and the title.
                        findViewById<ImageView>(R.id.imgDeployementNoData).visibility = View.GONE


                        if (deploymentResponse != null && deploymentResponse.Status.toInt() == 1) {

                            var data_deployement = deploymentResponse.data

                            // An empty successful list shows the no-data image, but an adapter is
                            // still installed below, so the previous month's rows are replaced.
                            if (data_deployement.size <= 0) {
                                findViewById<ImageView>(R.id.imgDeployementNoData).visibility = View.VISIBLE
                                recyclerViewDeployement!!.visibility = View.GONE
                                findViewById<TextView>(R.id.lblDeployementTitle).visibility = View.GONE
                            } else {
                                findViewById<ImageView>(R.id.imgDeployementNoData).visibility = View.GONE
                                recyclerViewDeployement!!.visibility = View.VISIBLE
                                findViewById<TextView>(R.id.lblDeployementTitle).visibility = View.VISIBLE
                            }

                            // A new adapter is built for each response instead of updating the
                            // existing one.
                            val recyclerAdapterDeployement =
                                RecyclerAdapterDeployement(data_deployement)

                            recyclerViewDeployement!!.adapter = recyclerAdapterDeployement

                        }else{

                            // A null body or a Status other than 1 gets the same layout as an
                            // empty list.
                            findViewById<ImageView>(R.id.imgDeployementNoData).visibility = View.VISIBLE
                            recyclerViewDeployement!!.visibility = View.GONE
                            findViewById<TextView>(R.id.lblDeployementTitle).visibility = View.GONE

                        }
                    },
                    { error ->

                        dismissLoader(this)
                        // A failed request gets the no-data layout plus a toast.
                        findViewById<ImageView>(R.id.imgDeployementNoData).visibility = View.VISIBLE
                        recyclerViewDeployement!!.visibility = View.GONE
                        findViewById<TextView>(R.id.lblDeployementTitle).visibility = View.GONE
                        Toast.makeText(this, "There are some problem, Please try again after some time.", Toast.LENGTH_LONG).show()
                    }
                )


        } else {

            // The button reruns the call for the same month. The caller has already moved the
            // highlight, whether or not the request was sent.
            obj_verify.button!!.setOnClickListener() { v ->

                obj_verify.alertDialog.dismiss()

                get_deploymentAPICall(month)
            }

            obj_verify.alertDialog.show()
        }

    }

    override fun onDestroy() {
        // Stops the latest request's callbacks from touching the views of a destroyed activity.
        disposable?.dispose()
        super.onDestroy()
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {

        when (item.itemId) {

            // The up arrow enabled in onCreate closes the screen.
            android.R.id.home -> {
                finish()
                return true
            }


            else -> return super.onOptionsItemSelected(item)
        }
    }
}
