/*
 * Lists the files in the app's download folder and lets the user delete them one at a time.
 * onCreate builds the toolbar and calls setdata. setdata creates the folder if needed, snapshots
 * its files into the files array, and either hands that array to DownloadListAdapter or shows the
 * empty-records text. delete removes a file by its index in that same snapshot and then calls
 * setdata to re-read the folder, so positions must come from the adapter built on the current
 * array.
 */
package com.talteren.arijitsinghringtonesong.activity

import android.os.Bundle
import android.view.View
import android.widget.TextView

import androidx.appcompat.widget.Toolbar
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.RecyclerView

import com.talteren.arijitsinghringtonesong.R
import com.talteren.arijitsinghringtonesong.adapter.DownloadListAdapter
import com.talteren.arijitsinghringtonesong.util.util

import java.io.File

class DownloadListActivity : AppCompatActivity() {
    var recyclerView: RecyclerView? = null
    private lateinit var adapter: DownloadListAdapter
    private lateinit var tvnorecords:TextView
    private var files:Array<File>?=null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Any failure during setup, such as a missing view or action bar, is only printed, and the
        // screen stays as far as it got.
        try {
            setContentView(R.layout.activity_download_list)
            tvnorecords=findViewById(R.id.tv_norecords)
            val toolbar = findViewById<Toolbar>(R.id.toolbar)
            recyclerView = findViewById(R.id.recyclerview)
            toolbar.title=getString(R.string.download_list)
            setSupportActionBar(toolbar)
            supportActionBar!!.setDisplayHomeAsUpEnabled(true)
            supportActionBar!!.setDisplayShowHomeEnabled(true)
            setdata()
            util.showBannerAd(this)
        } catch (e: Exception) {
            e.printStackTrace()
        }

    }

    private fun setdata() {
        var path=util.downloadMusicPath(this)
        var mainFolder = File(path)
        // Creating the folder first means a fresh install lists an empty array rather than
        // failing. listFiles still returns null if the path cannot be read, and that case takes
        // the empty branch.
        mainFolder.mkdirs()
        files= File(path).listFiles()
        if (!files.isNullOrEmpty()){
            // A new adapter is built on every call, so after a delete the list matches the folder
            // as re-read. Deleting the last file switches the screen to the empty-records text
            // instead.
            adapter= DownloadListAdapter(files,this)
            recyclerView!!.adapter=adapter
        }else{
            tvnorecords.visibility= View.VISIBLE
            recyclerView!!.visibility= View.GONE
        }

    }

    override fun onSupportNavigateUp(): Boolean {
        onBackPressed()
        return super.onSupportNavigateUp()
    }

    fun delete(position:Int){
        if (files!=null){
            var file=files!!.get(position)
            file.delete()
            setdata()
        }
    }

}
