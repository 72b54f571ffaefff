/*
 * Exercises the availability planner. The tests post availability for two dates and list the post,
 * mark it taken, and delete it from Home's My Planner page. They also check the message when no
 * date is picked, failure toasts for refresh, status and delete, and that no message appears once
 * the add screen is gone. Several helpers drive the UI as a user would. `message` waits for the
 * base dialog's label and reads it. `tapDay` finds calendar cells by content description. `menu`
 * inflates Home's options menu into a throwaway menu and selects an item. `pull` stands in for a
 * swipe to refresh. The tests build on the store's one existing post, so a new post gets ID 2.
 */
package com.norvazo.obvavik

import android.content.DialogInterface
import android.os.Looper
import android.support.v4.widget.SwipeRefreshLayout
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.PopupMenu
import android.widget.RadioButton
import android.widget.TextView
import com.norvazo.obvavik.Activity.HomeActivity
import com.norvazo.obvavik.Fragment.JobFragment
import kotlinx.android.synthetic.main.activity_planner_add.*
import obvavik.mbinfoways.com.obvavik.Activity.PlannerAddActivity
import obvavik.mbinfoways.com.obvavik.Activity.PlannerListActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import java.time.LocalDate

class PlannerTest : ServerTest() {

    private fun home(): HomeActivity { signIn(); return launch(HomeActivity::class.java).get() }

    /** The text of the message dialog the screens show (activity_base's label), once it shows. */
    private fun message(): String {
        // The dialog can be showing before its content is set, so the wait also requires the label
        // view to exist.
        waitFor("message") { latestDialog()?.isShowing == true && latestDialog()!!.findViewById<TextView>(R.id.lblNotificationText) != null }
        return latestDialog()!!.findViewById<TextView>(R.id.lblNotificationText).text.toString()
    }

    private fun ok() = latestDialog()!!.findViewById<View>(R.id.alertDialogOk).performClick()

    private fun rowTexts(list: RecyclerView) = (0 until list.childCount).map { texts(list.getChildAt(it)) }

    private fun tapDay(add: PlannerAddActivity, day: LocalDate) {
        // Calendar cells are matched by content description equal to `LocalDate.toString()`, the
        // ISO form such as "2030-01-31".
        fun cell(description: String) = ArrayList<View>().also { add.calanderView.findViewsWithText(it, description, View.FIND_VIEWS_WITH_CONTENT_DESCRIPTION) }
        // When the day is not in the shown month, for example tomorrow on a month's last day,
        // "Next month" is tapped once; `single()` fails unless exactly one cell matches.
        if (cell(day.toString()).isEmpty()) cell("Next month").single().performClick()
        cell(day.toString()).single().performClick()
    }

    /** Picks an item of Home's options menu, as the user does. */
    private fun menu(home: HomeActivity, id: Int) {
        // The `PopupMenu` serves only as a source of an empty `Menu` for Home to fill.
        val menu = PopupMenu(home, home.window.decorView).menu
        home.onCreateOptionsMenu(menu)
        home.onOptionsItemSelected(menu.findItem(id))
    }

    @Test
    fun aPostWithTwoDatesIsListedMarkedTakenAndDeleted() {
        val home = home()
        val jobs = JobFragment()
        home.showPage("Jobs", jobs)
        waitFor("jobs tab") { home.findViewById<View>(R.id.txtPlanner) != null }
        home.findViewById<View>(R.id.txtPlanner).performClick()
        val listController = launch(PlannerListActivity::class.java, nextStarted(home)!!)
        val list = listController.get().findViewById<RecyclerView>(R.id.recyclerViewPlanner)
        // One row means the store's existing post has loaded before a new one is added.
        waitFor("planner list") { list.childCount == 1 }

        list.rootView.findViewById<View>(R.id.txtAddPlanner).performClick()
        val add = launch(PlannerAddActivity::class.java, nextStarted(listController.get())!!).get()
        val first = LocalDate.now().plusDays(1)
        val second = first.plusDays(1)
        tapDay(add, first)
        tapDay(add, second)
        add.rbRelief.isChecked = true; add.rbSO.isChecked = true; add.rbDayShift.isChecked = true; add.rbEastSide.isChecked = true
        add.txtRemarks.setText("Can start at 7am")
        add.btnUpdateMyPlannerToSA.performClick()
        // Both tapped days are posted at once, under the next planner ID after the existing post.
        assertEquals("Your availability on 2 date(s) is posted as Planner ID 2", message())
        ok()
        // OK on the success message closes the add screen.
        assertTrue(add.isFinishing)

        // Pausing and resuming the list makes it show the new post, which must appear as a second
        // row.
        listController.pause().resume()
        waitFor("new post listed") { list.childCount == 2 }
        // Dates appear as day/month/year without padding, joined by ", ", in the order they were
        // tapped.
        val dates = "${first.dayOfMonth}/${first.monthValue}/${first.year}, ${second.dayOfMonth}/${second.monthValue}/${second.year}"
        assertTrue(rowTexts(list)[1].containsAll(listOf("Ravi Kumar", "Relief", "Day Shift", "East Side", "Can start at 7am", "2", dates)))

        list.getChildAt(1).findViewById<View>(R.id.txtEdit).performClick()
        // Edit opens a status dialog; checking Job Taken and pressing its OK sends the change.
        latestDialog()!!.findViewById<RadioButton>(R.id.rbJobTaken).isChecked = true
        ok()
        assertEquals("Planner ID 2 is marked as taken", message())
        ok()
        waitFor("taken") { rowTexts(list).getOrNull(1)?.contains("Taken") == true }

        // The same posts on Home's My Planner page, where this one is deleted.
        menu(home, R.id.menuMyPlanner)
        waitFor("my planner") { home.findViewById<RecyclerView>(R.id.recyclerViewPlanner)?.childCount == 2 }
        val page = home.findViewById<RecyclerView>(R.id.recyclerViewPlanner)
        // Delete first asks for confirmation in a platform `android.app.AlertDialog`, not the
        // support one.
        page.getChildAt(1).findViewById<View>(R.id.imgDelete).performClick()
        (latestDialog() as android.app.AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        assertEquals("Planner ID 2 is deleted", message())
        ok()
        waitFor("deleted") { page.childCount == 1 }
    }

    @Test
    fun addingWithNoDateShowsItsMessage() {
        val home = home()
        menu(home, R.id.menuMyPlanner)
        assertEquals("My Planner", home.supportActionBar!!.title)
        waitFor("my planner") { home.findViewById<View>(R.id.txtAdd) != null }
        home.findViewById<View>(R.id.txtAdd).performClick()
        val add = launch(PlannerAddActivity::class.java, nextStarted(home)!!).get()
        add.rbRelief.isChecked = true
        add.btnUpdateMyPlannerToSA.performClick()
        assertEquals("Please select date first.", message())
    }

    /** What a pull to refresh ends in: the spinner on and the layout's listener told (Robolectric draws no frames to run the pull's animation). */
    private fun pull(swipe: SwipeRefreshLayout) {
        // Sets the spinner, then reads the layout's private `mListener` by reflection and calls
        // `onRefresh`, which is what a finished pull would do.
        swipe.isRefreshing = true
        (SwipeRefreshLayout::class.java.getDeclaredField("mListener").apply { isAccessible = true }.get(swipe) as SwipeRefreshLayout.OnRefreshListener).onRefresh()
    }

    @Test
    fun plannerRequestsThatFailAreTold() {
        val home = home()
        menu(home, R.id.menuMyPlanner)
        waitFor("my planner") { home.findViewById<RecyclerView>(R.id.recyclerViewPlanner)?.childCount == 1 }
        val page = home.findViewById<RecyclerView>(R.id.recyclerViewPlanner)
        val swipe = home.findViewById<SwipeRefreshLayout>(R.id.swipePlannerList)
        serverUnreachable()
        pull(swipe)
        // The toast count rises by one for each failed request: 1 here, then 2 and 3 below.
        waitFor("refresh failed") { ShadowToast.shownToastCount() == 1 }
        // The failure handler must also turn the spinner off.
        assertFalse(swipe.isRefreshing)

        page.getChildAt(0).performClick()
        latestDialog()!!.findViewById<RadioButton>(R.id.rbJobTaken).isChecked = true
        ok()
        waitFor("status update failed") { ShadowToast.shownToastCount() == 2 }

        page.getChildAt(0).findViewById<View>(R.id.imgDelete).performClick()
        (latestDialog() as android.app.AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        waitFor("delete failed") { ShadowToast.shownToastCount() == 3 }
        assertEquals(tryAgain, ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun leavingBeforeTheSaveReturnsShowsNoMessage() {
        val home = home()
        menu(home, R.id.menuMyPlanner)
        waitFor("my planner") { home.findViewById<View>(R.id.txtAdd) != null }
        home.findViewById<View>(R.id.txtAdd).performClick()
        val controller = launch(PlannerAddActivity::class.java, nextStarted(home)!!)
        val add = controller.get()
        tapDay(add, LocalDate.now().plusDays(1))
        add.rbRelief.isChecked = true; add.rbSO.isChecked = true; add.rbDayShift.isChecked = true; add.rbEastSide.isChecked = true
        add.btnUpdateMyPlannerToSA.performClick()
        // The screen is destroyed straight after Save is tapped, before the answer can arrive.
        controller.pause().stop().destroy()
        // A real sleep gives the background request time to return; the idle then runs its
        // callback, which must show no message dialog.
        Thread.sleep(1500)
        shadowOf(Looper.getMainLooper()).idle()
        assertFalse(latestDialog()?.findViewById<TextView>(R.id.lblNotificationText)?.isShown == true)
    }
}
