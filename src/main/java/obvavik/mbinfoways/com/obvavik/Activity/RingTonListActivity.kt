/*
 * Shows a fixed list of 17 tones, lets the user preview one by tapping it, and sends the chosen
 * tone to the server while saving it locally. onCreate builds the list and marks the row whose
 * name matches the "RingTon" value saved in the "USER_DATA" preferences. Tapping a row stores it
 * in selecctedRingTonModel, clears every other row's status, plays the sound through playRingTon
 * and redraws the list. The button only acts once a row has been tapped: it starts
 * tonesettingsAPICall and writes the name back to preferences. onStop cancels any request still in
 * flight through the shared disposable.
 */
package obvavik.mbinfoways.com.obvavik.Activity

import android.content.Context
import android.media.MediaPlayer
import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.util.Log
import android.view.MenuItem
import android.widget.Button
import android.widget.Toast

import com.norvazo.obvavik.R
import com.norvazo.obvavik.Adapter.RecyclerAdapterRington
import com.norvazo.obvavik.Model.RingTonModel
import com.norvazo.obvavik.Model.TonesettingsRequest
import com.norvazo.obvavik.api.ApiInterface
import com.norvazo.obvavik.api.RetrofitApiClient
import com.norvazo.obvavik.api.dismissLoader
import com.norvazo.obvavik.api.showLoader

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers

class RingTonListActivity : BaseActivity() {

    /**
     * Nullable but assigned in onCreate before any use, so the later !! accesses hold once the
     * layout is set.
     */
    private var recyclerViewRingTon: RecyclerView? = null
    private lateinit var linearLayoutManager: LinearLayoutManager
    /**
     * The preview player currently playing, if any; playRingTon releases it before creating the
     * next one so only one preview sounds at a time.
     */
    private var mediaPlayer: MediaPlayer? = null

    /**
     * Subscription of the most recent tone-settings request; each call overwrites it, and onStop
     * disposes it.
     */
    private var disposable: Disposable? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_ring_ton_list)

        // Throws if the activity's theme provides no action bar.
        supportActionBar!!.setDisplayHomeAsUpEnabled(true)
        supportActionBar?.title = "Rington List"

        recyclerViewRingTon = findViewById(R.id.ringtonlist);
        linearLayoutManager = LinearLayoutManager(this)
        recyclerViewRingTon!!.layoutManager = linearLayoutManager

        val list = ArrayList<RingTonModel>()
        list.add(RingTonModel("Carmel", "sotone1.mp3", "0"))
        list.add(RingTonModel("Chase", "sotone2.mp3", "0"))
        list.add(RingTonModel("Trent", "sotone3.mp3", "0"))
        list.add(RingTonModel("Tamil", "sotone4.mp3", "0"))
        list.add(RingTonModel("Lana", "sotone5.mp3", "0"))
        list.add(RingTonModel("Khloe", "sotone6.mp3", "0"))
        list.add(RingTonModel("Gops", "sotone7.mp3", "0"))
        list.add(RingTonModel("Nokia", "sotone8.mp3", "0"))
        list.add(RingTonModel("Kalyan", "sotone9.mp3", "0"))
        list.add(RingTonModel("Blair", "sotone10.mp3", "0"))
        list.add(RingTonModel("Wilton", "sotone11.mp3", "0"))
        list.add(RingTonModel("Karis", "sotone12.mp3", "0"))
        list.add(RingTonModel("Lana", "sotone13.mp3", "0"))
        list.add(RingTonModel("Lanka", "sotone14.mp3", "0"))
        list.add(RingTonModel("Vance", "sotone15.mp3", "0"))
        list.add(RingTonModel("Silent", "sotone16.mp3", "0"))
        list.add(RingTonModel("Vibrate", "sotone17.mp3", "0"))

        val sharedPref = getSharedPreferences("USER_DATA", Context.MODE_PRIVATE)
        val Ringtone = sharedPref.getString("RingTon", "sotone1").toString();

        // Mark the previously saved ring tone as selected
        for (index in 1..list.size) {
            // The range 1..size is shifted by one to reach indices 0..size-1; on an empty list the
            // range is empty and nothing runs. Rows whose name differs keep their "0" status.
            val model = list[index - 1];
            if (model.name == Ringtone) {
                model.selectedStatus = "1"
            }
            list[index - 1] = model
        }


        val adapter = RecyclerAdapterRington(list, { tappedModel ->
            selecctedRingTonModel = tappedModel
            tappedModel.selectedStatus = "1"

            // Position of the tapped object, used below so the tapped row keeps its "1" while all
            // others are reset.
            val index = list.indexOf(tappedModel);

            // Example: tapping the third row gives index 2, so at ind 3 the tapped model is kept
            // and the other 16 rows get "0", leaving only the tapped row marked.
            for (ind in 1..list.size) {
                if (ind - 1 == index) {
                    list[ind - 1] = tappedModel
                } else {
                    val modelSelected = list[ind - 1];
                    modelSelected.selectedStatus = "0";
                    list[ind - 1] = modelSelected;
                }
                Log.i("Status", (ind -1).toString() + "====" + list[ind - 1].title + "==" + list[ind -1].selectedStatus);
            }
            // selecctedRingTonModel was assigned at the top of this callback, so the !! cannot
            // fail here.
            playRingTon(selecctedRingTonModel!!.name);
            // A full refresh is needed because the status of every row may have changed, not just
            // the tapped one.
            recyclerViewRingTon!!.adapter!!.notifyDataSetChanged();
        })

        recyclerViewRingTon!!.adapter = adapter

        val btnSetRingTon = findViewById<Button>(R.id.btnSetRingTon)

        btnSetRingTon.setOnClickListener {
            // Stays null until a row is tapped, so the row marked from preferences at startup does
            // not count as a selection and the toast is shown.
            if (selecctedRingTonModel != null) {

                // The request runs asynchronously, so the name is saved below at once, whatever
                // the server later answers.
                tonesettingsAPICall(selecctedRingTonModel!!.name)
                var sharedPref = getSharedPreferences("USER_DATA", Context.MODE_PRIVATE)
                val editor = sharedPref.edit()
                editor.putString("RingTon", selecctedRingTonModel!!.name)
                // commit writes synchronously on the main thread, unlike apply.
                editor.commit()

            } else {
                Toast.makeText(this, "Please Select Ring Tone First", Toast.LENGTH_LONG).show()
            }
        }


    }

    private var mp: MediaPlayer? = null

    /**
     * Set only by the row-tap callback; read by the button handler.
     */
    private var selecctedRingTonModel: RingTonModel? = null

    /**
     * Maps a tone file name to its raw resource and plays it. Any name not in the list, for
     * example an empty string, falls back to sotone1. MediaPlayer.create returns null when it
     * cannot prepare the resource, hence the safe-call start.
     */
    fun playRingTon(ringTon: String) {
        if (mediaPlayer != null) {
            mediaPlayer!!.release()
        }
        if (ringTon == "sotone1.mp3") {
            mediaPlayer = MediaPlayer.create(this, R.raw.sotone1)
            mediaPlayer?.start()
        } else if (ringTon == "sotone2.mp3") {
            mediaPlayer = MediaPlayer.create(this, R.raw.sotone2)
            mediaPlayer?.start()
        } else if (ringTon == "sotone3.mp3") {
            mediaPlayer = MediaPlayer.create(this, R.raw.sotone3)
            mediaPlayer?.start()
        } else if (ringTon == "sotone4.mp3") {
            mediaPlayer = MediaPlayer.create(this, R.raw.sotone4)
            mediaPlayer?.start()
        } else if (ringTon == "sotone5.mp3") {
            mediaPlayer = MediaPlayer.create(this, R.raw.sotone5)
            mediaPlayer?.start()
        } else if (ringTon == "sotone6.mp3") {
            mediaPlayer = MediaPlayer.create(this, R.raw.sotone6)
            mediaPlayer?.start()
        } else if (ringTon == "sotone7.mp3") {
            mediaPlayer = MediaPlayer.create(this, R.raw.sotone7)
            mediaPlayer?.start()
        } else if (ringTon == "sotone8.mp3") {
            mediaPlayer = MediaPlayer.create(this, R.raw.sotone8)
            mediaPlayer?.start()
        } else if (ringTon == "sotone9.mp3") {
            mediaPlayer = MediaPlayer.create(this, R.raw.sotone9)
            mediaPlayer?.start()
        } else if (ringTon == "sotone10.mp3") {
            mediaPlayer = MediaPlayer.create(this, R.raw.sotone10)
            mediaPlayer?.start()
        } else if (ringTon == "sotone11.mp3") {
            mediaPlayer = MediaPlayer.create(this, R.raw.sotone11)
            mediaPlayer?.start()
        } else if (ringTon == "sotone12.mp3") {
            mediaPlayer = MediaPlayer.create(this, R.raw.sotone12)
            mediaPlayer?.start()
        } else if (ringTon == "sotone13.mp3") {
            mediaPlayer = MediaPlayer.create(this, R.raw.sotone13)
            mediaPlayer?.start()
        } else if (ringTon == "sotone14.mp3") {
            mediaPlayer = MediaPlayer.create(this, R.raw.sotone14)
            mediaPlayer?.start()
        } else if (ringTon == "sotone15.mp3") {
            mediaPlayer = MediaPlayer.create(this, R.raw.sotone15)
            mediaPlayer?.start()
        } else if (ringTon == "sotone16.mp3") {
            mediaPlayer = MediaPlayer.create(this, R.raw.sotone16)
            mediaPlayer?.start()
        }
        else if (ringTon == "sotone17.mp3") {
            mediaPlayer = MediaPlayer.create(this, R.raw.sotone17)
            mediaPlayer?.start()
        } else {
            mediaPlayer = MediaPlayer.create(this, R.raw.sotone1)
            mediaPlayer?.start()
        }
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            // The toolbar's up arrow closes this screen.
            android.R.id.home -> {
                finish()
                return true
            }
            else -> return super.onOptionsItemSelected(item)
        }
    }

    /**
     * When the network check fails, shows the check's dialog, whose button dismisses it and calls
     * this method again, so retries repeat for as long as the user keeps pressing. Otherwise sends
     * the tone with the stored SO_ID (default 0) and SECRETKEY.
     */
    fun tonesettingsAPICall(toneplay: String) {
        val returnPopUp = VERIFYAVAILABLENETWORK()
        if (!returnPopUp.statusOfNetWork) {
            returnPopUp.button.setOnClickListener {
                returnPopUp.alertDialog.dismiss()
                tonesettingsAPICall(toneplay)
            }
            returnPopUp.alertDialog.show()
        } else {

            showLoader(this)

            val sharedPref = getSharedPreferences("USER_DATA", Context.MODE_PRIVATE)

            // The network call subscribes on the IO scheduler and delivers results on the main
            // thread, so the UI calls in both callbacks are made on the UI thread.
            disposable = RetrofitApiClient.createService(ApiInterface::class.java)
                    .callTonesettings(TonesettingsRequest(sharedPref.getInt("SO_ID", 0).toString(), sharedPref.getString("SECRETKEY", "").toString(), toneplay))
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribeOn(Schedulers.io())
                    .subscribe({ response ->
                        dismissLoader(this)
                        val toneResponse = response.body()
                        // Only a non-null body with Status 1 counts as success. Any other case
                        // shows the message, and a null body yields the text "null" through the
                        // safe call.
                        if (toneResponse != null && toneResponse.Status == 1) {
                            toneResponse.data
                            openMessageOnlyWithFinish(toneResponse.message.toString())

                        } else {
                            openMessageOnly(toneResponse?.message.toString())
                        }

                    }, { error ->
                        dismissLoader(this)
                    })

        }

    }

    /**
     * Disposing here stops the response callbacks from running after the activity leaves the
     * screen, and the loader is dismissed in case the request never finished.
     */
    override fun onStop() {
        super.onStop()
        if (disposable != null) disposable!!.dispose()
        dismissLoader(this)
        System.gc()

    }
}
