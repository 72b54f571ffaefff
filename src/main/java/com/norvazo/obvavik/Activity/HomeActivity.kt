/*
 * Runs the signed-in home screen: four titled tabs in a TabLayout kept in step with a ViewPager,
 * and an options menu whose items either start another activity or place one page fragment in
 * homePageContainer above the tabs. showPage and onBackPressed share two pieces of state: the
 * fragment back stack, and the container's visibility, which stands for whether a page is open.
 * showPage empties the back stack before adding its own entry, so a page picked from the menu
 * replaces any page already open instead of stacking on it.
 */
package com.norvazo.obvavik.Activity

import android.content.Intent
import android.os.Bundle
import android.support.design.widget.TabLayout
import android.support.v4.app.Fragment
import android.support.v4.app.FragmentManager
import android.view.Menu
import android.view.MenuItem
import android.view.View
import com.norvazo.obvavik.Fragment.AboutFragment
import com.norvazo.obvavik.Fragment.BankAccountDetailsFragment
import com.norvazo.obvavik.Fragment.CertificateAwardsFragment
import com.norvazo.obvavik.Fragment.MyProfileFragment
import com.norvazo.obvavik.Fragment.NRICFragment
import com.norvazo.obvavik.Fragment.ObvaVikIDFragment
import com.norvazo.obvavik.Fragment.PLRDFragment
import com.norvazo.obvavik.Fragment.SettingFragment
import com.norvazo.obvavik.R
import example.javatpoint.com.kotlintablayoutexample.HomeActivityAdapter
import kotlinx.android.synthetic.main.activity_home.*
import obvavik.mbinfoways.com.obvavik.Activity.BaseActivity
import obvavik.mbinfoways.com.obvavik.Activity.JobNearByActivity
import obvavik.mbinfoways.com.obvavik.Fragment.MyPlannerFragment

/**
 * HomeActivity - the dashboard after sign-in: the Jobs, OPS, E-Learning and Events tabs, and, from its
 * menu, the officer's own pages, which only this activity hosts.
 */
class HomeActivity : BaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_home)
        for (title in arrayOf("Jobs", "OPS", "E-Learning", "Events")) {
            tabLayoutHome.addTab(tabLayoutHome.newTab().setText(title))
        }
        // tabCount is read after the loop above, so the adapter is built for exactly the four
        // titles; a title added to that array changes the count it receives.
        viewPagerHome.adapter = HomeActivityAdapter(this, supportFragmentManager, tabLayoutHome.tabCount)
        // These two listeners link the widgets both ways: a swipe selects the matching tab, and a
        // tap on a tab moves the pager.
        viewPagerHome.addOnPageChangeListener(TabLayout.TabLayoutOnPageChangeListener(tabLayoutHome))
        tabLayoutHome.addOnTabSelectedListener(TabLayout.ViewPagerOnTabSelectedListener(viewPagerHome))
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(R.menu.menu_home, menu)
        return true
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // Every handled item falls through to the final return true; an id not listed here goes to
        // the superclass, and its result is returned instead.
        when (item.itemId) {
            // profile pages
            R.id.menuMyProfile -> showPage("My Profile", MyProfileFragment.newInstance("", ""))
            // Each pick builds a fresh fragment, and the string passed alongside it becomes the
            // action bar title.
            R.id.menuNRIC -> showPage("NRIC", NRICFragment.newInstance("", ""))
            R.id.menuPLRD -> showPage("PLRD", PLRDFragment.newInstance("", ""))
            R.id.menuBankAccount -> showPage("Bank Account Details", BankAccountDetailsFragment.newInstance("", ""))
            R.id.menuCertificates -> showPage("Certificates & Awards", CertificateAwardsFragment.newInstance("", ""))
            R.id.menuSoAppId -> showPage("SO App ID", ObvaVikIDFragment.newInstance("", ""))
            R.id.menuSettings -> showPage("Settings", SettingFragment.newInstance("", ""))
            R.id.menuAbout -> showPage("About", AboutFragment.newInstance("", ""))

            // jobs, planner, push
            R.id.menuMyPlanner -> showPage(item.title, MyPlannerFragment.newInstance("", ""))
            // This item starts a separate activity rather than using the container, so an open
            // page is still there when that activity closes.
            R.id.menuJobNearBy -> startActivity(Intent(this, JobNearByActivity::class.java))

            else -> return super.onOptionsItemSelected(item)
        }
        return true
    }

    /** Shows one of the officer's pages over the tabs; back returns to the tabs. */
    fun showPage(title: CharSequence, fragment: Fragment) {
        // Popping with a null name and POP_BACK_STACK_INCLUSIVE clears every entry, so the stack
        // holds only the page added on the next line.
        supportFragmentManager.popBackStackImmediate(null, FragmentManager.POP_BACK_STACK_INCLUSIVE)
        supportFragmentManager.beginTransaction().replace(R.id.homePageContainer, fragment).addToBackStack(null).commit()
        homePageContainer.visibility = View.VISIBLE
        supportActionBar!!.title = title
    }

    override fun onBackPressed() {
        if (homePageContainer.visibility == View.VISIBLE) {
            // Undoes the replace that showPage put on the back stack, then hides the container and
            // restores the app name as the title.
            supportFragmentManager.popBackStackImmediate()
            homePageContainer.visibility = View.GONE
            supportActionBar!!.title = getString(R.string.app_name)
        } else {
            // Home is the root after sign-in: back leaves the app instead of returning to sign-up.
            moveTaskToBack(true)
        }
    }
}
