/*
 * Shows the user's name, email and photo from the USER_DATA preferences and opens the notification
 * settings or customer support screens. MyProfileFragment writes these values after a successful
 * profile fetch. They are read once, in onCreateView, so later changes appear only when the view
 * is rebuilt. No request is made here apart from Picasso loading the stored photo URL.
 */
package com.norvazo.obvavik.Fragment

import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.net.Uri
import android.os.Bundle
import android.support.v4.app.Fragment
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import com.norvazo.obvavik.R
import com.squareup.picasso.Picasso

import kotlin.jvm.JvmStatic

import obvavik.mbinfoways.com.obvavik.Activity.CustomerSupportActivity
import obvavik.mbinfoways.com.obvavik.Activity.NotificationSettingActivity

private const val ARG_PARAM1 = "param1"
private const val ARG_PARAM2 = "param2"

/**
 * A simple [Fragment] subclass.
 * Use the [SettingFragment.newInstance] factory method to
 * create an instance of this fragment.
 *
 */
class SettingFragment : Fragment() {
    private var param1: String? = null
    private var param2: String? = null
    private var listener: OnFragmentInteractionListener? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        arguments?.let {
            param1 = it.getString(ARG_PARAM1)
            param2 = it.getString(ARG_PARAM2)
        }
    }

    override
    fun onCreateView(
            inflater: LayoutInflater, container: ViewGroup?,
            savedInstanceState: Bundle?
    ): View? {
        // Inflate the layout for this fragment
        var view: View = inflater.inflate(R.layout.fragment_setting, container, false)
        var txtSettingOption1: TextView = view.findViewById<TextView>(R.id.txtSettingOption1)

        var txtSettingOption2: TextView = view.findViewById<TextView>(R.id.txtSettingOption2)
        var imgUserPhoto: ImageView = view.findViewById<ImageView>(R.id.img_user_photo)
        var txtSettingUserName: TextView = view.findViewById<TextView>(R.id.txtSettingUserName)
        var txtSettingEmailID: TextView = view.findViewById<TextView>(R.id.txtSettingEmailID)

        // Missing keys yield the defaults passed to
        // getString.
        val useData: SharedPreferences = context!!.getSharedPreferences("USER_DATA", Context.MODE_PRIVATE);
        // The name and email keys are written by MyProfileFragment after a successful profile
        // fetch.
        txtSettingUserName.text = useData.getString("name", "");
        txtSettingEmailID.text = useData.getString("email", "");

        val imageUrl = useData.getString("image", "");

        // The placeholder shows while Picasso downloads the stored photo URL, which is the full
        // URL MyProfileFragment built.
        Picasso.get()
                .load(imageUrl)
                .placeholder(R.drawable.ic_placeholder)
                .into(imgUserPhoto)


        // Each option starts its activity through context!!, so the tap requires the fragment to
        // still be attached.
        txtSettingOption1.setOnClickListener(object : View.OnClickListener {
            public override fun onClick(v: View?) {
                val intentSettingOption1 = Intent(context, NotificationSettingActivity::class.java);
                context!!.startActivity(intentSettingOption1)
            }
        })

        txtSettingOption2.setOnClickListener(object : View.OnClickListener {
            public override fun onClick(v: View?) {
                val intentSettingOption2 = Intent(context, CustomerSupportActivity::class.java);
                context!!.startActivity(intentSettingOption2)
            }
        })

        return view
    }

    fun onButtonPressed(uri: Uri) {
        listener?.onFragmentInteraction(uri)
    }


    /**
     * Callback for interactions in this fragment that should be
     * communicated to the host.
     */
    interface OnFragmentInteractionListener {
        fun onFragmentInteraction(uri: Uri)
    }

    companion object {
        /**
         * Use this factory method to create a new instance of
         * this fragment using the provided parameters.
         *
         * @param param1 Parameter 1.
         * @param param2 Parameter 2.
         * @return A new instance of fragment SettingFragment.
         */
        @JvmStatic
        fun newInstance(param1: String, param2: String): SettingFragment {
            // Both strings go into arguments under ARG_PARAM1 and ARG_PARAM2, which onCreate reads
            // back, and the framework keeps the arguments when it recreates the fragment.
            return SettingFragment().apply {
                arguments = Bundle().apply {
                    putString(ARG_PARAM1, param1)
                    putString(ARG_PARAM2, param2)
                }
            }
        }
    }
}
