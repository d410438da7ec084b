/*
 * Drives the gallery, downloads and ring screens under Robolectric and checks what each one shows
 * against the catalogue server's answers and the app's cache. Each test builds an activity through
 * create, start and resume with setup(), then polls with waitFor wherever loading happens later.
 * It then asserts on views, on the images cached in SP and on the request paths the server
 * recorded. Stopping the server or clearing the saved image-call date sets up the fallback cases.
 * The offline test instead removes the active network, so no request should be made at all.
 */
package com.talteren.arijitsinghringtonesong

import android.content.Context
import android.content.Intent
import android.net.ConnectivityManager
import androidx.recyclerview.widget.RecyclerView
import com.talteren.arijitsinghringtonesong.activity.DownloadListActivity
import com.talteren.arijitsinghringtonesong.activity.GalleryActivity
import com.talteren.arijitsinghringtonesong.activity.RingListActivity
import com.talteren.arijitsinghringtonesong.activity.RingToneActivity
import com.talteren.arijitsinghringtonesong.model.RingDataVo
import com.talteren.arijitsinghringtonesong.util.SP
import com.talteren.arijitsinghringtonesong.util.util
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import java.io.File

class ScreensTest : CatalogueTest() {
    /**
     * Opens the gallery with the "fromactivity" extra set to "gallery" and returns the resumed
     * activity.
     */
    private fun gallery() = Robolectric.buildActivity(GalleryActivity::class.java,
        Intent(app, GalleryActivity::class.java).putExtra("fromactivity", "gallery")).setup().get()

    private fun grid(activity: GalleryActivity) = activity.findViewById<RecyclerView>(R.id.recyclerview)

    @Test
    fun galleryFetchesOnceADayAndFallsBackToTheCache() {
        val first = gallery()
        // The grid fills only after the fetch completes, so the test waits for three items before
        // it checks that the same three were cached in SP.
        waitFor { grid(first).adapter?.itemCount == 3 }
        assertEquals(3, SP.get(app)!!.getImg(app).size)
        assertTrue(visible(grid(first)))
        assertEquals("Wallpapers", first.supportActionBar!!.title)

        // The same day: the cache, without a request.
        val second = gallery()
        // No wait is needed here: the same-day cache fills the grid at once, and the server has
        // still seen exactly one /images request.
        assertEquals(3, grid(second).adapter!!.itemCount)
        assertEquals(1, server.requests.count { it == "/images" })

        // Another day with the catalogue down: the cache again.
        server.stop()
        // Clearing the saved date makes the next gallery treat the cache as stale and try the
        // network, which now fails.
        SP.get(app)!!.saveApiCallDateImg(app, null)
        val failed = gallery()
        // The hidden progress bar marks the failed fetch as settled, so the cached three can then
        // be checked.
        waitFor { !visible(failed.findViewById(R.id.progressbar)) }
        assertEquals(3, grid(failed).adapter!!.itemCount)
    }

    @Test
    fun galleryWithNoImagesShowsNoRecords() {
        // Nothing has been cached in this test, so a failed fetch leaves nothing to show.
        server.stop()
        val empty = gallery()
        waitFor { !visible(empty.findViewById(R.id.progressbar)) }
        assertTrue(visible(empty.findViewById(R.id.tv_norecords)))
        assertFalse(visible(grid(empty)))
    }

    @Test
    fun downloadsAreListedAndDeleted() {
        val folder = File(util.downloadMusicPath(app))
        folder.mkdirs()
        // One file in the download folder should give exactly one row, named after the file.
        File(folder, "Golden Hour.mp3").writeText("a")
        val activity = Robolectric.buildActivity(DownloadListActivity::class.java).setup().get()
        val list = activity.findViewById<RecyclerView>(R.id.recyclerview)
        assertEquals(listOf("Golden Hour.mp3"), rows(list))
        waitFor { list.findViewHolderForAdapterPosition(0) != null }
        // Deleting the only row removes its file from disk and leaves the list empty, which swaps
        // it for the no-records text.
        list.findViewHolderForAdapterPosition(0)!!.itemView.findViewById<android.view.View>(R.id.btn_delete).performClick()
        assertFalse(File(folder, "Golden Hour.mp3").exists())
        assertTrue(visible(activity.findViewById(R.id.tv_norecords)))
        assertFalse(visible(list))
    }

    @Test
    fun offlineEachScreenShowsTheNetworkDialog() {
        val manager = app.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        // Without an active network, every screen should report no connection.
        shadowOf(manager).setActiveNetworkInfo(null)
        val song = RingDataVo.Datum().apply { id = "1"; name = "Morning Rain" }
        val screens = listOf(Intent(app, RingListActivity::class.java), Intent(app, GalleryActivity::class.java),
            Intent(app, RingToneActivity::class.java).putExtra("ringid", "1").putExtra("list", arrayListOf(song)))
        for (intent in screens) {
            // Resetting first makes getLatestAlertDialog return this screen's dialog, not the one
            // left by the previous screen.
            ShadowAlertDialog.reset()
            // Loading each class by name lets one loop build three different activity types from
            // their intents.
            Robolectric.buildActivity(Class.forName(intent.component!!.className) as Class<android.app.Activity>, intent).setup()
            assertEquals(app.getString(R.string.no_connection), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).title)
        }
        // Going offline must keep every screen from sending a request.
        assertTrue(server.requests.isEmpty())
    }
}
