/*
 * Leave menu screen that passes the current company's context on to four leave screens. onCreate
 * copies SA_ID and companyName from its intent into fields. Each of four image buttons then starts
 * a different activity with the same extras: title, pos 5, SA_ID and companyName. The header shows
 * the company name and a logo that Picasso loads from a fixed base address joined with the
 * "companyLogo" extra.
 */
package obvavik.mbinfoways.com.obvavik.Activity

import android.content.Intent
import android.os.Bundle
import android.view.MenuItem
import android.widget.ImageView
import android.widget.TextView

import com.norvazo.obvavik.R
import com.squareup.picasso.Picasso

import de.hdodenhof.circleimageview.CircleImageView

class LeaveMenuActivity : BaseActivity() {

    /**
     * Read once in onCreate and forwarded unchanged by every click listener below.
     */
    var SA_ID: String? = null
    var companyName: String? = null
    var tapPos: Int? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_leave_menu)

        supportActionBar!!.apply {
            setDisplayHomeAsUpEnabled(true)
        }

        supportActionBar?.setTitle("Leave Menu")

        SA_ID = intent.getStringExtra("SA_ID")
        companyName = intent.getStringExtra("companyName")
        tapPos = intent.getIntExtra("tapPos",0)

        // The click lambdas read the SA_ID and companyName fields when tapped, and those fields
        // are already set from the intent above.
        findViewById<ImageView>(R.id.imgLeaveApplyLeave).setOnClickListener{

            // This local intent shadows the activity's own intent inside the lambda.
            val intent = Intent(this, ApplyLeaveActivity::class.java)
            intent.putExtra("title", "Company Listing")
            // LeaveEntitlementActivity ignores "title" and "pos", and no "tapPos" is sent, so its
            // tapPos falls back to 0.
            intent.putExtra("pos", 5)
            intent.putExtra("SA_ID",SA_ID)
            intent.putExtra("companyName",companyName)
            startActivity(intent)
        }

        findViewById<ImageView>(R.id.imgLeaveEntitlement).setOnClickListener{
            val intent = Intent(this, LeaveEntitlementActivity::class.java)
            intent.putExtra("title", "Company Listing")
            intent.putExtra("pos", 5)
            intent.putExtra("SA_ID",SA_ID)
            intent.putExtra("companyName",companyName)
            startActivity(intent)
        }

        findViewById<ImageView>(R.id.imgRestDay).setOnClickListener{
            val intent = Intent(this, RestDayActivity::class.java)
            intent.putExtra("title", "Company Listing")
            intent.putExtra("pos", 5)
            intent.putExtra("SA_ID",SA_ID)
            intent.putExtra("companyName",companyName)
            startActivity(intent)
        }

        findViewById<ImageView>(R.id.imgPublicHolidy).setOnClickListener{
            val intent = Intent(this, PublicHolidaysActivity::class.java)
            intent.putExtra("title", "Company Listing")
            intent.putExtra("pos", 5)
            intent.putExtra("SA_ID",SA_ID)
            intent.putExtra("companyName",companyName)
            startActivity(intent)
        }

        val txtCompanyName = findViewById<TextView>(R.id.textLeaveCompanyName)
        // Reads the extra directly again, so it shows the same value as the companyName field.
        txtCompanyName.setText(intent.getStringExtra("companyName"))

        // String concatenation with a missing "companyLogo" extra appends the text "null" to the
        // base address.
        val urlImg : String = "http://www.logos.example/"+intent.getStringExtra("companyLogo")
        Picasso.get().load(urlImg).placeholder(R.drawable.ic_placeholder).into(findViewById<CircleImageView>(R.id.imag_leave_company_photo))
    }

    /**
     * The Up arrow finishes this activity and returns to the previous screen.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        return when (item.itemId) {
            android.R.id.home -> {

                finish()
                true
            }

            else -> return super.onOptionsItemSelected(item)
        }
    }
}
