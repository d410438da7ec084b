/*
 * Native graphics mode lets drawing the decor view produce real pixels for the screenshot.
 */
package com.talteren.arijitsinghringtonesong

import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Looper
import org.robolectric.RuntimeEnvironment
import catalogue.CatalogueServer
import com.talteren.arijitsinghringtonesong.activity.HomeActivity
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import java.io.File
import java.net.URI

// The host's part of the start command: the catalogue stand-in, the launcher under Robolectric,
// and a screenshot of the home screen in target/home.png.
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class StartApp {
    @Test
    fun start() {
        val app = RuntimeEnvironment.getApplication()
        // The server listens on the port in the app's base_url string, so the app's requests reach
        // it.
        val server = CatalogueServer(URI(app.getString(R.string.base_url)).port).start()
        val home = Robolectric.buildActivity(HomeActivity::class.java).setup().get()
        // Idling the main looper runs work posted during setup before the screen is drawn.
        shadowOf(Looper.getMainLooper()).idle()
        val screen = home.window.decorView
        // The bitmap matches the decor view's laid-out size.
        val bitmap = Bitmap.createBitmap(screen.width, screen.height, Bitmap.Config.ARGB_8888)
        screen.draw(Canvas(bitmap))
        // PNG is lossless, so the quality value of 100 has no effect, and the target directory
        // must already exist for the file to be written.
        File("target/home.png").outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        server.stop()
    }
}
