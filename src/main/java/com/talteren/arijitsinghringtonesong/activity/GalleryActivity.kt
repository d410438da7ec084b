/*
 * Shows a list of images fetched from the API, with a once-per-day cache kept in SP. onCreate sets
 * up the toolbar and views and, when online, calls generateArr. generateArr either starts the
 * asynchronous getData request or reads the cached list when the last call date equals today.
 * getData returns before its response arrives, so on a request day generateArr hands back the
 * current arr_imglist, which is initially empty. In that case setAdapterData first shows the empty
 * text, and the callback later replaces it with the loaded or cached list. arr_imglist is the
 * state shared by both paths.
 */
package com.talteren.arijitsinghringtonesong.activity

import android.os.Bundle
import android.view.View
import android.widget.ProgressBar
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.RecyclerView

import com.talteren.arijitsinghringtonesong.R
import com.talteren.arijitsinghringtonesong.adapter.GalleryAdapter
import com.talteren.arijitsinghringtonesong.api.APIClient
import com.talteren.arijitsinghringtonesong.api.APIInterface
import com.talteren.arijitsinghringtonesong.model.Data
import com.talteren.arijitsinghringtonesong.model.ImgDataVO
import com.talteren.arijitsinghringtonesong.util.SP
import com.talteren.arijitsinghringtonesong.util.util

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class GalleryActivity : AppCompatActivity()
{
    /**
     * Read from the "fromactivity" extra. Only the value "gallery", in any case, sets the
     * wallpaper title; a missing extra compares as unequal and leaves the layout's title.
     */
    private var fromclass: String? = ""
    private var arr_imglist: ArrayList<Data>? = ArrayList()
    private  lateinit var recyclerView: RecyclerView
    private lateinit var tvnorecords: TextView
    private lateinit var progressBar: ProgressBar



    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.gallery)
        val toolbar = findViewById<Toolbar>(R.id.toolbar)
        fromclass = intent.getStringExtra("fromactivity")
        if(fromclass.equals("gallery", ignoreCase = true))
        {
            toolbar.title =getString(R.string.wallpapper)
        }
        setSupportActionBar(toolbar)
        getSupportActionBar()!!.setDisplayHomeAsUpEnabled(true)
        getSupportActionBar()!!.setDisplayShowHomeEnabled(true)
        recyclerView = findViewById(R.id.recyclerview)
        tvnorecords = findViewById(R.id.tv_norecords)
        progressBar = findViewById(R.id.progressbar)


        // When offline, nothing is requested and the network dialog is shown instead, but the
        // banner ad is still requested.
        if(util.isConnected(this)){
            arr_imglist=generateArr()
            setAdapterData(arr_imglist)
        }else{
            util.showNetworkDialog(this)
        }
        util.showBannerAd(this)



    }


    private fun generateArr(): ArrayList<Data>? {
        try {
            if (util.isConnected(this)) {
                // The cache is used only when the saved date equals today's. For example, a last
                // call saved yesterday triggers a fresh request, while a second visit on the same
                // day reads SP. The !! throws if SP yields no list, and the catch then keeps the
                // current arr_imglist.
                if (SP.get(this)?.getLastApiDateImg(this) != util.getcurrentDate()) {
                    getData()
                }

                else {
                   arr_imglist = SP.get(this)?.getImg(this)!!
                }
            } else {
                Toast.makeText(this, "Please check your internet connection", Toast.LENGTH_SHORT).show()
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return arr_imglist
    }



    private fun setAdapterData(imgVos: ArrayList<Data>?) {

        try {
            // Null and empty lists are handled alike: both hide the list and show the
            // empty-records text.
            if (imgVos != null && imgVos.size > 0) {
                recyclerView.adapter=  GalleryAdapter(this, imgVos)
                recyclerView.visibility = View.VISIBLE
                tvnorecords.visibility = View.GONE
            } else {
                recyclerView.visibility = View.GONE
                tvnorecords.visibility = View.VISIBLE
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }

    }


    override fun onSupportNavigateUp(): Boolean
    {
        onBackPressed()
        return true
    }
    fun getData() {
        var call: Call<ImgDataVO>? = null
        try {
            // The spinner is hidden only inside the two callbacks below.
            progressBar.visibility = View.VISIBLE
            val parameters = HashMap<String, String>()
            // The single form parameter, the headers and the second request argument all come from
            // App's decrypt accessors, reached through the static instance.
            parameters.put(App.mInstance?.stringFromJNIeobj3().toString(), App.mInstance?.stringFromJNIeobj11().toString())
            val apiService: APIInterface? = APIClient.client?.create(APIInterface::class.java)
            if (apiService != null) {
                call = apiService.getImgData(util.AddAppHeader(util.setHeaders(App.mInstance?.stringFromJNIeobj13().toString().trim(),App.mInstance?.stringFromJNIeobj14().toString().trim())),App.mInstance?.stringFromJNIeobj2().toString(),parameters)
            }
            if (call != null) {
                // Retrofit on Android delivers these callbacks on the main thread, so they may
                // touch views directly.
                call.enqueue(object : Callback<ImgDataVO?> {
                    override fun onResponse(call: Call<ImgDataVO?>, response: Response<ImgDataVO?>) {
                        if (response.isSuccessful && response.body() != null) {
                            val imgDataVO = response.body()
                            val images = imgDataVO!!.data
                            // When the body carries data, that data is saved to SP and read back,
                            // so the screen shows the stored copy. Without data, the previously
                            // cached list is shown.
                            arr_imglist = if (images != null) {
                                SP.get(this@GalleryActivity)!!.saveImg(this@GalleryActivity, images)
                                SP.get(this@GalleryActivity)!!.getImg(this@GalleryActivity)
                            } else {
                                SP.get(this@GalleryActivity)!!.getImg(this@GalleryActivity)
                            }
                            if (arr_imglist != null)
                            {
                                setAdapterData(arr_imglist)
                            }
                            // The date is stored only after a successful response, so an
                            // unsuccessful or failed call makes the next visit request again.
                            SP.get(this@GalleryActivity)!!.saveApiCallDateImg(this@GalleryActivity, util.getcurrentDate())
                        } else {
                            arr_imglist = SP.get(this@GalleryActivity)!!.getImg(this@GalleryActivity)
                            setAdapterData(arr_imglist)
                        }
                        progressBar.visibility = View.GONE
                    }

                    override fun onFailure(call: Call<ImgDataVO?>, t: Throwable) {
                        call.cancel()
                        progressBar.visibility = View.GONE
                        // On failure the list falls back to whatever SP holds, which may date from
                        // an earlier day.
                        arr_imglist = SP.get(this@GalleryActivity)!!.getImg(this@GalleryActivity)
                        if (arr_imglist != null) {
                            setAdapterData(arr_imglist)
                        }
                    }
                })
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }
}
