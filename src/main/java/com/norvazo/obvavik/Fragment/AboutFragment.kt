/*
 * Builds the about screen by inflating its layout, reading the installed package's record through
 * the package manager, and filling two text views with the app-name string resource and the
 * version name; newInstance stores two strings in the arguments bundle, which onCreate reads back.
 */
package com.norvazo.obvavik.Fragment

import android.os.Bundle
import android.support.v4.app.Fragment
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import com.norvazo.obvavik.R

private const val ARG_PARAM1 = "param1"
private const val ARG_PARAM2 = "param2"

/**
 * The about page: the app's name and its version from the manifest.
 */
class AboutFragment : Fragment() {
    private var param1: String? = null
    private var param2: String? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        arguments?.let {
            param1 = it.getString(ARG_PARAM1)
            param2 = it.getString(ARG_PARAM2)
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = inflater.inflate(R.layout.fragment_about, container, false)
        // Flag 0 asks only for the basic package record, which is enough for versionName; context
        // is force-unwrapped, so this runs only while the fragment is attached.
        val packageInfo = context!!.packageManager.getPackageInfo(context!!.packageName, 0)
        view.findViewById<TextView>(R.id.txtAboutAppName).text = getString(R.string.app_name)
        // String concatenation gives, for a versionName of 1.2, the text "Version 1.2".
        view.findViewById<TextView>(R.id.txtAboutVersion).text = "Version " + packageInfo.versionName
        return view
    }

    companion object {
        @JvmStatic
        fun newInstance(param1: String, param2: String) =
            AboutFragment().apply {
                // Values go into the arguments bundle so the framework can hand them back when it
                // recreates the fragment.
                arguments = Bundle().apply {
                    putString(ARG_PARAM1, param1)
                    putString(ARG_PARAM2, param2)
                }
            }
    }
}
