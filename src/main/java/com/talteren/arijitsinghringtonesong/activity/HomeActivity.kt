/*
 * Opens the app's other screens from four buttons. onCreate builds each Intent once and open
 * attaches it to a click. The favourites button reuses the ringtone list with isFav set, and the
 * wallpapers button passes a fromactivity extra to the gallery.
 */
package com.talteren.arijitsinghringtonesong.activity

import android.content.Intent
import android.os.Bundle
import android.view.View
import androidx.appcompat.app.AppCompatActivity
import com.talteren.arijitsinghringtonesong.R

// The launcher: one button for each screen.
class HomeActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_home)
        open(R.id.btn_ringtones, Intent(this, RingListActivity::class.java))
        open(R.id.btn_favorites, Intent(this, RingListActivity::class.java).putExtra("isFav", true))
        open(R.id.btn_wallpapers, Intent(this, GalleryActivity::class.java).putExtra("fromactivity", "gallery"))
        open(R.id.btn_downloads, Intent(this, DownloadListActivity::class.java))
    }

    /**
     * Every tap restarts the same prebuilt Intent. If the layout lacks the id, findViewById
     * returns null and the call throws.
     */
    private fun open(button: Int, intent: Intent) {
        findViewById<View>(button).setOnClickListener { startActivity(intent) }
    }
}
