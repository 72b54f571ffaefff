/*
 * Lets the user pick an attendance action and then a shift for one company whose id, name and logo
 * arrive as intent extras. Picking alert, sign in or sign out stores a code in signStatus (1, 3 or
 * 4) and swaps the three button images so only the chosen one shows its highlighted variant. The
 * alert choice also opens AttendanceAlertActivity immediately. The day and night buttons refuse to
 * continue while signStatus is still 0. Otherwise they highlight the chosen shift and open
 * SelfieAttendanceActivity with the company id, name, shift name and signStatus as a string.
 */
package obvavik.mbinfoways.com.obvavik.Activity

import android.content.Intent
import android.os.Bundle
import android.support.v4.content.ContextCompat
import android.view.MenuItem
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast

import com.norvazo.obvavik.R
import com.squareup.picasso.Picasso

import de.hdodenhof.circleimageview.CircleImageView

class SelfieAttendanceMenuActivity : BaseActivity() {

    /**
     * Company id from the launching intent, forwarded unchanged to both follow-up screens.
     */
    var SA_ID:String?=null
    var companyName:String?=null
    var tapPos:Int?=null
    /**
     * Selected action: 0 means none chosen yet, 1 alert, 3 sign in, 4 sign out. It gates the shift
     * buttons and is sent on as text.
     */
    var signStatus:Int=0
    var isSelecctShift:Int=0
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_selfie_attendance_menu)
        supportActionBar!!.setDisplayHomeAsUpEnabled(true)
        supportActionBar?.setTitle("Selfie Attendance")
        SA_ID=intent.getStringExtra("SA_ID")
        companyName=intent.getStringExtra("companyName")
        tapPos=intent.getIntExtra("tapPos",0)

        val txtComanyName=findViewById<TextView>(R.id.textSACompanyName)
        txtComanyName.text=companyName

        var imagePath :String
        // The logo name extra is appended to a fixed host prefix. If the extra is absent, Kotlin
        // string concatenation appends the text "null" instead.
        imagePath= "http://www.imagehost.example/"+intent.getStringExtra("companyLogo")

        // Picasso shows ic_placeholder until the remote logo loads, and keeps it if loading fails.
        Picasso.get().load(imagePath).placeholder(R.drawable.ic_placeholder)
                .into(findViewById<CircleImageView>(R.id.imag_sa_company_photo))

        findViewById<ImageView>(R.id.imgAttendanceAlert).setOnClickListener(View.OnClickListener {
            // Setting 1 here means the shift buttons will later proceed with signStatus "1" even
            // after returning from the alert screen.
            signStatus=1
            findViewById<ImageView>(R.id.imgAttendanceAlert).setImageDrawable(ContextCompat.getDrawable(applicationContext, R.drawable.ic_attendance_btn_alert01))
            findViewById<ImageView>(R.id.imgAttendanceSignIn).setImageDrawable(ContextCompat.getDrawable(applicationContext, R.drawable.ic_signin_btn))
            findViewById<ImageView>(R.id.imgAttendanceSignOut).setImageDrawable(ContextCompat.getDrawable(applicationContext, R.drawable.ic_signout_btn))
            val intentAttendanceActivity = Intent(this, AttendanceAlertActivity::class.java)
            intentAttendanceActivity.putExtra("title", "Company Listing")
            intentAttendanceActivity.putExtra("pos", 5)
            intentAttendanceActivity.putExtra("SA_ID", SA_ID)
            intentAttendanceActivity.putExtra("companyName", companyName)
            startActivity(intentAttendanceActivity)
        })

        // The sign-in and sign-out handlers only record the choice and update images. Nothing
        // opens until a shift is tapped.
        findViewById<ImageView>(R.id.imgAttendanceSignIn).setOnClickListener(View.OnClickListener {
            signStatus=3
            findViewById<ImageView>(R.id.imgAttendanceAlert).setImageDrawable(ContextCompat.getDrawable(applicationContext, R.drawable.ic_attendance_btn_alert))
            findViewById<ImageView>(R.id.imgAttendanceSignIn).setImageDrawable(ContextCompat.getDrawable(applicationContext, R.drawable.ic_signin_btn_01))
            findViewById<ImageView>(R.id.imgAttendanceSignOut).setImageDrawable(ContextCompat.getDrawable(applicationContext, R.drawable.ic_signout_btn))
        })

        findViewById<ImageView>(R.id.imgAttendanceSignOut).setOnClickListener(View.OnClickListener {
            signStatus=4
            findViewById<ImageView>(R.id.imgAttendanceAlert).setImageDrawable(ContextCompat.getDrawable(applicationContext, R.drawable.ic_attendance_btn_alert))
            findViewById<ImageView>(R.id.imgAttendanceSignOut).setImageDrawable(ContextCompat.getDrawable(applicationContext, R.drawable.ic_signout_btn_01))
            findViewById<ImageView>(R.id.imgAttendanceSignIn).setImageDrawable(ContextCompat.getDrawable(applicationContext, R.drawable.ic_signin_btn))
        })

        findViewById<ImageView>(R.id.imgDay).setOnClickListener(View.OnClickListener {

            // Guards against opening the attendance screen with no action chosen. A toast asks the
            // user to choose sign in or sign out first.
            if (signStatus == 0) {
                Toast.makeText(applicationContext, "Please Select SignIn Or SignOut first", Toast.LENGTH_LONG).show()
            } else {
                isSelecctShift = 1
                findViewById<ImageView>(R.id.imgDay).setImageDrawable(ContextCompat.getDrawable(applicationContext, R.drawable.ic_day_shift_01))
                findViewById<ImageView>(R.id.imgNight).setImageDrawable(ContextCompat.getDrawable(applicationContext, R.drawable.ic_night_shift_00))

                val intentAttendance = Intent(this, SelfieAttendanceActivity::class.java)
                intentAttendance.putExtra("title", "Company Listing")
                intentAttendance.putExtra("pos", 5)
                intentAttendance.putExtra("SA_ID", SA_ID)
                intentAttendance.putExtra("companyName", companyName)
                intentAttendance.putExtra("shift","DAY")
                // Sent as a string, for example sign in gives "3", while pos is sent as an int.
                intentAttendance.putExtra("signStatus",signStatus.toString())
                startActivity(intentAttendance)

            }
        })

        findViewById<ImageView>(R.id.imgNight).setOnClickListener(View.OnClickListener {

            // Same guard as the day button. The two handlers differ only in which image is
            // highlighted and the shift value sent.
            if (signStatus == 0) {
                Toast.makeText(applicationContext, "Please Select SignIn Or SignOut first", Toast.LENGTH_LONG).show()
            } else {
                isSelecctShift = 1
                findViewById<ImageView>(R.id.imgDay).setImageDrawable(ContextCompat.getDrawable(applicationContext, R.drawable.ic_day_shift_00))
                findViewById<ImageView>(R.id.imgNight).setImageDrawable(ContextCompat.getDrawable(applicationContext, R.drawable.ic_night_shift_01))

                val intentAttendance = Intent(this, SelfieAttendanceActivity::class.java)
                intentAttendance.putExtra("title", "Company Listing")
                intentAttendance.putExtra("pos", 5)
                intentAttendance.putExtra("SA_ID", SA_ID)
                intentAttendance.putExtra("companyName", companyName)
                // Choosing sign out and then night sends shift "NIGHT" with signStatus "4".
                intentAttendance.putExtra("shift","NIGHT")
                intentAttendance.putExtra("signStatus",signStatus.toString())
                startActivity(intentAttendance)

            }
        })

    }


    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        val id = item.itemId

        when (id) {
            // The action-bar up arrow, enabled in onCreate, simply closes this screen.
            android.R.id.home -> {
                finish()
                return true
            }

            else -> return super.onOptionsItemSelected(item)
        }
    }
}
