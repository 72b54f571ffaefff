/*
 * Robolectric tests of the Home screen's Events tab against a local test server, covering the
 * listing, likes and dislikes, comments, sharing and video playback. Most tests start from
 * eventsTab, which signs in, shows an EventsFragment, waits for the list's adapter and lays the
 * list out so its rows exist as view holders; tap then clicks a view inside one row. listedEvent
 * reads an event back with its own HTTP call to get_events, so the tests check what the server
 * stored rather than what the screen shows. Row 0 is the newest event, and row 1 is event 41.
 */
package com.norvazo.obvavik

import android.content.DialogInterface
import android.content.Intent
import android.os.Looper
import android.support.v7.app.AlertDialog
import android.support.v7.widget.RecyclerView
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.VideoView
import com.google.gson.JsonParser
import com.norvazo.obvavik.Activity.HomeActivity
import com.norvazo.obvavik.Fragment.EventsFragment
import obvavik.mbinfoways.com.obvavik.Activity.VideoViewActivity
import okhttp3.MediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import org.robolectric.shadows.ShadowVideoView
import java.time.Duration

class EventsTest : ServerTest() {
    /**
     * Set by eventsTab. The share and full-screen tests read the started intent from it, so they
     * must call eventsTab first, which they do through tap's default argument.
     */
    private lateinit var home: HomeActivity

    /** The Events tab in Home, its list loaded from the server (newest first: Harbour Drill, Long Service Awards). */
    private fun eventsTab(): RecyclerView {
        signIn()
        home = launch(HomeActivity::class.java).get()
        home.showPage("Events", EventsFragment())
        lateinit var list: RecyclerView
        // The condition stores the found list as a side effect, so the lateinit is set by the time
        // the adapter exists; reading it earlier would throw.
        waitFor("events") { home.findViewById<RecyclerView>(R.id.recyclerViewEvents)?.also { list = it }?.adapter != null }
        // A RecyclerView creates no view holders until it is measured and laid out. 4000 px of
        // height lets both rows be bound, so findViewHolderForAdapterPosition returns non-null for
        // rows 0 and 1.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY))
        list.layout(0, 0, 1080, 4000)
        return list
    }

    /**
     * The default argument builds a fresh Events tab, so each call without a list signs in and
     * launches Home again; tests that tap twice pass the same list.
     */
    private fun tap(row: Int, id: Int, list: RecyclerView = eventsTab()) =
        list.findViewHolderForAdapterPosition(row)!!.itemView.findViewById<View>(id).performClick()

    /** What the server's get_events says of an event now. */
    private fun listedEvent(id: Int) = OkHttpClient().newCall(Request.Builder().url(server.baseUrl + "api/get_events")
        .post(RequestBody.create(MediaType.parse("application/json"), "{\"soid\":\"1\",\"secretkey\":\"${userData.getString("SECRETKEY", "")}\"}")).build())
        .execute().body()!!.string().let { JsonParser().parse(it).asJsonObject["data"].asJsonArray }
        .map { it.asJsonObject }.first { it["id"].asInt == id }

    /** The comment dialog once the officer's comment has come back to prefill it. */
    private fun commentDialog(list: RecyclerView, previous: Any? = null): AlertDialog {
        tap(1, R.id.imgComment, list)
        // The identity check against previous makes a second call wait for a newly built dialog
        // instead of returning the one already dismissed.
        waitFor("comment dialog") { latestDialog().let { it is AlertDialog && it !== previous && it.isShowing } }
        return latestDialog() as AlertDialog
    }

    /**
     * find searches the dialog's decor view, and the !! makes a dialog without an EditText fail
     * here.
     */
    private fun input(dialog: AlertDialog): EditText = find(dialog.window!!.decorView, EditText::class.java)!!

    @Test
    fun theEventsTabListsTheServersEvents() {
        val texts = texts(eventsTab())
        assertTrue(texts.containsAll(listOf("Daniel Wong", "Harbour Watch Security", "2026-12-12 21:30:00", "Harbour Drill",
            "Mei Ling Tan", "Lion Guard Services", "Long Service Awards", "Ten officers were honoured for ten years of service.")))
        // Newer events come first, so the drill's title precedes the awards' title.
        assertTrue(texts.indexOf("Harbour Drill") < texts.indexOf("Long Service Awards"))
        assertFalse(texts.contains("Stadium Opening") || texts.contains("Year End Dinner"))
    }

    @Test
    fun aLikeIsStoredAndADislikeReplacesIt() {
        val list = eventsTab()
        tap(1, R.id.imgLike, list)
        // Row 1 is event 41, and liking it is expected to raise its event_likes to 1 on the
        // server.
        waitFor("like stored") { listedEvent(41)["event_likes"].asInt == 1 }
        tap(1, R.id.imgDisLike, list)
        // A dislike on the same row moves the vote: likes go back to 0 and dislikes rise to 1, so
        // the two are never counted together.
        waitFor("dislike replaces the like") { listedEvent(41).let { it["event_likes"].asInt == 0 && it["event_dis_likes"].asInt == 1 } }
    }

    @Test
    fun aCommentIsStoredAndPrefilledWhenTheDialogOpensAgain() {
        val list = eventsTab()
        val first = commentDialog(list)
        // Nothing is stored yet, so the first dialog opens with an empty field.
        assertEquals("", input(first).text.toString())
        input(first).setText("Well deserved, congratulations!")
        first.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        // msg_status turns to 1 once a comment for event 41 is stored.
        waitFor("comment stored") { listedEvent(41)["msg_status"].asInt == 1 }
        // Reopening the dialog must prefill the stored text that comes back from the server.
        assertEquals("Well deserved, congratulations!", input(commentDialog(list, first)).text.toString())
    }

    @Test
    fun anEmptyCommentShowsItsMessage() {
        val dialog = commentDialog(eventsTab())
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        // Runs pending main-looper tasks so the toast shown by the click is recorded before it is
        // read.
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals("Please Enter Comment First", ShadowToast.getTextOfLatestToast())
        // An empty comment sends nothing, so msg_status stays 0.
        assertEquals(0, listedEvent(41)["msg_status"].asInt)
    }

    @Test
    fun shareSendsTheEventsText() {
        tap(0, R.id.imgShare)
        val sent = nextStarted(home)!!
        assertEquals(Intent.ACTION_SEND, sent.action)
        // The shared text starts with the title, followed by blank lines and a space before the
        // description.
        assertTrue(sent.getStringExtra(Intent.EXTRA_TEXT)!!.startsWith("Harbour Drill\n\n\n Watch the night evacuation drill at Harbour Gate."))
    }

    @Test
    fun aVideoEventPlaysInItsRowAndAnImageEventShowsItsSlider() {
        val list = eventsTab()
        val video = list.findViewHolderForAdapterPosition(0)!!.itemView
        // Row 0 holds a video event, so its VideoView shows and its image view is gone; row 1 is
        // the reverse.
        assertEquals(View.VISIBLE, video.findViewById<View>(R.id.videoView).visibility)
        assertEquals(View.GONE, video.findViewById<View>(R.id.imgEvent).visibility)
        assertEquals("http://www.demohub.example/events/harbour-drill.mp4", shadowOf(find(video, VideoView::class.java)).videoURIString)
        val images = list.findViewHolderForAdapterPosition(1)!!.itemView
        assertEquals(View.GONE, images.findViewById<View>(R.id.videoView).visibility)
        assertEquals(View.VISIBLE, images.findViewById<View>(R.id.imgEvent).visibility)
    }

    @Test
    fun theVideoOpensFullScreenWithItsUrlAndIsReleasedWithItsScreen() {
        tap(0, R.id.fullScreen)
        // Advances the main looper's clock by 250 ms so a start posted with a short delay has
        // happened before the started intent is read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(250))
        val player = launch(VideoViewActivity::class.java, nextStarted(home)!!)
        // The player's VideoView is the first child of the container found by R.id.videoView.
        val video = player.get().findViewById<ViewGroup>(R.id.videoView).getChildAt(0) as VideoView
        assertEquals("http://www.demohub.example/events/harbour-drill.mp4", shadowOf(video).videoURIString)
        // Taking the screen through pause, stop and destroy is expected to leave the VideoView in
        // the shadow's SUSPEND state.
        player.pause().stop().destroy()
        assertEquals(ShadowVideoView.SUSPEND, shadowOf(video).currentVideoState)
    }
}
