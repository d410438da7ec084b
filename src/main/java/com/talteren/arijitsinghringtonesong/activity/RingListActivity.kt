/*
 * Shows a list of ringtone songs, either saved favorites or songs fetched from an API and cached
 * per day, paging in four songs at a time with a native ad after each full page. onResume picks
 * the source list through generateArr and passes it to setAdapterData. That call resets paging and
 * ad state and has loadData show the first page. Each page's ad result, handled in
 * insertAdsInMenuItems, sets ischeckloaded, and only then can scrolling to the bottom call
 * nextadsload for the next page. Typing in the search view reruns setAdapterData on a filtered
 * copy of arr_songlist.
 */
package com.talteren.arijitsinghringtonesong.activity

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.view.View
import android.widget.ProgressBar
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.SearchView
import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.talteren.arijitsinghringtonesong.R
import com.talteren.arijitsinghringtonesong.adapter.RingtoneListAdapter
import com.talteren.arijitsinghringtonesong.api.APIClient
import com.talteren.arijitsinghringtonesong.api.APIInterface
import com.talteren.arijitsinghringtonesong.model.RingDataVo
import com.talteren.arijitsinghringtonesong.util.SP
import com.talteren.arijitsinghringtonesong.util.util
import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.AdLoader
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.nativead.NativeAd
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response
import java.util.Locale

class RingListActivity : AppCompatActivity() {

    //Search layout
    private var searchview: SearchView? = null

    private var mContext: Context? = null
    var recyclerView: RecyclerView? = null
    private var tv_norecords: TextView? = null
    private var progressbar: ProgressBar? = null

    //Native ad
    private val mNativeAds = ArrayList<NativeAd>()
    /**
     * Rebuilt on every loadNativeAds call; the ad callbacks read its isLoading to tell when the
     * single requested ad has finished, whether it loaded or failed.
     */
    private lateinit var adLoader: AdLoader
    private var isLoading = false
    /**
     * Size of mainvos, the list being paged; loadedlistSize counts how many of its songs are
     * already in mRecyclerViewItems.
     */
    private var totalistsize: Int = 0
    private var loadedlistSize: Int = 0
    private var remaininglistsize: Int = 0
    var totalItemCount: Int = 0

    private var adapter: RingtoneListAdapter? = null
    private var mLayoutManager: LinearLayoutManager? = null
    /**
     * Index in mRecyclerViewItems where the next ad goes: 4 for the first page, then 9, 14 and so
     * on, since each page adds four songs plus one ad.
     */
    var lastplacedAdindex = 4
    /**
     * Songs per page and the spacing between ads; loadData and nextadsload both page by this
     * count.
     */
    var posofads = 4
    /**
     * Rows handed to the adapter: song items, NativeAd objects and a null entry that is appended
     * while an ad request is pending.
     */
    private val mRecyclerViewItems = ArrayList<Any?>()
    private var page = 0
    private var isfav = false
    /**
     * Full source list from the API cache or favorites; search filters it, onClick passes it on,
     * and a successful API response appends to it.
     */
    private var arr_songlist = ArrayList<RingDataVo.Datum>()
    /**
     * List currently being paged, either arr_songlist or the search result list, set by
     * setAdapterData.
     */
    private var mainvos: List<RingDataVo.Datum>? = null
    private var tmparr_songlist = ArrayList<RingDataVo.Datum>()
    private var isSearch: Boolean = false
    /**
     * Counts ad results since the last search change; the first result, at count 1, makes
     * nextadsload add the second page without waiting for a scroll.
     */
    var countadsload: Int = 0
    var index = 4
    /**
     * False while a page's ad request is pending, so nextadsload cannot add another page until
     * insertAdsInMenuItems runs.
     */
    var ischeckloaded = false
    /**
     * Read from SP; when true the scroll listener stops paging. The API sets it with status 202,
     * and it is cleared when the saved call date is not today.
     */
    private var limitReached: Boolean = false
    private var fromclass: String? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        try {
            setContentView(R.layout.activity_first)
            // True when opened to show favorites, which makes generateArr read favorites instead
            // of calling the API.
            isfav = intent.getBooleanExtra("isFav", false)
            this.mContext = this
            setToolbar();
            setRecycleview()
            setSearchView()
            limitReached = SP.get(this)?.getLimitReached(this)!!
            util.showBannerAd(this@RingListActivity)
        } catch (e: Exception) {
            e.printStackTrace();
        }
    }

    private fun setSearchView() {
        searchview = findViewById<SearchView>(R.id.searchview)
        // Expanding the view and then clearing focus keeps the search field open without raising
        // the keyboard.
        searchview!!.onActionViewExpanded()
        searchview!!.clearFocus()
        searchview?.let {
            util.setHintTextColor(it, resources.getColor(R.color.colorAccent))
        }
        searchview?.let {
            util.setTextColor(it, resources.getColor(R.color.colorAccent))
        }
        searchview!!.setOnQueryTextListener(object : SearchView.OnQueryTextListener {
            override fun onQueryTextSubmit(query: String): Boolean {
                return false
            }
            // Case-insensitive substring match on song names in the default locale, e.g. "tum"
            // matches "Tum Hi Ho". Resetting countadsload lets the filtered list auto-load its
            // second page after the first ad result.
            override fun onQueryTextChange(newText: String): Boolean {
                try {
                    // With an empty source list, typing changes nothing on screen.
                    if (arr_songlist != null && arr_songlist.size > 0) {
                        tmparr_songlist.clear()
                        countadsload = 0
                        // An empty query restores the whole list, with paging and ads started over
                        // by setAdapterData.
                        if (newText.length == 0) {
                            tmparr_songlist.addAll(arr_songlist)
                        } else {
                            for (song in arr_songlist) {
                                val name = song.name!!.lowercase(Locale.getDefault())
                                if (name.contains(newText.lowercase(Locale.getDefault()))) {
                                    tmparr_songlist.add(song)
                                }
                            }
                        }
                        setAdapterData(tmparr_songlist)
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                }
                return false
            }
        })
        searchview!!.setOnCloseListener {
            isSearch = false
            resetAdapter()
            false
        }
    }

    private fun resetAdapter() {
        // Clearing the rows before setAdapterData drops any ads and placeholders shown for the
        // search results.
        index = 0
        mRecyclerViewItems.clear()
        setAdapterData(arr_songlist)
    }

    private fun setToolbar() {
        val toolbar = findViewById<Toolbar>(R.id.toolbar)
        toolbar.setTitle(getString(R.string.app_name))
        setSupportActionBar(toolbar)
        supportActionBar!!.setDisplayHomeAsUpEnabled(true)
        supportActionBar!!.setDisplayShowHomeEnabled(true)
    }

    private fun setRecycleview() {
        recyclerView = findViewById<RecyclerView>(R.id.recyclerview)
        tv_norecords = findViewById<TextView>(R.id.tv_norecords)
        progressbar = findViewById<ProgressBar>(R.id.progressbar)
        // Uses the subclass below so an index error during layout is logged instead of crashing.
        mLayoutManager = WrapContentLinearLayoutManager(this)
        recyclerView!!.setLayoutManager(mLayoutManager)
        adapter = RingtoneListAdapter(mRecyclerViewItems, this)
        recyclerView!!.adapter = adapter
        recyclerView!!.addOnScrollListener(object : RecyclerView.OnScrollListener() {

            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                // Only downward scrolls can trigger paging.
                if (dy > 0) {
                    try {
                        if (!isSearch && !limitReached) {
                            nextadsload()
                        }
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                }
            }
        })
    }

    private fun loadData() {
        try {
            // Example: 10 songs gives a first page of 4 and an ad request; 3 songs gives one page
            // of 3 and no ad request, so ischeckloaded stays false and no paging follows.
            totalistsize = mainvos!!.size
            val firstPageFull = totalistsize >= posofads
            val firstPage =
                mainvos!!.subList(0, if (firstPageFull) posofads else totalistsize)
            loadedlistSize = firstPage.size
            mRecyclerViewItems.addAll(firstPage)
            if (firstPageFull) {
                loadNativeAds();
            }
            // A fresh adapter is attached over the same mRecyclerViewItems list.
            adapter = RingtoneListAdapter(mRecyclerViewItems, mContext!!)
            recyclerView!!.adapter = adapter
        } catch (e: Exception) {
            e.printStackTrace();
        }
    }

    private fun setAdapterData(arr_song: ArrayList<RingDataVo.Datum>?) {
        try {
            mRecyclerViewItems.clear()
            if (arr_song!=null && arr_song.size > 0) {
                mainvos = arr_song
                // Ads from the previous list are destroyed before the new list is paged.
                mNativeAds.forEach { it.destroy() }
                mNativeAds.clear()
                // A new list restarts ad placement at the first slot, drops ads from the
                // previous list and holds paging until its own first ad has loaded.
                lastplacedAdindex = posofads
                ischeckloaded = false
                loadData();
                recyclerView!!.visibility = View.VISIBLE
                tv_norecords!!.visibility = View.GONE
            } else {
                // A null or empty list shows the no-records text in place of the list.
                recyclerView!!.visibility = View.GONE
                tv_norecords!!.visibility = View.VISIBLE
            }
        } catch (e: Exception) {
            e.printStackTrace();
        }
    }

    private fun nextadsload() {
        try {
            if (util.isConnected(this)) {
                // ischeckloaded blocks paging until the current page's ad request has completed.
                if (mRecyclerViewItems.size > 0 && ischeckloaded) {
                    totalItemCount = mLayoutManager!!.itemCount
                    // Pages only when the last row is visible, or on the first ad result after a
                    // reset, when countadsload is 1.
                    if ((mLayoutManager!!.findLastVisibleItemPosition() + 1 == totalItemCount) || countadsload == 1) {
                        remaininglistsize = totalistsize - loadedlistSize
                        // Drops the pending-ad null entry so new songs follow the last song or ad.
                        mRecyclerViewItems.remove(null)
                        // Example with 10 songs: after the first page, 6 remain, so 4 more are
                        // added with an ad request; then 2 remain and are added with no ad.
                        // Exactly 4 remaining also takes this no-ad branch, and 0 remaining adds
                        // an empty sublist.
                        if (remaininglistsize > posofads) {
                            val nextPage =
                                mainvos!!.subList(loadedlistSize, loadedlistSize + posofads)
                            loadedlistSize += posofads
                            mRecyclerViewItems.addAll(nextPage)
                            ischeckloaded=false
                            loadNativeAds()
                        } else {
                            val nextPage = mainvos!!.subList(
                                loadedlistSize,
                                loadedlistSize + remaininglistsize
                            )
                            loadedlistSize += remaininglistsize
                            mRecyclerViewItems.addAll(nextPage)
                            adapter!!.notifyDataSetChanged()
                        }
                    }
                }
            } else {
                // Offline, each qualifying scroll shows the network dialog.
                util.showNetworkDialog(this);
            }
        } catch (e: Exception) {
            e.printStackTrace();
        }
    }

    private fun getDataFromAPI() {
        // The API page parameter becomes the sequence of the last cached song, e.g. "120" gives
        // page 120; a non-numeric sequence throws NumberFormatException here.
        if (arr_songlist.size > 0) {
            page =
                arr_songlist[arr_songlist.size - 1].sequence!!.toInt()
        }
        getApiCall()

    }

    override fun onResume() {
        super.onResume()
        limitReached = SP.get(this)?.getLimitReached(this)!!
        if (util.isConnected(this)) {
            // When generateArr starts an API call, the list shown now is whatever arr_songlist
            // already holds, possibly empty, until the response arrives and replaces it.
            arr_songlist = generateArr()
            setAdapterData(arr_songlist)
        } else {
            util.showNetworkDialog(this);
        }
    }

    private fun generateArr(): ArrayList<RingDataVo.Datum> {
        try {
            if (util.isConnected(this)) {
                if (!isfav) {
                    // A null saved date is not equal to today's date, so the first run and each
                    // new day fetch from the API; on the same day the cached rings are used.
                    if (!SP.get(this)?.getlastApicallDate(this).equals(
                            util.getcurrentDate(), false)
                    ) {
                        SP.get(this)?.savelimitReached(this, false)
                        limitReached = false
                        getApiCall()
                    } else {
                        arr_songlist=SP.get(this)?.getRings(this)!!
                    }
                } else {
                    arr_songlist= SP.get(this)?.getFavorites(this)!!
                }
            } else {
                Toast.makeText(mContext, "Please check your internet connection", Toast.LENGTH_SHORT).show()
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return arr_songlist
    }

    private fun loadNativeAds() {

        try {
            // Placeholder row at the end of the list while the ad request is pending.
            mRecyclerViewItems.add(null)
            val builder = AdLoader.Builder(this, "ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX")
            adLoader = builder.forNativeAd { unifiedNativeAd: NativeAd ->
                // A native ad loaded successfully, check if the ad loader has finished loading
                // and if so, insert the ads into the list.
                mNativeAds.add(unifiedNativeAd)
                // One ad is requested, so after its single result isLoading is false and the ad is
                // placed.
                if (!adLoader.isLoading) {
                    insertAdsInMenuItems()
                }
            }.withAdListener(object : AdListener() {
                override fun onAdFailedToLoad(adError: LoadAdError) {
                    // A native ad failed to load, check if the ad loader has finished loading
                    // and if so, insert the ads into the list.
                    Log.e(
                        "RingListActivity",
                        "The previous native ad failed to load. Attempting to load another."
                    )
                    if (!adLoader.isLoading) {
                        insertAdsInMenuItems()
                    }
                }
            }).build()
            // Load the Native ads.
            adLoader.loadAds(AdRequest.Builder().build(), 1)
        }catch (ex:Exception){
            ex.printStackTrace()
        }

    }

    private fun insertAdsInMenuItems() {
        try {
            // Example: rows are four songs and null; the ad goes in at index 4, ahead of the null,
            // and the next slot becomes 9. After a failure, the last ad is already in the list or
            // there is none, so nothing is inserted.
            if (mRecyclerViewItems.size > 0) {
                // Only the latest loaded ad is placed at the next ad slot, and only if it is not
                // placed yet, as after a failed load
                val ad = mNativeAds.lastOrNull()?.takeIf { it !in mRecyclerViewItems }
                if (ad != null) {
                    mRecyclerViewItems.add(lastplacedAdindex, ad)
                    lastplacedAdindex += 1 + posofads
                }
                // totalItemCount is the adapter count seen by the last nextadsload call; while it
                // is 0 the whole list is refreshed, otherwise only the rows added past it.
                if (totalItemCount == 0) {
                    adapter!!.notifyDataSetChanged()
                } else {
                    adapter!!.notifyItemRangeInserted(totalItemCount, mRecyclerViewItems.size - totalItemCount)
                }
            }
            // Unlocks nextadsload whether or not an ad was placed.
            ischeckloaded=true
            countadsload++
            if (countadsload == 1) {
                nextadsload()
            }
        }catch (ex:Exception){
            ex.printStackTrace()
        }

    }

    /**
     * Shows the progress bar and sends the current page with values from App.mInstance as request
     * parameters and headers; the callbacks below hide the bar again.
     */
    private fun getApiCall() {
        try {
            progressbar!!.visibility=View.VISIBLE
            val parameters = HashMap<String, Any>()
            parameters[App.mInstance?.stringFromJNIeobj3().toString()] =
                App.mInstance?.stringFromJNIeobj11().toString()
            parameters[App.mInstance?.stringFromJNIeobj4().toString()] = page
            parameters[App.mInstance?.stringFromJNIeobj5().toString()] =
                App.mInstance?.stringFromJNIeobj12().toString()

            val apiService = APIClient.client?.create(APIInterface::class.java)
            val call = apiService?.getSongData(
                util.AddAppHeader(util.setHeaders(App.mInstance?.stringFromJNIeobj8().toString().trim(),App.mInstance?.stringFromJNIeobj9().toString().trim())),
                App.mInstance?.stringFromJNIeobj2().toString().trim(),parameters)

            call?.enqueue(object : Callback<RingDataVo> {

                override fun onResponse(call: Call<RingDataVo>, response: Response<RingDataVo>) {
                    if (response.isSuccessful && response.body() != null) {
                        // Status 202 saves limitReached and leaves the list unchanged, which stops
                        // scroll paging.
                        if (response.body()!!.statuscode == 202) {
                            limitReached = true
                            SP.get(this@RingListActivity)!!.savelimitReached(
                                this@RingListActivity,
                                limitReached
                            )
                            Toast.makeText(this@RingListActivity, "No more songs", Toast.LENGTH_SHORT).show()

                        } else {
                            val resultVo = response.body()!!
                            val arr_songs = resultVo.data
                            if (arr_songs != null) {
                                // New songs are appended to the accumulated list and saved, but
                                // setAdapterData below is given only this response's data, and
                                // null data shows the no-records text.
                                arr_songlist.addAll(arr_songs)
                                SP.get(this@RingListActivity)!!.saveRings(this@RingListActivity, arr_songlist)
                            }
                            if (arr_songlist != null) setAdapterData(arr_songs)
                            isLoading = false
                            // Saving today's date makes generateArr use the cached rings until the
                            // date changes.
                            SP.get(this@RingListActivity)!!.saveApiCallDate(this@RingListActivity, util.getcurrentDate()
                            )
                        }
                    } else {
                        // An unsuccessful response or a failed call falls back to the cached
                        // rings.
                        arr_songlist = SP.get(this@RingListActivity)!!.getRings(this@RingListActivity)
                        setAdapterData(arr_songlist)
                    }
                    progressbar!!.visibility=View.GONE
                }

                override fun onFailure(call: Call<RingDataVo>, t: Throwable) {
                    call.cancel()
                    progressbar!!.visibility=View.GONE
                    arr_songlist = SP.get(this@RingListActivity)!!.getRings(this@RingListActivity)
                    if (arr_songlist != null) setAdapterData(arr_songlist)
                }
            })
        }catch (e:Exception){
            e.printStackTrace()
        }
    }

    /**
     * Needs a connection; passes the whole arr_songlist, not the filtered rows, with the tapped
     * position and the favorites flag.
     */
    fun onClick(menuItem: RingDataVo.Datum, listPosition: Int) {
        try {
            if (util.isConnected(this)) {
                val intent = Intent(mContext, RingToneActivity::class.java)
                intent.putExtra("ringid", menuItem.id)
                intent.putExtra("pos", listPosition)
                intent.putExtra("list", arr_songlist)
                intent.putExtra("isFav", isfav)
                startActivity(intent)
            } else {
                util.showNetworkDialog(this)
            }
        }catch (ex:Exception){
            ex.printStackTrace()
        }

    }

    inner class WrapContentLinearLayoutManager(context: Context?) :
        LinearLayoutManager(context) {
        override fun onLayoutChildren(recycler: RecyclerView.Recycler, state: RecyclerView.State) {
            try {
                // An IndexOutOfBoundsException, e.g. when the rows and the notified ranges fall
                // out of step, is logged and that layout pass is skipped.
                super.onLayoutChildren(recycler, state)
            } catch (e: IndexOutOfBoundsException) {
                Log.e("TAG", "meet a IOOBE in RecyclerView")
            }
        }
    }

    override fun onDestroy() {
        // Releases every loaded native ad with the activity.
        mNativeAds.forEach { it.destroy() }
        super.onDestroy()
    }

    override fun onSupportNavigateUp(): Boolean {
        try {
            onBackPressed()
        }catch (ex:Exception){
            ex.printStackTrace()
        }

        // Returning true marks the up navigation as handled after going back.
        return true
    }
}
