/*
 * Runs the E-Learning screens under Robolectric against the test server: the course list in Home's
 * E-Learning tab, course details and videos, slide pagers and the course test. courseList loads
 * and lays out the list, and tapRow taps a row or one of its icons and returns the started Intent.
 * startTest passes the photo step and yields the first question, and takeTest answers each
 * question in turn until the result screen. Stored results are checked by asking the server's
 * course list directly, and failures by the tryAgain toast after serverUnreachable.
 */
package com.norvazo.obvavik

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import android.support.v4.view.ViewPager
import android.support.v4.widget.SwipeRefreshLayout
import android.support.v7.widget.RecyclerView
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.RadioButton
import android.widget.VideoView
import com.google.gson.JsonParser
import com.norvazo.obvavik.Activity.CourseDetailsActivity
import com.norvazo.obvavik.Activity.CourseResutlActivity
import com.norvazo.obvavik.Activity.CourseVideoActivity
import com.norvazo.obvavik.Activity.HomeActivity
import com.norvazo.obvavik.Activity.PPTActivity
import com.norvazo.obvavik.Activity.QuestionActivity
import com.norvazo.obvavik.Activity.Start_CourseActivity
import com.norvazo.obvavik.Fragment.E_LearningFragment
import obvavik.mbinfoways.com.obvavik.Activity.CourseVideoNewActivity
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
import java.io.ByteArrayInputStream
import java.io.ByteArrayOutputStream
import java.io.File
import java.net.ServerSocket

class ELearningTest : ServerTest() {

    /** The E-Learning tab in Home, its list loaded from the server. */
    private fun courseList(): RecyclerView {
        signIn()
        val home = launch(HomeActivity::class.java).get()
        home.showPage("E-Learning", E_LearningFragment())
        lateinit var list: RecyclerView
        // The condition captures the view into list on each try and succeeds once that view has an
        // adapter.
        waitFor("course list") { home.findViewById<RecyclerView>(R.id.recyclerViewELearning)?.also { list = it }?.adapter != null }
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY))
        // Measuring and laying out the list creates its view holders, which tapRow finds by
        // adapter position; without them, findViewHolderForAdapterPosition returns null.
        list.layout(0, 0, 1080, 1920)
        return list
    }

    /** Taps a view of the course row (the row itself when no id) and returns the screen it starts. */
    private fun tapRow(list: RecyclerView, row: Int, id: Int? = null): Intent {
        val item = list.findViewHolderForAdapterPosition(row)!!.itemView
        (if (id == null) item else item.findViewById<View>(id)).performClick()
        // The list's context is the Home activity that started the next screen.
        return nextStarted(list.context as Activity)!!
    }

    /**
     * Reads the URI set on the first VideoView in the screen's view tree.
     */
    private fun playing(activity: Activity): String? = shadowOf(find(activity.window.decorView, VideoView::class.java)).videoURIString

    /** The row's test icon, then the test taker's photo from the camera: the first question's Intent. */
    private fun startTest(row: Int): Intent {
        val start = launch(Start_CourseActivity::class.java, tapRow(courseList(), row, R.id.imgCheckList)).get()
        // The start button is polled until it is enabled, because the questions arrive from the
        // server.
        waitFor("questions") { start.findViewById<Button>(R.id.btnStartTest).isEnabled }
        start.findViewById<Button>(R.id.btnStartTest).performClick()
        // The start button asks the camera for a photo, returned here as an 8x8 bitmap in the data
        // extra; only after that does the first question start.
        val camera = shadowOf(start).nextStartedActivityForResult.intent
        shadowOf(start).receiveResult(camera, Activity.RESULT_OK, Intent().putExtra("data", Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888)))
        return nextStarted(start)!!
    }

    /** Taps the option with the answer's text and Next. */
    private fun answer(question: QuestionActivity, answer: String) {
        // Finds the first RadioButton, then chooses among its parent's children by text; every
        // child of that parent must be a RadioButton or the cast throws, and first throws if no
        // option has the text.
        find(question.window.decorView, RadioButton::class.java)!!.parent.let { group ->
            (0 until (group as ViewGroup).childCount).map { group.getChildAt(it) as RadioButton }.first { it.text == answer }.performClick()
        }
        question.findViewById<Button>(R.id.btnNextQuestion).performClick()
    }

    /** Each answer and Next; ends on the result screen, opened after beforeResult. */
    private fun takeTest(row: Int, answers: List<String>, beforeResult: () -> Unit = {}): CourseResutlActivity {
        var next = startTest(row)
        for (answer in answers) {
            val question = launch(QuestionActivity::class.java, next).get()
            answer(question, answer)
            // Each Next starts the following question, and the Next after the last answer starts
            // the result screen.
            next = nextStarted(question)!!
        }
        // beforeResult runs after the last Next but before the result screen is launched, so a
        // test can make the server unreachable for what the result screen sends.
        beforeResult()
        return launch(CourseResutlActivity::class.java, next).get()
    }

    /** What the server's course list says of a course now (fields the app's model does not carry included). */
    private fun listedCourse(courseId: Int) = OkHttpClient().newCall(Request.Builder().url(server.baseUrl + "api/get_course_list")
        .post(RequestBody.create(MediaType.parse("application/json"), "{\"soid\":\"1\",\"secretkey\":\"${userData.getString("SECRETKEY", "")}\"}")).build())
        .execute().body()!!.string().let { JsonParser().parse(it).asJsonObject["data"].asJsonArray }
        .map { it.asJsonObject }.first { it["course_id"].asInt == courseId }

    /**
     * Compares by the resource the drawable was created from.
     */
    private fun shows(image: ImageView, drawable: Int) = assertEquals(drawable, shadowOf(image.drawable).createdFromResId)

    @Test
    fun theListShowsTheCoursesOfTheOfficersCompanies() {
        val texts = texts(courseList())
        // One course the server holds must not be listed.
        assertTrue(texts.containsAll(listOf("Lion Guard Services", "Fire Safety Basics", "45 mins", "Harbour Watch Security", "Access Control")))
        assertFalse(texts.contains("Crowd Management"))
    }

    @Test
    fun detailsShowTheChosenCourseAndStartPlaysItsVideo() {
        val details = launch(CourseDetailsActivity::class.java, tapRow(courseList(), 1)).get()
        assertEquals(listOf("Access Control", "30 mins", "Checking passes and logging visitors at the gate."),
            listOf(R.id.textViewCDCourseName, R.id.textViewCDCourseTime, R.id.textViewCDCourseDetail).map { details.findViewById<android.widget.TextView>(it).text.toString() })
        details.findViewById<Button>(R.id.btnStartCD).performClick()
        val video = launch(CourseVideoActivity::class.java, nextStarted(details)!!).get()
        waitFor("video") { playing(video) == "http://www.courses.example/videos/access-control.mp4" }
    }

    @Test
    fun theRowsVideoIconPlaysTheCourseVideoUntilItsScreenEnds() {
        val open = tapRow(courseList(), 0, R.id.imgVideo)
        val video = launch(CourseVideoNewActivity::class.java, open)
        waitFor("video") { playing(video.get()) == "http://www.courses.example/videos/fire-safety.mp4" }
        // Ending the screen must suspend the video, as the state afterwards shows.
        video.pause().stop().destroy()
        assertEquals(ShadowVideoView.SUSPEND, shadowOf(find(video.get().window.decorView, VideoView::class.java)).currentVideoState)

        // The same Intent is launched again with the server down, to reach the failure toast.
        serverUnreachable()
        launch(CourseVideoNewActivity::class.java, open)
        waitFor("the failure told") { ShadowToast.getTextOfLatestToast() == tryAgain }
    }

    @Test
    fun aFailedCourseListRefreshSaysSoAndStopsTheSpinner() {
        val list = courseList()
        val home = list.context as HomeActivity
        val swipe = home.findViewById<SwipeRefreshLayout>(R.id.swipe_container_eLearning)
        serverUnreachable()
        // The refreshing state is set by hand to look like a pull-to-refresh in progress, and then
        // the fragment's request is called directly.
        swipe.isRefreshing = true
        (home.supportFragmentManager.findFragmentById(R.id.homePageContainer) as E_LearningFragment).callGetCourseListAPICall()
        waitFor("the failure told") { ShadowToast.getTextOfLatestToast() == tryAgain }
        assertFalse(swipe.isRefreshing)
    }

    @Test
    fun slidesOpenThePagerWithTheCourseImagesAndClosingItLeaves() {
        val slides = launch(PPTActivity::class.java, tapRow(courseList(), 0, R.id.imgPPT)).get()
        // The slides come in a dialog holding a ViewPager, so the wait checks the latest dialog
        // rather than the screen.
        waitFor("slides") { latestDialog()?.let { it.isShowing && find(it.window!!.decorView, ViewPager::class.java) != null } == true }
        // 3 is one page for each course image the server gives for row 0.
        assertEquals(3, find(latestDialog()!!.window!!.decorView, ViewPager::class.java)!!.adapter!!.count)
        // The first ImageView found in the dialog is the control tapped to close it.
        find(latestDialog()!!.window!!.decorView, ImageView::class.java)!!.performClick()
        waitFor("slides screen closes") { slides.isFinishing }
    }

    @Test
    fun slidesStillLoadingWhenTheAppIsLeftShowOnReturn() {
        val open = tapRow(courseList(), 0, R.id.imgPPT)
        // ServerSocket(0) binds a free port that accepts connections but never answers, so the
        // slides request made at launch hangs while the screen is paused and stopped.
        ServerSocket(0).use { silent ->
            System.setProperty("obvavik.baseurl", "http://127.0.0.1:${silent.localPort}/")
            val slides = launch(PPTActivity::class.java, open).pause().stop()
            // The real server is restored before restart, and RetrofitApiClient reads the property
            // each time it builds a service, so requests made on return reach it; closing the
            // socket at the end of use ends the hanging call.
            System.setProperty("obvavik.baseurl", server.baseUrl)
            slides.restart().resume()
        }
        waitFor("slides") { latestDialog()?.let { it.isShowing && find(it.window!!.decorView, ViewPager::class.java) != null } == true }
    }

    @Test
    fun aTestAnsweredRightPassesAndIsStored() {
        val result = takeTest(0, listOf("CO2", "Start the evacuation"))
        shows(result.findViewById(R.id.resultImage), R.drawable.ic_pass)
        assertEquals(View.GONE, result.findViewById<View>(R.id.resultTextRedoTheTest).visibility)
        // listedCourse reads the server's raw JSON for the course, so the stored status is seen
        // whether or not the app displays it.
        waitFor("result stored") { listedCourse(31)["course_status"].asString == "1" }
        result.findViewById<Button>(R.id.btnSubmitResultFinal).performClick()
        assertEquals(HomeActivity::class.java.name, nextStarted(result)!!.component!!.className)
    }

    @Test
    fun aQuestionAnsweredAgainReplacesItsAnswerAndTheResultShowsEachOptionOnce() {
        val question = launch(QuestionActivity::class.java, startTest(0)).get()
        // The same question is answered twice without leaving it; the second choice must replace
        // the first.
        answer(question, "Water")
        answer(question, "CO2")
        val second = launch(QuestionActivity::class.java, nextStarted(question)!!).get()
        answer(second, "Start the evacuation")
        val result = launch(CourseResutlActivity::class.java, nextStarted(second)!!).get()
        shows(result.findViewById(R.id.resultImage), R.drawable.ic_pass)

        val answers = result.findViewById<RecyclerView>(R.id.recyclerViewAnswer)
        // The adapter is refreshed and the list laid out on a 4000px-high frame, so row 0 has a
        // view holder to read.
        answers.adapter!!.notifyDataSetChanged()
        answers.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY))
        answers.layout(0, 0, 1080, 4000)
        // 3 children means each of the question's options appears once, with no extra entry for
        // the replaced answer.
        assertEquals(3, answers.findViewHolderForAdapterPosition(0)!!.itemView.findViewById<ViewGroup>(R.id.resultAnswerView).childCount)
    }

    @Test
    fun aResultThatCannotBeStoredSaysSo() {
        // The server goes down only after the last answer, so the questions load but storing the
        // result fails.
        takeTest(1, listOf("Let them in")) { serverUnreachable() }
        waitFor("the failure told") { ShadowToast.getTextOfLatestToast() == tryAgain }
    }

    @Test
    fun aTestAnsweredWrongFailsAndIsStored() {
        val result = takeTest(1, listOf("Let them in"))
        shows(result.findViewById(R.id.resultImage), R.drawable.ic_failed)
        // A failed test is still stored: course 32 must show course_taken 1.
        waitFor("result stored") { listedCourse(32).let { it["course_taken"].asInt == 1 && it["course_status"].asString == "0" } }
        result.findViewById<View>(R.id.resultTextRedoTheTest).performClick()
        assertEquals(HomeActivity::class.java.name, nextStarted(result)!!.component!!.className)
    }

    @Test
    fun nextWithNoAnswerShowsItsMessage() {
        val question = launch(QuestionActivity::class.java, startTest(1)).get()
        // Clears the Intents started earlier, so nextStarted can only see one that this tap
        // starts.
        shadowOf(question).clearNextStartedActivities()
        question.findViewById<Button>(R.id.btnNextQuestion).performClick()
        assertEquals("Select the answer before pressing next button", ShadowToast.getTextOfLatestToast())
        assertEquals(null, nextStarted(question))
    }

    @Test
    fun aPhotoPickedFromTheGalleryIsHandedOnAsAFile() {
        val start = launch(Start_CourseActivity::class.java, tapRow(courseList(), 0, R.id.imgCheckList)).get()
        waitFor("questions") { start.findViewById<Button>(R.id.btnStartTest).isEnabled }
        start.choosePhotoFromGallaryBase()
        val picked = Uri.parse("content://media/external/images/media/7")
        // PNG ignores the quality argument; the bytes form a real 8x8 image for the content
        // resolver to serve.
        val png = ByteArrayOutputStream().also { Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, it) }
        // Registers the bytes under the picked content URI, so the activity's reads of that URI
        // get them.
        shadowOf(start.contentResolver).registerInputStream(picked, ByteArrayInputStream(png.toByteArray()))
        shadowOf(start).receiveResult(shadowOf(start).nextStartedActivityForResult.intent, Activity.RESULT_OK, Intent().setData(picked))
        // profileImageUri must name a file that exists, showing that the picked image was handed
        // on as a file.
        assertTrue(File(Uri.parse(nextStarted(start)!!.getStringExtra("profileImageUri")).path!!).isFile)
    }
}
