/*
 * Shows one user's pay slip for a chosen month. The header is filled from the "USER_DATA" shared
 * preferences and the launching intent. Twelve month labels each request that month's slip and
 * highlight their own label. On creation the current month goes through the same
 * request-and-highlight pair. A successful response sets the cover image and stores the PDF
 * address in loadURLPDF, which the cover image's tap handler reads to open PaySlipPDFViewActivity.
 * arrayText must be filled before unselecctMoth runs, because highlighting indexes into it.
 */
package obvavik.mbinfoways.com.obvavik.Activity

import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.support.v4.content.ContextCompat
import android.view.MenuItem
import android.widget.TextView

import com.norvazo.obvavik.Model.GetPayslipRequest
import com.norvazo.obvavik.R
import com.norvazo.obvavik.api.ApiInterface
import com.norvazo.obvavik.api.RetrofitApiClient
import com.norvazo.obvavik.api.dismissLoader
import com.norvazo.obvavik.api.showLoader
import com.squareup.picasso.Picasso

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers

import kotlinx.android.synthetic.main.activity_pay_slip.*

import java.util.ArrayList
import java.util.Calendar

class PaySlipActivity : BaseActivity() {
    var tapPos: Int? = null
    /**
     * Sent with every pay slip request; if the intent has no "SA_ID" extra, SA_ID.toString() sends
     * the text "null".
     */
    var SA_ID: String? = null
    var companyName: String? = null
    /**
     * An empty string means no PDF is available, so taps on the cover image are ignored until a
     * successful response sets it.
     */
    var loadURLPDF: String? = ""
    /**
     * Holds the latest request subscription; each call to get_payslipAPICall replaces it.
     */
    private var disposable: Disposable? = null
    /**
     * Month labels in calendar order: index i holds the label for month i + 1.
     */
    var arrayText: ArrayList<TextView> = arrayListOf()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_pay_slip)
        supportActionBar!!.setDisplayHomeAsUpEnabled(true)
        supportActionBar?.setTitle("Pay Slip")
        SA_ID = intent.getStringExtra("SA_ID")
        companyName = intent.getStringExtra("companyName")
        tapPos = intent.getIntExtra("tapPos", 0)

        var sharedPreferences = getSharedPreferences("USER_DATA", Context.MODE_PRIVATE)
        textPaySlipUserName.text = sharedPreferences.getString("name", "")
        textPaySlipCompanyName.text = companyName

        var imageurl = sharedPreferences.getString("image", "")
        Picasso.get().load(imageurl)
                .placeholder(R.drawable.ic_placeholder)
                .into(imag_payslip_user_photo)

        var month = 0
        month = Calendar.getInstance().get(Calendar.MONTH)
        // The list is rebuilt before adding, so label positions match month numbers exactly.
        arrayText = arrayListOf()
        arrayText.add(lblPaySlipMonth1)
        arrayText.add(lblPaySlipMonth2)
        arrayText.add(lblPaySlipMonth3)
        arrayText.add(lblPaySlipMonth4)
        arrayText.add(lblPaySlipMonth5)
        arrayText.add(lblPaySlipMonth6)
        arrayText.add(lblPaySlipMonth7)
        arrayText.add(lblPaySlipMonth8)
        arrayText.add(lblPaySlipMonth9)
        arrayText.add(lblPaySlipMonth10)
        arrayText.add(lblPaySlipMonth11)
        arrayText.add(lblPaySlipMonth12)
        // Calendar.MONTH is zero-based; the month labels are numbered from 1
        month = month + 1
        // Example: in March Calendar.MONTH gives 2, so "3" is requested and index 2
        // (lblPaySlipMonth3) is highlighted.
        get_payslipAPICall(month.toString())
        unselecctMoth(month)

        // Each label passes its own month number twice: as the request string and as the month to
        // highlight.
        lblPaySlipMonth1.setOnClickListener {
            get_payslipAPICall("1")
            unselecctMoth(1)
        }
        lblPaySlipMonth2.setOnClickListener {
            get_payslipAPICall("2")
            unselecctMoth(2)
        }
        lblPaySlipMonth3.setOnClickListener {
            get_payslipAPICall("3")
            unselecctMoth(3)
        }

        lblPaySlipMonth4.setOnClickListener {
            get_payslipAPICall("4")
            unselecctMoth(4)
        }
        lblPaySlipMonth5.setOnClickListener {
            get_payslipAPICall("5")
            unselecctMoth(5)
        }
        lblPaySlipMonth6.setOnClickListener {
            get_payslipAPICall("6")
            unselecctMoth(6)
        }
        lblPaySlipMonth7.setOnClickListener {
            get_payslipAPICall("7")
            unselecctMoth(7)
        }
        lblPaySlipMonth8.setOnClickListener {
            get_payslipAPICall("8")
            unselecctMoth(8)
        }
        lblPaySlipMonth9.setOnClickListener {
            get_payslipAPICall("9")
            unselecctMoth(9)
        }
        lblPaySlipMonth10.setOnClickListener {
            get_payslipAPICall("10")
            unselecctMoth(10)
        }
        lblPaySlipMonth11.setOnClickListener {
            get_payslipAPICall("11")
            unselecctMoth(11)
        }
        lblPaySlipMonth12.setOnClickListener {
            get_payslipAPICall("12")
            unselecctMoth(12)
        }

        // Opens the viewer with the displayed month name as its title text and the stored PDF
        // address.
        imgPaySlip.setOnClickListener {
            if (loadURLPDF != "") {
                var intent = Intent(this@PaySlipActivity, PaySlipPDFViewActivity::class.java)
                intent.putExtra("monthName", txtPaySlipMonth.text)
                intent.putExtra("loadURLPDF", loadURLPDF)
                startActivity(intent)
            }
        }
    }

    // Highlights the label of the given month (1-12) and resets all other labels
    @SuppressLint("ResourceAsColor")
    fun unselecctMoth(month: Int) {
        // An empty label list gives -1, and the guard then skips the loop.
        var lastindex = arrayText.size - 1
        if (lastindex >= 0) {
            for (i in 0..lastindex) {
                var textviewMonth = arrayText.get(i)
                // Matches index month - 1; a month outside 1..12 matches no label, so every label
                // is reset to the primary color.
                if (i == month - 1) {
                    txtPaySlipMonth.text = textviewMonth.text
                    textviewMonth.setBackgroundColor(resources.getColor(R.color.colorMonth))
                    textviewMonth.setTextColor(resources.getColor(R.color.colorWhite))
                } else {
                    textviewMonth.setBackgroundColor(resources.getColor(R.color.colorPrimary))
                    textviewMonth.setTextColor(resources.getColor(R.color.colorWhite))
                }
            }
        }
        // Replaces the label text copied above with the full English month name.
        setMonthFullName(month)
    }

    /**
     * Any month outside 1..12 leaves txtPaySlipMonth unchanged.
     */
    fun setMonthFullName(month: Int) {
        when (month) {
            1 -> {
                txtPaySlipMonth.text = "January"
            }
            2 -> {
                txtPaySlipMonth.text = "February"
            }
            3 -> {
                txtPaySlipMonth.text = "March"
            }
            4 -> {
                txtPaySlipMonth.text = "April"
            }
            5 -> {
                txtPaySlipMonth.text = "May"
            }
            6 -> {
                txtPaySlipMonth.text = "June"
            }
            7 -> {
                txtPaySlipMonth.text = "July"
            }
            8 -> {
                txtPaySlipMonth.text = "August"
            }
            9 -> {
                txtPaySlipMonth.text = "September"
            }
            10 -> {
                txtPaySlipMonth.text = "October"
            }
            11 -> {
                txtPaySlipMonth.text = "November"
            }
            12 -> {
                txtPaySlipMonth.text = "December"
            }
        }
    }

    fun get_payslipAPICall(month: String) {
        // When offline, the dialog's button dismisses the dialog and retries with the same month.
        // The early return skips the loader, so no loader is left on screen.
        var returnPopUp = VERIFYAVAILABLENETWORK()
        if (returnPopUp.statusOfNetWork == false) {
            returnPopUp.button.setOnClickListener({
                returnPopUp.alertDialog.dismiss()
                get_payslipAPICall(month)
            })
            returnPopUp.alertDialog.show()
            return
        }
        // The loader is dismissed in both the success and error callbacks.
        showLoader(this)
        var sharedPreferences = getSharedPreferences("USER_DATA", Context.MODE_PRIVATE)
        var SO_ID = sharedPreferences.getInt("SO_ID", 0).toString()
        var SECRETKEY = sharedPreferences.getString("SECRETKEY", "").toString()
        val api = RetrofitApiClient.createService(ApiInterface::class.java)
        // The request carries SO_ID as text ("0" when missing), the stored key, SA_ID and the
        // month number as a string.
        var passData = GetPayslipRequest(sharedPreferences.getInt("SO_ID", 0).toString(),
                sharedPreferences.getString("SECRETKEY", "").toString(),
                SA_ID.toString(), month)
        // subscribeOn(io) runs the network call off the main thread, and observeOn(mainThread)
        // lets the callbacks touch views.
        disposable = api.callGet_Payslip(passData)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe(
                        { response ->
                            dismissLoader(this)
                            val postResponse = response.body()
                            // Status 1 marks success. A null body or any other status clears the
                            // PDF address and shows the no-data image.
                            if (postResponse != null && postResponse.Status == 1) {
                                var payslipData = postResponse.data
                                // Only the first entry is used. A successful response with an
                                // empty list leaves the previous image and loadURLPDF in place.
                                if (payslipData.size >= 1) {
                                    var payslip = payslipData.get(0)
                                    // The cover image path from the response is appended to a
                                    // fixed base address.
                                    var loadImgURL = "https://www.staffhub.example/" + payslip.payslip_cover_image.toString()
                                    Picasso.get().load(loadImgURL)
                                            .placeholder(R.drawable.ic_placeholder)
                                            .into(imgPaySlip)
                                    loadURLPDF = "https://www.staffhub.example/" + payslip.payslip_pdfiles.toString()
                                }
                            } else {
                                loadURLPDF = ""
                                imgPaySlip.setImageDrawable(ContextCompat.getDrawable(applicationContext,
                                        R.drawable.ic_no_leave_data))
                            }
                        },
                        { error ->
                            dismissLoader(this)
                        }
                )
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            // The action bar's up arrow closes this screen and returns to the one that launched
            // it.
            android.R.id.home -> {
                finish()
                return true
            }
            else -> return super.onOptionsItemSelected(item)
        }
    }
}
