package example.javatpoint.com.kotlintablayoutexample

import android.content.Context
import android.support.v4.app.Fragment
import android.support.v4.app.FragmentManager
import android.support.v4.app.FragmentPagerAdapter

import com.norvazo.obvavik.Fragment.E_LearningFragment
import com.norvazo.obvavik.Fragment.EventsFragment
import com.norvazo.obvavik.Fragment.JobFragment

import obvavik.mbinfoways.com.obvavik.Fragment.OPSFragment

class HomeActivityAdapter(private val myContext: Context, fm: FragmentManager, internal var totalTabs: Int) : FragmentPagerAdapter(fm) {
    var jobFragment: JobFragment? = null
    var e_LearningFragment: E_LearningFragment? = null
    var eventsFragment: EventsFragment? = null
    var opsFragment: OPSFragment? = null

    init {
        jobFragment = JobFragment()
        e_LearningFragment = E_LearningFragment()
        eventsFragment = EventsFragment()
        opsFragment = OPSFragment()
    }

    override fun getItem(position: Int): Fragment? {

        if (eventsFragment != null) {
            // Any page request other than 3 stops and releases the events video player once the
            // pager has let that page go (detached); a page it still holds keeps its player, as the
            // pager shows that same fragment again.
            if (position != 3) {
                if (eventsFragment!!.exoVideoView != null && !eventsFragment!!.isAdded) {
                    eventsFragment!!.exoVideoView!!.pause()
                    eventsFragment!!.exoVideoView!!.stop()
                    eventsFragment!!.exoVideoView!!.releasePlayer()
                    // Dropping the reference makes the next request for position 3 create a fresh
                    // EventsFragment instead of reusing the one whose player was released.
                    eventsFragment=null

                }
            }
        }

        // getItem is called to instantiate the fragment for the given page
        when (position) {
            0 -> {
                if (jobFragment == null) {
                    jobFragment = JobFragment()
                }
                return jobFragment

            }
            1 -> {
                if (opsFragment == null) {
                    opsFragment = OPSFragment()
                }
                return opsFragment

            }
            2 -> {
                if (e_LearningFragment == null) {
                    e_LearningFragment = E_LearningFragment()
                }
                return e_LearningFragment

            }
            3 -> {
                if (eventsFragment == null) {
                    eventsFragment = EventsFragment()
                }
                return eventsFragment

            }
        }
        // Only positions 0 to 3 map to a fragment; anything else yields null.
        return null
    }

    override fun getCount(): Int {
        // The page count comes from the constructor, not from the four fragments held here.
        return totalTabs
    }
}
