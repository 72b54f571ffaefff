/*
 * Shows a name and photo read from the USER_DATA shared preferences above a grid of twelve image
 * buttons, each of which opens CompanyListingActivity with the title "Company Listing" and an
 * OPSOption under the extra "pos". newInstance packs two strings into the fragment arguments, and
 * onCreate reads them back under the same keys. onCreateView inflates the layout, looks up the
 * views, fills the header through callSetUserData and then wires the clicks, all inside one try
 * block. onButtonPressed hands a Uri to an OnFragmentInteractionListener when one is set.
 */
package obvavik.mbinfoways.com.obvavik.Fragment

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.support.v4.app.Fragment
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast
import com.norvazo.obvavik.R
import com.squareup.picasso.Picasso
import obvavik.mbinfoways.com.obvavik.Activity.CompanyListingActivity
import obvavik.mbinfoways.com.obvavik.Activity.OPSOption

/**
 * Bundle keys shared by newInstance, which writes them, and onCreate, which reads them; renaming
 * one without the other leaves param1 and param2 null.
 */
private val ARG_PARAM1 = "param1"
private val ARG_PARAM2 = "param2"

/**
 * A simple [Fragment] subclass.
 * Use the [OPSFragment.newInstance] factory method to
 * create an instance of this fragment.
 *
 */
class OPSFragment : Fragment() {
    /**
     * Hold the newInstance strings; they stay null when the fragment has no arguments or a key is
     * missing.
     */
    private var param1: String?=null
    private var param2: String?=null
    private var listener: OnFragmentInteractionListener? = null
    /**
     * Assigned in onCreateView before callSetUserData runs; callSetUserData dereferences lblName
     * with !!, so calling it before these are set throws.
     */
    var lblName:TextView?=null
    var img_ops_user_photo:ImageView?=null
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // arguments is null when the fragment was built with the plain constructor instead of
        // newInstance, and then this block is skipped.
        arguments?.let {
            param1 = it.getString(ARG_PARAM1)
            param2 = it.getString(ARG_PARAM2)
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Inflate the layout for this fragment
       val view= inflater.inflate(R.layout.fragment_ops, container, false)
        // Any exception thrown from here on stops the remaining setup, shows a toast and still
        // returns the inflated view, so buttons after the failing step get no click handler.
        try {
            img_ops_user_photo=view.findViewById<ImageView>(R.id.img_ops_user_photo)
            lblName=view.findViewById<TextView>(R.id.lbl_ops_user_name)
            // findViewById returns null for an ID not in fragment_ops; the matching
            // setOnClickListener call below would then throw and land in the catch.
            val imgHandBook = view.findViewById<ImageView>(R.id.imgHandBook)
            val imgKet = view.findViewById<ImageView> ( R.id.imgKet)
            val imgSelfieAttendance = view.findViewById<ImageView> ( R.id.imgSelfieAttendance)
            val imgPatrol = view.findViewById<ImageView> ( R.id.imgPatrol)
            val imgIncidentreport = view.findViewById<ImageView> ( R.id.imgIncidentreport)
            val imgApplyleave = view.findViewById<ImageView> ( R.id.imgApplyLeave)
            val imgSOP = view.findViewById<ImageView> ( R.id.imgSOP)
            val imgPaySlip = view.findViewById<ImageView> ( R.id.imgPaySlip)
            val imgOccurrence= view.findViewById<ImageView> ( R.id.imgOccurrence)
            val imgDeplayment= view.findViewById<ImageView> ( R.id.imgDeployment)
            val imgVMS= view.findViewById<ImageView> ( R.id.imgVMS)
            val imgsecuritychecks= view.findViewById<ImageView> ( R.id.imgSecurityCheck)


            // Runs after both header lookups above, because it reads lblName and
            // img_ops_user_photo.
            callSetUserData()
            // Every handler below builds the same Intent and only the OPSOption under "pos"
            // changes: the handbook button sends EMPLOYEEHANDBOOK and the VMS button sends VMS, so
            // CompanyListingActivity is what tells the options apart.
            imgHandBook.setOnClickListener(object:View.OnClickListener{
                override fun onClick(view: View?) {
                    // context is the fragment's host at click time; the intent carries no flags,
                    // so the new activity joins the host's task.
                    val intent= Intent(context,CompanyListingActivity::class.java)
                    intent.putExtra("title", "Company Listing")
                    intent.putExtra("pos",OPSOption.EMPLOYEEHANDBOOK)
                    startActivity(intent)
                }

            })
            imgKet.setOnClickListener(object:View.OnClickListener{
                override fun onClick(view: View?) {
                    val intent= Intent(context,CompanyListingActivity::class.java)
                    intent.putExtra("title", "Company Listing")
                    intent.putExtra("pos",OPSOption.KET)
                    startActivity(intent)
                }

            })
            imgSelfieAttendance.setOnClickListener(object:View.OnClickListener{
                override fun onClick(view: View?) {
                    val intent= Intent(context,CompanyListingActivity::class.java)
                    intent.putExtra("title", "Company Listing")
                    intent.putExtra("pos",OPSOption.SELFIATTENDACE)
                    startActivity(intent)
                }

            })
            imgPatrol.setOnClickListener(object:View.OnClickListener{
                override fun onClick(view: View?) {
                    val intent= Intent(context,CompanyListingActivity::class.java)
                    intent.putExtra("title", "Company Listing")
                    intent.putExtra("pos",OPSOption.PATROL)
                    startActivity(intent)
                }

            })
            imgIncidentreport.setOnClickListener(object:View.OnClickListener{
                override fun onClick(view: View?) {
                    val intent= Intent(context,CompanyListingActivity::class.java)
                    intent.putExtra("title", "Company Listing")
                    intent.putExtra("pos",OPSOption.INCIDENTREPORT)
                    startActivity(intent)
                }

            })
            imgApplyleave.setOnClickListener(object:View.OnClickListener{
                override fun onClick(view: View?) {
                    val intent= Intent(context,CompanyListingActivity::class.java)
                    intent.putExtra("title", "Company Listing")
                    intent.putExtra("pos",OPSOption.APPLYLEAVE)
                    startActivity(intent)
                }

            })
            imgSOP.setOnClickListener(object:View.OnClickListener{
                override fun onClick(view: View?) {
                    val intent= Intent(context,CompanyListingActivity::class.java)
                    intent.putExtra("title", "Company Listing")
                    intent.putExtra("pos",OPSOption.SOP)
                    startActivity(intent)
                }

            })
            imgPaySlip.setOnClickListener(object:View.OnClickListener{
                override fun onClick(view: View?) {
                    val intent= Intent(context,CompanyListingActivity::class.java)
                    intent.putExtra("title", "Company Listing")
                    intent.putExtra("pos",OPSOption.PAYSLIP)
                    startActivity(intent)
                }

            })
            imgOccurrence.setOnClickListener(object:View.OnClickListener{
                override fun onClick(view: View?) {
                    val intent= Intent(context,CompanyListingActivity::class.java)
                    intent.putExtra("title", "Company Listing")
                    intent.putExtra("pos",OPSOption.OCCURRENCEBOOK)
                    startActivity(intent)
                }

            })
            imgDeplayment.setOnClickListener(object:View.OnClickListener{
                override fun onClick(view: View?) {
                    val intent= Intent(context,CompanyListingActivity::class.java)
                    intent.putExtra("title", "Company Listing")
                    intent.putExtra("pos",OPSOption.DEPLOYMENT)
                    startActivity(intent)
                }

            })
            imgVMS.setOnClickListener(object:View.OnClickListener{
                override fun onClick(view: View?) {
                    val intent= Intent(context,CompanyListingActivity::class.java)
                    intent.putExtra("title", "Company Listing")
                    intent.putExtra("pos",OPSOption.VMS)
                    startActivity(intent)
                }
            })

            imgsecuritychecks.setOnClickListener(object:View.OnClickListener{
                override fun onClick(view: View?) {
                    val intent=Intent(context,CompanyListingActivity::class.java)
                    intent.putExtra("title", "Company Listing")
                    intent.putExtra("pos",OPSOption.SecurityCheck)
                    startActivity(intent)

                }

            })

        }catch (e:Exception){
            // The message is the same for every failure, and the exception itself is not passed
            // on.
            Toast.makeText(context,"OPS Fragment",Toast.LENGTH_LONG).show()
        }



        return view
    }

    /**
     * Forwards the Uri only when a listener is set; otherwise the call does nothing.
     */
    fun onButtonPressed(uri: Uri) {
        listener?.onFragmentInteraction(uri)
    }


    /**
     * Reads "name" and "image" from the private USER_DATA preferences, each defaulting to an empty
     * string, and fills the two header views; context!! throws if the fragment is not attached, so
     * call it only from onCreateView or later.
     */
    fun callSetUserData() {
        val spUserData = context!!.getSharedPreferences("USER_DATA", Context.MODE_PRIVATE)

        lblName!!.setText(spUserData.getString("name", ""))
        // Picasso loads the image off the main thread and shows ic_placeholder in
        // img_ops_user_photo until it arrives.
        Picasso.get().load(spUserData.getString("image", "")).placeholder(R.drawable.ic_placeholder).into(img_ops_user_photo)

    }

    /**
     * Callback for interactions in this fragment.
     */
    interface OnFragmentInteractionListener {
        /**
         * Called by onButtonPressed with the Uri it receives.
         */
        fun onFragmentInteraction(uri: Uri)
    }

    companion object {
        /**
         * Use this factory method to create a new instance of
         * this fragment using the provided parameters.
         *
         * @param param1 Parameter 1.
         * @param param2 Parameter 2.
         * @return A new instance of fragment OPSFragment.
         */
        @JvmStatic
        fun newInstance(param1: String, param2: String) =
            OPSFragment().apply {
                // Android keeps arguments when it recreates the fragment, so onCreate reads the
                // same two strings again after a configuration change.
                arguments = Bundle().apply {
                    putString(ARG_PARAM1, param1)
                    putString(ARG_PARAM2, param2)
                }
            }
    }
}
