/*
 * Plays a list of ringtone tracks one at a time and lets the user favorite a track, save it to a
 * music folder, share it, or set it as the ringtone, alarm or notification tone. The list and the
 * starting track id arrive in the launching intent, and currenttrack indexes into that list for
 * every action. playSong plays the cached file for the current track, or downloads it into the
 * folder from SP.getFilePATH first; mplay then prepares MediaPlayer, and a one-second Handler loop
 * keeps the seekbar and time labels current. Reaching the end of a non-favorites list fetches more
 * tracks over Retrofit. Setting a tone goes through the storage permission, then write-settings
 * access, then the option dialog, then DownloadFileAsync and saveas.
 */
package com.talteren.arijitsinghringtonesong.activity

import android.Manifest
import android.app.Dialog
import android.content.ContentValues
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.media.AudioAttributes
import android.media.AudioManager
import android.media.MediaPlayer
import android.media.RingtoneManager
import android.net.Uri
import android.os.AsyncTask
import android.os.Build
import android.os.Bundle
import android.os.Environment
import android.os.Handler
import android.os.StrictMode
import android.provider.MediaStore
import android.provider.Settings
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.SeekBar
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatSeekBar
import androidx.appcompat.widget.Toolbar
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.talteren.arijitsinghringtonesong.R
import com.talteren.arijitsinghringtonesong.adapter.SetMenuOptionAdapter
import com.talteren.arijitsinghringtonesong.api.APIClient
import com.talteren.arijitsinghringtonesong.api.APIInterface
import com.talteren.arijitsinghringtonesong.model.RingDataVo
import com.talteren.arijitsinghringtonesong.util.RewardCallBack
import com.talteren.arijitsinghringtonesong.util.SP
import com.talteren.arijitsinghringtonesong.util.util
import java.io.BufferedInputStream
import java.io.File
import java.io.FileOutputStream
import java.io.InputStream
import java.net.URL
import java.util.HashMap
import okhttp3.ResponseBody
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * The activity registers itself as the player's completion and buffering listener, as the click
 * listener for the five buttons, and as the seekbar listener, so every user and player event lands
 * in one of its own overrides.
 */
class RingToneActivity : AppCompatActivity(), MediaPlayer.OnCompletionListener
        , MediaPlayer.OnBufferingUpdateListener, View.OnClickListener, SeekBar.OnSeekBarChangeListener {

    private var lblTitle: TextView? = null

    private lateinit var img: ImageView

    private lateinit var back: ImageView
    private lateinit var play: ImageView
    private lateinit var next: ImageView
    private lateinit var ivdownload: ImageView
    private lateinit var ivfavorite: ImageView

    private lateinit var mPass: TextView
    private lateinit var mDuration: TextView
    private lateinit var apiprogressbar: ProgressBar
    // The local file that mplay hands to the player; it is set by playSong when the file is
    // already cached, or by the download callback after the body is written.
    var audiofile: File? = null
    // Created once in onCreate and reused for every track through reset() in mplay; it is released
    // in onDestroy.
    private var mp: MediaPlayer? = null
    var mContext: Context? = null
    // Set when the system write-settings screen is opened, so that onResume can open the tone
    // dialog on return if access was granted; setting() clears it.
    private var isFromSetting = false

    private lateinit var seekbar: AppCompatSeekBar

    private var mHandler: Handler? = null
    private var mRunnable: Runnable? = null
    private var setAsDialog: Dialog? = null
    // Index into arr_songlist of the track being shown; every play, favorite, download and log
    // action reads the entry at this index.
    private var currenttrack = 0
    // Replaced in onCreate by the intent's list, grown by getApiCall, and reloaded from SP when
    // that request fails.
    var arr_songlist: ArrayList<RingDataVo.Datum> = ArrayList<RingDataVo.Datum>()
    // True while download() has a request in flight; prev and next do nothing meanwhile, so
    // currenttrack still names the same track when the response is stored.
    private var isdownloading: Boolean = false


    // True when the list came from favorites; such a list is never extended from the server.
    private var isfav: Boolean = false

    // Loaded from SP in onCreate and set once the server answers with status 202; while it is
    // true, next at the last track makes no request.
    private var limitReached: Boolean = false
    private lateinit var manager: AudioManager
    public override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_ring)

        try {
            mContext = this
            val id = intent.getStringExtra("ringid")

            // The list extra is cast without a check, so a missing or mistyped extra throws, and
            // the catch below skips the rest of the setup.
            arr_songlist = intent.getSerializableExtra("list") as ArrayList<RingDataVo.Datum>
            // Selects the index whose id equals the ringid extra; with duplicate ids the last
            // match wins, and with no match currenttrack stays 0.
            for ((i, value) in arr_songlist.withIndex()) {
                if (id == value.id)
                    currenttrack = i
            }
            // An empty VmPolicy turns off VM-level StrictMode checks for the process, including
            // the one on file Uris like the one the share branch sends.
            StrictMode.setVmPolicy(StrictMode.VmPolicy.Builder().build())
            val toolbar = findViewById<Toolbar>(R.id.toolbar)
            toolbar.title = getString(R.string.app_name)
            setSupportActionBar(toolbar)
            supportActionBar!!.setDisplayHomeAsUpEnabled(true)
            supportActionBar!!.setDisplayShowHomeEnabled(true)
            play = findViewById<ImageView>(R.id.btn_play)
            img = findViewById<AppCompatImageView>(R.id.img)
            next = findViewById<ImageView>(R.id.btn_next)
            back = findViewById<ImageView>(R.id.btn_prev)
            apiprogressbar = findViewById<ProgressBar>(R.id.apiprogressbar)
            mDuration = findViewById<TextView>(R.id.tv_duration)
            mPass = findViewById<TextView>(R.id.tv_pass)
            manager = getSystemService(Context.AUDIO_SERVICE) as AudioManager
            lblTitle = findViewById<TextView>(R.id.lbl_count)
            ivdownload = findViewById<ImageView>(R.id.ivdownload)
            ivfavorite = findViewById<ImageView>(R.id.ivfavorite)
            seekbar = findViewById<AppCompatSeekBar>(R.id.seekbar)


            // Tells onClick whether next may fetch more tracks at the end of the list.
            isfav = intent.getBooleanExtra("isFav", false)

            // The player must exist before setListeners, which registers listeners on it.
            mp = MediaPlayer()
            mHandler = Handler()
            setListeners()


            // AudioAttributes exist from API 21; older devices get the music stream type instead.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                mp!!.setAudioAttributes(
                    AudioAttributes.Builder()
                        .setContentType(AudioAttributes.CONTENT_TYPE_MUSIC)
                        .setUsage(AudioAttributes.USAGE_MEDIA)
                        .build()
                )
            } else {
                mp!!.setAudioStreamType(AudioManager.STREAM_MUSIC)
            }



            // The spinner stays visible until the prepared listener in mplay, or a download
            // callback, hides it.
            apiprogressbar.visibility = View.VISIBLE
            playSong()

            // Read after playSong has started, so a next tap can only use it once this line has
            // run.
            limitReached = SP.get(this)!!.getLimitReached(this)
            util.showBannerAd(this)
        } catch (e: Exception) {
            e.printStackTrace()
        }


    }

    private fun setListeners() {
        mp!!.setOnBufferingUpdateListener(this)
        mp!!.setOnCompletionListener(this)
        play.setOnClickListener(this)
        back.setOnClickListener(this)
        next.setOnClickListener(this)
        ivdownload.setOnClickListener(this)
        ivfavorite.setOnClickListener(this)
        seekbar.setOnSeekBarChangeListener(this)
    }

    // The time passed is total minus remaining, which equals the current position. With a duration
    // of 30000 ms and a position of 12000 ms, remaining is 18000, so the labels read 0:12 and
    // 0:30.
    private fun getAudioStats() {
        try {
            val songTotalDuration = mp!!.getDuration()
            val remainingDuration = mp!!.getDuration() - mp!!.getCurrentPosition()
            mPass.setText("" + millisecondsToTime((songTotalDuration - remainingDuration).toLong()))
            mDuration.setText("" + millisecondsToTime(songTotalDuration.toLong()))
        } catch (ex: Exception) {
            ex.printStackTrace()
        }

    }

    // Integer division drops the sub-second part. For 75500 ms: seconds 75, 75 % 60 = 15, so "15"
    // is kept as is, and minutes 1 give "1:15"; for 5000 ms the text "5" is padded to give "0:05".
    private fun millisecondsToTime(milliseconds: Long): String {
        val seconds = milliseconds / 1000
        val secondsText = (seconds % 60).toString()
        val paddedSeconds = if (secondsText.length >= 2) secondsText.substring(0, 2) else "0" + secondsText
        return (seconds / 60).toString() + ":" + paddedSeconds
    }

    private fun initializeSeekBar() {
        try {
            // The seekbar range is in whole seconds, so a 30500 ms track gives max 30; the
            // runnable and onProgressChanged use the same seconds unit.
            seekbar.setMax(mp!!.getDuration() / 1000)
            // The previous track's ticking ends before this track's starts.
            mRunnable?.let { mHandler!!.removeCallbacks(it) }

            mRunnable = object : Runnable {
                override fun run() {
                    try {
                        if (mp != null) {
                            // get current position
                            val mCurrentPosition = mp!!.getCurrentPosition() / 1000 // in seconds
                            seekbar.setProgress(mCurrentPosition)

                            getAudioStats()
                        }
                    } catch (ex: Exception) {
                        ex.printStackTrace()
                    }

                    // Rescheduled outside the try, so a failing tick does not stop the one-second
                    // loop. Only removeCallbacks for the next track, in onBackPressed or onDestroy
                    // ends it.
                    mHandler!!.postDelayed(this, 1000)
                }
            }
            // The first tick comes one second after start; each run then posts itself again.
            mHandler!!.postDelayed(mRunnable!!, 1000)
        } catch (ex: Exception) {
            ex.printStackTrace()
        }

    }

    // The buffering percent is written straight into the secondary progress, on the same scale as
    // the seconds-based max.
    public override fun onBufferingUpdate(mp: MediaPlayer, percent: Int) {
        seekbar.setSecondaryProgress(percent)
    }

    // Pausing here pairs with onResume, which starts the player again when the activity comes
    // back.
    override fun onPause() {
        super.onPause()
        try {
            if (mp != null) {
                if (mp!!.isPlaying) {
                    mp!!.pause()

                    play.setImageResource(R.drawable.ic_play)
                }
            }
        } catch (e: IllegalStateException) {
            e.printStackTrace()
        }

    }

    // Starts the player whenever it is not playing, so a track the user had paused also starts
    // again when the activity returns; onCompletion calls this method too.
    override fun onResume() {
        super.onResume()
        if (mp != null) {
            if (!mp!!.isPlaying) {
                mp!!.start()
                play.setImageResource(R.drawable.ic_pause)
            }
        }

        // canWrite is checked again because the user may come back from the system screen without
        // granting access, and then no dialog opens.
        if (isFromSetting && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && Settings.System.canWrite(
                mContext
            )
        )
            setting()

        setfavicon()
    }

    // Once a track ends the player is not playing, so calling onResume starts it again from the
    // start, and the track loops; this also refreshes the favorite icon.
    override fun onCompletion(mp: MediaPlayer) {
        try {


            onResume()
        } catch (ex: Exception) {
            ex.printStackTrace()
        }

    }

    override fun onClick(v: View) {
        when (v.getId()) {
            R.id.btn_next -> try {

                //api call
                // if current element is last and not favorite list call api
                if (!limitReached && currenttrack == arr_songlist.size - 1 && !isfav)
                    getApiCall()
                else {
                    // At the last index next only refreshes the icon; the count never passes size
                    // - 1.
                    if (currenttrack < arr_songlist.size - 1) {
                        if (!isdownloading) {
                            currenttrack++
                            playSong()
                        }
                    }
                    setfavicon()
                }
            } catch (ex: Exception) {
                ex.printStackTrace()
            }

            R.id.btn_play -> try {
                if (mp != null) {
                    if (mp!!.isPlaying) {
                        mp!!.pause()

                        play.setImageResource(R.drawable.ic_play)
                    } else {
                        mp!!.start()
                        play.setImageResource(R.drawable.ic_pause)
                    }
                }
                setfavicon()
            } catch (e: IllegalStateException) {
                e.printStackTrace()
            }

            // Mirrors next: it stops at index 0 and is ignored while a download runs.
            R.id.btn_prev -> try {
                if (currenttrack > 0) {
                    if (!isdownloading) {
                        currenttrack--
                        playSong()
                    }
                }
                setfavicon()
            } catch (ex: Exception) {
                ex.printStackTrace()
            }

            // The saving flow starts only from the dialog's watch button, after
            // util.showInterstitialBack calls the RewardCallBack; cancel just closes the dialog.
            R.id.ivdownload -> {
                val dialog = Dialog(this@RingToneActivity)

                dialog.getWindow()!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
                dialog.setContentView(R.layout.ask_download_dilaog)
                dialog.setCancelable(false)
                util.nativeAdLoadDialog(dialog)
                dialog.findViewById<View>(R.id.watch).setOnClickListener {
                    dialog.dismiss()


                    util.showInterstitialBack(
                        this@RingToneActivity,
                        object : RewardCallBack {
                            override fun callback() {
                                this@RingToneActivity.SetAsDownloadTone()
                            }
                        }
                    )
                }



                dialog.findViewById<View>(R.id.cancel).setOnClickListener { dialog.dismiss() }


                dialog.show()
            }

            R.id.ivfavorite ->
                addorremovefavorite()
        }
    }

    // Shows the filled heart when the current track's id is in the saved favorites; the id is read
    // with !!, so a null id throws here.
    private fun setfavicon() {
        val ringId = arr_songlist.get(currenttrack).id!!
        if (isFavorite(ringId) != -1) {
            //fav
            ivfavorite.setImageResource(R.drawable.ic_baseline_favorite_24)
        } else {
            ivfavorite.setImageResource(R.drawable.ic_baseline_favorite_border_24)
        }
    }



    // Requests more tracks for the end of the list; the list size goes into the request map, so
    // the reply can continue after the tracks already held.
    private fun getApiCall() {
        try {


            var call: Call<RingDataVo>? = null
            var apiService: APIInterface? = null
            apiprogressbar.visibility = View.VISIBLE
            val map = HashMap<String, Any>()

            // Keys and values come from App.mInstance native methods; with a null mInstance each
            // one becomes the text "null".
            map.put(App.mInstance?.stringFromJNIeobj3().toString(), App.mInstance?.stringFromJNIeobj11().toString())
            map.put(App.mInstance?.stringFromJNIeobj4().toString(), arr_songlist.size.toString() + "")
            map.put(App.mInstance?.stringFromJNIeobj5().toString(), App.mInstance?.stringFromJNIeobj12().toString())
            val client = APIClient.getClient()
            if (client != null)
                apiService = client.create(APIInterface::class.java)
            if (apiService != null) {
                call = apiService.getSongData(
                    util.AddAppHeader(
                        util.setHeaders(
                            App.mInstance?.stringFromJNIeobj8().toString().trim(),
                            App.mInstance?.stringFromJNIeobj9().toString().trim()
                        )
                    ), App.mInstance?.stringFromJNIeobj2().toString().trim(), map
                )
            }


            if (call != null)
                call.enqueue(object : Callback<RingDataVo> {
                    override fun onResponse(call: Call<RingDataVo>, response: Response<RingDataVo>) {
                        // The spinner is hidden after every response, but an unsuccessful response
                        // or an empty body leaves the list and the limit as they were.
                        if (response.isSuccessful && response.body() != null) {


                            // Status 202 is stored as the limit, both here and through SP, so
                            // later taps at the end of the list stop asking.
                            if (response.body()!!.statuscode == 202) {
                                limitReached = true
                                SP.get(this@RingToneActivity)!!.savelimitReached(this@RingToneActivity, limitReached)
                                Toast.makeText(this@RingToneActivity, "No more songs", Toast.LENGTH_SHORT).show()
                            } else {


                                val ring_data = response.body()!!.data

                                if (ring_data != null) {
                                    // New tracks go to the end, and the whole list is saved with
                                    // SP before next is clicked, so the click sees the new size.
                                    arr_songlist.addAll(ring_data)

                                    SP.get(this@RingToneActivity)!!.saveRings(this@RingToneActivity, arr_songlist)
                                    next.performClick()
                                }

                                SP.get(this@RingToneActivity)!!.saveApiCallDate(this@RingToneActivity, util.getcurrentDate())

                            }
                        }
                        apiprogressbar.visibility = View.GONE
                    }

                    // On failure the in-memory list is replaced by the copy last saved with SP.
                    override fun onFailure(call: Call<RingDataVo>, t: Throwable) {
                        call.cancel()

                        apiprogressbar.visibility = View.GONE
                        arr_songlist = SP.get(this@RingToneActivity)!!.getRings(this@RingToneActivity)
                    }
                })
        } catch (ex: Exception) {
            ex.printStackTrace()
        }

    }

    // Toggles the current track. isFavorite gives the stored index, and removeFavorite receives
    // that index along with the track.
    private fun addorremovefavorite() {
        try {
            val ringId = arr_songlist.get(currenttrack).id!!
            val favoriteIndex = isFavorite(ringId)
            if (favoriteIndex == -1) {
                SP.get(this)!!.addFavorite(mContext!!, arr_songlist.get(currenttrack))
                ivfavorite.setImageResource(R.drawable.ic_baseline_favorite_24)
            } else {
                SP.get(this)!!.removeFavorite(mContext!!, arr_songlist.get(currenttrack), favoriteIndex)
                ivfavorite.setImageResource(R.drawable.ic_baseline_favorite_border_24)
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }

    }

    // Returns the first index in the saved favorites whose id equals ringid, or -1 when none
    // match, when the list is null or empty, or when reading it throws.
    private fun isFavorite(ringid: String): Int {
        try {

            val arr_fav_list = SP.get(mContext!!)!!.getFavorites(mContext!!)
            if (arr_fav_list != null && arr_fav_list.size > 0) {
                var i = 0
                val n = arr_fav_list.size - 1
                while (i <= n) {
                    if (arr_fav_list.get(i).id != null) {
                        if (arr_fav_list.get(i).id == ringid) return i
                    }
                    i++
                }
            }
        } catch (ex: Exception) {
            ex.printStackTrace()
        }

        return -1
    }

    // Only drags by the user seek the player; the runnable's own setProgress calls pass fromUser
    // false, so playback does not feed back into seekTo.
    override fun onProgressChanged(seekBar: SeekBar, progress: Int, fromUser: Boolean) {
        if (mp != null && fromUser)
            mp!!.seekTo(progress * 1000)
    }

    override fun onStartTrackingTouch(seekBar: SeekBar) {}

    override fun onStopTrackingTouch(seekBar: SeekBar) {}

    // Only WRITE_EXTERNAL_STORAGE is checked; the callers handle write-settings access on their
    // own.
    private fun checkPermission(): Boolean {
        val result = ContextCompat.checkSelfPermission(mContext!!, Manifest.permission.WRITE_EXTERNAL_STORAGE)
        return result == PackageManager.PERMISSION_GRANTED
    }

    // Two request codes arrive here: PERMISSION_REQUEST_CODE from the settings menu item and
    // DOWNLOAD_TONE from SetAsDownloadTone.
    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)

        when (requestCode) {
            // Setting a default tone also needs write-settings access from API 23, so the tone
            // dialog opens only once canWrite is true.
            PERMISSION_REQUEST_CODE ->

                if (grantResults.size > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        if (Settings.System.canWrite(mContext))
                            setting()
                        else {
                            // The return from this screen is handled in onResume through
                            // isFromSetting.
                            val intent = Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS)
                                .setData(Uri.parse("package:" + packageName)).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                            startActivityForResult(intent, SETTING_DIALOG)
                            isFromSetting = true
                        }
                    } else
                        setting()
                }
            // A denied permission, or an empty result array, does nothing for either request code.
            DOWNLOAD_TONE ->

                if (grantResults.size > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    DownloadFileAsync(DOWNLOAD_TONE).execute()
                }
        }
    }

    // Does nothing when currenttrack is beyond the list, and offline it shows the network dialog
    // rather than trying a cached file.
    private fun playSong() {
        try {
            if (util.isConnected(this@RingToneActivity)) {

                if (arr_songlist.size > currenttrack) {
                    audiofile = null
                    val filePATH = SP.getFilePATH(this@RingToneActivity)
                    // The cached file is named only by the track id, inside the folder from
                    // SP.getFilePATH; listFiles is null when that folder is missing or unreadable.
                    if (File(filePATH).listFiles() != null)
                        audiofile = fileInFolder(filePATH, "" + arr_songlist.get(currenttrack).id)

                    // A cached file plays at once; otherwise download() fetches it and calls mplay
                    // when the write succeeds.
                    if (audiofile != null && audiofile!!.exists())
                        mplay()
                    else
                        download()
                }
            } else {
                util.showNetworkDialog(this@RingToneActivity)
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    // Updates the artwork, the title and the pause icon before preparing, so the screen shows the
    // new track even while preparing.
    private fun mplay() {
        apiprogressbar.visibility = View.VISIBLE
        try {

            if (arr_songlist.get(currenttrack).imageurl != null && !arr_songlist.get(currenttrack).imageurl!!.isEmpty()) {
                Glide.with(this).load(arr_songlist.get(currenttrack).imageurl).into(img)
            }

            play.setImageResource(R.drawable.ic_pause)
            lblTitle!!.text = "" + arr_songlist.get(currenttrack).name + ""
            seekbar.setProgress(0)
            // reset() returns the shared player to idle, which setDataSource needs after a
            // previous track was loaded.
            mp!!.reset()
            mp!!.setDataSource(audiofile!!.path)
            mp!!.prepare()
            // Starting the player, beginning the seekbar loop and hiding the spinner are left to
            // this listener, which is registered after prepare().
            mp!!.setOnPreparedListener(object : MediaPlayer.OnPreparedListener {
                override fun onPrepared(player: MediaPlayer) {

                    player.start()
                    initializeSeekBar()
                    getAudioStats()
                    apiprogressbar.visibility = View.GONE
                }
            })
        } catch (ex: Exception) {
            ex.printStackTrace()
        }
    }

    private fun checkInternet() {
        if (!util.isConnected(this)) Toast.makeText(this, "No internet connection", Toast.LENGTH_SHORT).show()
    }

    // Builds folder/name and returns it only when its canonical path is inside folder. For folder
    // /data/tones and name 12 the result is /data/tones/12; a name of ../a resolves to /data/a and
    // gives null.
    private fun fileInFolder(folder: String, name: String): File? {
        val base = File(folder + File.separator).canonicalPath
        val prefix = if (base.endsWith(File.separator)) base else base + File.separator
        val file = File(folder + File.separator + name)
        return if (file.canonicalPath.startsWith(prefix)) file else null
    }

    // Registers sFile in MediaStore and makes it the default tone for the chosen type; the share
    // and download types never reach this method.
    fun saveas(type: Int, sFile: File?) {
        try {
            checkInternet()


            val values = ContentValues()
            // The row points at the file by its absolute path in the DATA column; the same path is
            // used for the delete below.
            values.put(MediaStore.MediaColumns.DATA, sFile!!.absolutePath)
            values.put(MediaStore.MediaColumns.TITLE, getString(R.string.app_name))
            values.put(MediaStore.MediaColumns.MIME_TYPE, "audio/mpeg")
            if (Build.VERSION.SDK_INT >= 30)
                values.put(MediaStore.Audio.Media.ARTIST, getString(R.string.app_name))
            if (Build.VERSION.SDK_INT >= 29)
                values.put(MediaStore.Audio.AudioColumns.DURATION, arr_songlist.get(currenttrack).duration)
            // Marked as not music, so it is listed as a tone and not as a song.
            values.put(MediaStore.Audio.AudioColumns.IS_MUSIC, false)

            val uri = MediaStore.Audio.Media.getContentUriForPath(sFile.absolutePath)
            val contentResolver = this.contentResolver
            // Any existing row for this path is deleted first, so setting the same file twice does
            // not leave two entries.
            contentResolver.delete(
                uri!!,
                MediaStore.MediaColumns.DATA + "=?",
                arrayOf(sFile.absolutePath)
            )


            // Each branch adds its own flag, inserts the row, and passes the new Uri to
            // RingtoneManager for the matching default.
            when (type) {
                RING_TONE -> {
                    values.put(MediaStore.Audio.AudioColumns.IS_RINGTONE, true)
                    val newUri = contentResolver.insert(uri, values)
                    RingtoneManager.setActualDefaultRingtoneUri(
                        this@RingToneActivity,
                        RingtoneManager.TYPE_RINGTONE, newUri
                    )


                    setlog("set rintone")
                    util.showInterstitial(this)

                    Toast.makeText(this@RingToneActivity, "Ringtone set successfully", Toast.LENGTH_LONG).show()
                }
                ALARM_TONE -> {
                    values.put(MediaStore.Audio.AudioColumns.IS_ALARM, true)
                    val newUri = contentResolver.insert(uri, values)
                    RingtoneManager.setActualDefaultRingtoneUri(
                        this@RingToneActivity,
                        RingtoneManager.TYPE_ALARM, newUri
                    )

                    Toast.makeText(this@RingToneActivity, "Alarm tone set successfully", Toast.LENGTH_LONG).show()

                    setlog("set Alarm")
                    util.showInterstitial(this)
                }
                NOTIFICATION_TONE -> {
                    values.put(MediaStore.Audio.AudioColumns.IS_NOTIFICATION, true)
                    val newUri = contentResolver.insert(uri, values)
                    RingtoneManager.setActualDefaultRingtoneUri(
                        this@RingToneActivity,
                        RingtoneManager.TYPE_NOTIFICATION, newUri
                    )
                    Toast.makeText(this@RingToneActivity, "Notification tone set successfully", Toast.LENGTH_LONG).show()

                    util.showInterstitial(this)
                    setlog("set notification")
                }
            }
        } catch (ex: Exception) {
            ex.printStackTrace()
        }

    }

    /**
     * Download the Set As Tone
     */
    fun SetAsDownloadTone() {
        // The permission is requested only on API 23 and later; below that DownloadFileAsync
        // starts at once.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {

            // check & request permissions
            if (checkPermission())
                DownloadFileAsync(DOWNLOAD_TONE).execute()
            else
                ActivityCompat.requestPermissions(
                    this,
                    arrayOf(Manifest.permission.WRITE_EXTERNAL_STORAGE), DOWNLOAD_TONE
                )
        } else
            DownloadFileAsync(DOWNLOAD_TONE).execute()
    }

    /**
     * Dialog to Choose Tone
     */
    private fun setting() {
        try {
            // Cleared first, so a later onResume does not open the dialog a second time.
            isFromSetting = false
            setAsDialog = Dialog(this)
            setAsDialog!!.setContentView(R.layout.setas_dialog)
            if (setAsDialog != null) {
                val win = setAsDialog!!.window
                win?.setBackgroundDrawableResource(android.R.color.transparent)
            }

            setAsDialog!!.findViewById<View>(R.id.ll)



            val recyclerView = setAsDialog!!.findViewById<RecyclerView>(R.id.recyclerview)
            recyclerView?.layoutManager = GridLayoutManager(this@RingToneActivity, 2)

            // The four icons are added in the same order as the menu names, and onOptionItemclick
            // relies on that order to map positions 0 to 3.
            val menuNames = resources.getStringArray(R.array.set_menu_name).toList()
            val list: ArrayList<String> = ArrayList(menuNames)
            val icons = ArrayList<Int>()
            icons.add(R.drawable.setringtone)
            icons.add(R.drawable.alarm)
            icons.add(R.drawable.ic_bell)
            icons.add(R.drawable.sharen)
            val menuItemAdapter = SetMenuOptionAdapter(mContext, list, icons)
            recyclerView?.adapter = menuItemAdapter

            setAsDialog!!.show()

            util.nativeAdLoadDialog(setAsDialog!!)
        } catch (ex: Exception) {
            ex.printStackTrace()
        }

    }

    /**
     * item click to set as tone
     *
     * @param position index of the chosen menu entry
     */
    fun onOptionItemclick(position: Int) {
        // Positions 0 to 3 become the ringtone, alarm, notification and share types; any other
        // position returns without starting a task.
        var type = 0

        when (position) {
            0 -> type = RING_TONE

            1 -> type = ALARM_TONE

            2 -> type = NOTIFICATION_TONE

            3 -> type = SHARE_TONE

            else -> return
        }

        try {

            // The task reads currenttrack when it runs in the background, so it works on the track
            // shown at that time.
            DownloadFileAsync(type).execute()
            setAsDialog?.dismiss()
        } catch (ex: Exception) {
            ex.printStackTrace()
        }

    }

    // The player is stopped only when system audio is active and this player is playing, and the
    // ticking runnable is removed in both cases.
    public override fun onBackPressed() {
        super.onBackPressed()

        if (manager.isMusicActive()) {
            if (mp!!.isPlaying()) {
                mp!!.stop()
            }
        }

        if (mHandler != null && mRunnable != null) {
            mHandler!!.removeCallbacks(mRunnable!!)
        }
    }

    // The runnable is removed as well, so no tick runs against the released player once this has
    // finished.
    override fun onDestroy() {
        super.onDestroy()

        mp!!.release()

        if (mHandler != null && mRunnable != null) {
            mHandler!!.removeCallbacks(mRunnable!!)
        }
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        val inflater = menuInflater
        inflater.inflate(R.menu.optionsmenu, menu)
        return true
    }

    // The settings item requests storage permission first, then write-settings access, and only
    // then opens the tone dialog, as onRequestPermissionsResult does.
    override fun onOptionsItemSelected(item: MenuItem): Boolean {

        val id = item.itemId

        if (id == R.id.action_settings) {

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {

                // check & request permissions
                if (checkPermission()) {
                    if (Settings.System.canWrite(mContext))
                        setting()
                    else {
                        val intent = Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS)
                            .setData(
                                Uri.parse("package:" + packageName)
                            ).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                        startActivityForResult(intent, SETTING_DIALOG)
                        isFromSetting = true
                    }
                } else
                    ActivityCompat.requestPermissions(
                        this,
                        arrayOf(Manifest.permission.WRITE_EXTERNAL_STORAGE),
                        PERMISSION_REQUEST_CODE
                    )
            } else {
                setting()
            }

        }
        return super.onOptionsItemSelected(item)
    }

    // The event is logged only when the current id is not null; toInt() throws on an id that is
    // not a number.
    private fun setlog(event: String) {
        val ringId = arr_songlist.get(currenttrack).id
        if (ringId != null) {
            // The id is sent as an Int along with the track name and the event text.
            util.logevent(ringId.toInt(), arr_songlist.get(currenttrack).name.toString(), event)
        }
    }

    /**
     * Downloads the current track into the app's file folder and plays it.
     */
    private fun download() {
        // Fetches the current track's ringurl through Retrofit and writes the body to a file named
        // by the track id, so the next playSong for this track finds it cached.
        try {

            apiprogressbar.visibility = View.VISIBLE
            isdownloading = true
            val client = APIClient.getClient()
            // The !! on the client throws when APIClient gives null; the catch below then clears
            // isdownloading and hides the spinner.
            val call: Call<ResponseBody>? = client!!.create<APIInterface>(APIInterface::class.java).filedownload(arr_songlist.get(currenttrack).ringurl)


            if (call != null)
                call.enqueue(object : Callback<ResponseBody> {
                    override fun onResponse(call: Call<ResponseBody>, response: Response<ResponseBody>) {

                        apiprogressbar.visibility = View.GONE
                        // The flag is cleared before the body is written, and currenttrack is read
                        // again here, which is safe because prev and next ignored taps while the
                        // flag was set.
                        isdownloading = false
                        try {
                            val trackFile = fileInFolder(
                                SP.getFilePATH(this@RingToneActivity), "" + arr_songlist.get(currenttrack).id
                            )
                            if (trackFile != null && response.body() != null)
                                // mplay runs only after a complete write; on failure
                                // writeResponseBodyToDisk has already deleted the file.
                                if (writeResponseBodyToDisk(response.body()!!, trackFile)) {
                                    audiofile = trackFile
                                    mplay()
                                }
                        } catch (ex: Exception) {
                            ex.printStackTrace()
                        }

                    }

                    override fun onFailure(call: Call<ResponseBody>, t: Throwable) {
                        call.cancel()
                        isdownloading = false
                        apiprogressbar.visibility = View.GONE
                    }
                })
        } catch (ex: Exception) {
            ex.printStackTrace()
            isdownloading = false
            apiprogressbar.visibility = View.GONE
        }

    }

    // Copies the body in 4096-byte chunks. It returns false on any exception, and then the track
    // is not played and the partly written file is deleted, so playSong downloads it again.
    private fun writeResponseBodyToDisk(body: ResponseBody, trackFile: File): Boolean {
        var inputStream: InputStream? = null
        var outputStream: FileOutputStream? = null
        try {

            val buffer = ByteArray(4096)

            inputStream = body.byteStream()
            outputStream = FileOutputStream(trackFile)

            while (true) {
                val read = inputStream.read(buffer)


                if (read == -1) {
                    break
                }


                outputStream.write(buffer, 0, read)
            }

            outputStream.flush()

            inputStream.close()
            outputStream.close()

            return true
        } catch (e: Exception) {
            e.printStackTrace()
            inputStream?.close()
            outputStream?.close()
            trackFile.delete()
            return false
        }

    }

    // Downloads the current track's ringurl on a background thread, reports percent progress to a
    // dialog, and on the main thread then saves, shares, or sets the file according to type.
    inner class DownloadFileAsync(private val type: Int) : AsyncTask<String, String, String>() {

        private var title: TextView? = null
        private var dialog: Dialog? = null
        private var saveFile: File? = null
        /**
         * The dialog cannot be cancelled, so it stays open until onPostExecute closes it; the
         * progress text stays hidden until the first update.
         */
        override fun onPreExecute() {
            super.onPreExecute()



            dialog = Dialog(this@RingToneActivity)
            dialog!!.getWindow()!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
            dialog!!.setContentView(R.layout.save_ringtone_dialog)

            title = dialog!!.findViewById(R.id.title)
            title!!.visibility = View.GONE
            dialog!!.setCancelable(false)


            dialog!!.show()
        }

        /**
         * values[0] is the percent text from publishProgress, for example "50" shown as "50 %".
         */
        override fun onProgressUpdate(vararg values: String) {
            title!!.text = values[0] + " %"
            title!!.visibility = View.VISIBLE
        }

        /**
         * Returns the saved file's path, or null on any failure, including a name that
         * fileInFolder rejects.
         */
        override fun doInBackground(vararg aurl: String): String? {
            var count = 0
            var file_url: String
            var input: BufferedInputStream? = null
            var output: FileOutputStream? = null
            try {

                // The URL is taken from the list entry directly; the aurl arguments are not read.
                file_url = arr_songlist.get(currenttrack).ringurl!!

                val url = URL(file_url)
                val connection = url.openConnection()
                // This connection is used only for the content length; the data is read through a
                // second stream from url.openStream.
                connection.connect()
                // getting file length
                val lengthOfFile = connection.contentLength


                // input stream to read file - with 8k buffer
                input = BufferedInputStream(url.openStream(), 8192)


                // Output stream to write file
                var fPath = ""
                // Downloads are named after the track, so a file that already exists is not
                // written again but its path is still returned.
                if (type == DOWNLOAD_TONE) {
                    fPath =
                        util.downloadMusicPath(this@RingToneActivity)
                    val directory = File(fPath)
                    directory.mkdirs()
                    // The track name is used as the file name, and fileInFolder rejects a name
                    // that resolves outside the download folder.
                    val target = fileInFolder(directory.path, "" + arr_songlist.get(currenttrack).name + ".mp3")
                    if (target == null) {
                        input.close()
                        return null
                    }
                    fPath = target.path

                } else {
                    // Tones to share or set go to the app's external Downloads folder under a
                    // millisecond timestamp name, so each run gets a new file.
                    val root = getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS)
                    root!!.mkdirs()
                    val fname = "" + System.currentTimeMillis()
                    fPath = root.path + File.separator + fname + ".mp3"
                }


                saveFile = File(fPath)
                // Writing happens only when the file is missing; output stays null otherwise, and
                // the catch below then deletes nothing.
                if (!saveFile!!.exists()) {
                    output = FileOutputStream(saveFile!!)

                    val data = ByteArray(1024)

                    var total: Long = 0

                    while (true) {
                        count = input.read(data)


                        if (count == -1) {
                            break
                        }


                        total += count.toLong()


                        // writing data to file
                        output.write(data, 0, count)


                        if (lengthOfFile > 0) {
                            // The percent is computed from the byte count: 512000 of 1024000 bytes
                            // gives 50. When the server sends no length, contentLength is -1, no
                            // progress is published, and the title stays hidden.
                            val progress = (total * 100 / lengthOfFile).toInt()


                            publishProgress("" + progress)
                        }
                    }
                    // flushing output
                    output.flush()
                    output.close()
                }
                // closing streams
                input.close()
                return fPath
            } catch (e: Exception) {
                e.printStackTrace()
                // A file this run began is partial, so it is dropped rather than kept or set.
                input?.close()
                output?.close()
                if (output != null) saveFile?.delete()
            }

            return null
        }

        /**
         * After completing background task
         */
        override fun onPostExecute(savedPath: String?) {


            try {
                dialog!!.dismiss()

                // Runs on the main thread after doInBackground, which gives null when the download
                // failed. Otherwise which branch runs depends only on type.
                if (savedPath == null) {
                    // The null case comes first, so saveFile is set in each later branch.
                    Toast.makeText(this@RingToneActivity, "Download failed", Toast.LENGTH_SHORT).show()
                } else if (type == DOWNLOAD_TONE) {
                    // The toast shows the folder from util.downloadMusicPath, not the full file
                    // path.
                    Toast.makeText(
                        this@RingToneActivity, "Download successfully at :" + util.downloadMusicPath(
                            this@RingToneActivity
                        ), Toast.LENGTH_LONG
                    )
                        .show()
                    setlog("Download")
                } else if (type == SHARE_TONE) {
                    val share = Intent(Intent.ACTION_SEND).setType("audio/*")

                    share.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(saveFile))
                    startActivity(Intent.createChooser(share, "Share ringtone via:"))
                    setlog("Share")
                } else
                    saveas(type, saveFile)
            } catch (ex: Exception) {
                ex.printStackTrace()
            }

        }
    }

    // RING_TONE to DOWNLOAD_TONE are the type codes for DownloadFileAsync and saveas.
    // DOWNLOAD_TONE and PERMISSION_REQUEST_CODE also serve as permission request codes, and
    // SETTING_DIALOG is the request code for the write-settings screen.
    companion object {
        private val PERMISSION_REQUEST_CODE = 1
        private val SETTING_DIALOG = 25
        private val RING_TONE = 1
        private val ALARM_TONE = 2
        private val NOTIFICATION_TONE = 3
        private val SHARE_TONE = 4
        private val DOWNLOAD_TONE = 5
    }


}
