package com.talteren.arijitsinghringtonesong

import android.content.Intent
import com.talteren.arijitsinghringtonesong.activity.App
import com.talteren.arijitsinghringtonesong.activity.DownloadListActivity
import com.talteren.arijitsinghringtonesong.activity.GalleryActivity
import com.talteren.arijitsinghringtonesong.activity.HomeActivity
import com.talteren.arijitsinghringtonesong.activity.RingListActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf

class HomeTest : CatalogueTest() {
    @Test
    fun launcherOpensEachScreen() {
        assertNotNull(App.mInstance)
        val home = Robolectric.buildActivity(HomeActivity::class.java).setup().get()
        fun open(button: Int): Intent {
            home.findViewById<android.view.View>(button).performClick()
            return shadowOf(home).nextStartedActivity
        }
        val songs = open(R.id.btn_ringtones)
        assertEquals(RingListActivity::class.java.name, songs.component!!.className)
        assertEquals(false, songs.getBooleanExtra("isFav", false))
        val favourites = open(R.id.btn_favorites)
        assertEquals(RingListActivity::class.java.name, favourites.component!!.className)
        assertEquals(true, favourites.getBooleanExtra("isFav", false))
        val gallery = open(R.id.btn_wallpapers)
        assertEquals(GalleryActivity::class.java.name, gallery.component!!.className)
        assertEquals("gallery", gallery.getStringExtra("fromactivity"))
        assertEquals(DownloadListActivity::class.java.name, open(R.id.btn_downloads).component!!.className)
    }
}
