/*
 * Clicks each launcher button and checks the Intent it starts: the target class and the isFav
 * extra. It then builds that screen from the same Intent and compares its action-bar title with
 * the expected one, so a screen that crashes on its extras fails here.
 */
package com.talteren.arijitsinghringtonesong

import android.view.View
import androidx.appcompat.app.AppCompatActivity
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
        // APIClient reads App.mInstance with !!, so the test application must have set it.
        assertNotNull(App.mInstance)
        val home = Robolectric.buildActivity(HomeActivity::class.java).setup().get()
        val screens = listOf(
            Triple(R.id.btn_ringtones, RingListActivity::class.java, "Arijit Singh Ringtones"),
            Triple(R.id.btn_favorites, RingListActivity::class.java, "Arijit Singh Ringtones"),
            Triple(R.id.btn_wallpapers, GalleryActivity::class.java, "Wallpapers"),
            Triple(R.id.btn_downloads, DownloadListActivity::class.java, "Downloads"))
        for ((button, screen, title) in screens) {
            home.findViewById<View>(button).performClick()
            // nextStartedActivity removes the Intent it returns, so each turn of the loop sees
            // only its own click.
            val intent = shadowOf(home).nextStartedActivity
            assertEquals(screen.name, intent.component!!.className)
            // Only the favourites button sets isFav; for the others the default false comes back.
            assertEquals(button == R.id.btn_favorites, intent.getBooleanExtra("isFav", false))
            val opened = Robolectric.buildActivity(screen as Class<out AppCompatActivity>, intent).setup().get()
            assertEquals(title, opened.supportActionBar!!.title)
        }
    }
}
