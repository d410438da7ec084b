package com.talteren.arijitsinghringtonesong

import android.os.Looper
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import org.robolectric.RuntimeEnvironment
import catalogue.CatalogueServer
import com.talteren.arijitsinghringtonesong.util.SP
import com.google.android.gms.ads.AdLoader
import org.junit.After
import org.junit.Before
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowMediaPlayer
import org.robolectric.shadows.util.DataSource
import java.net.URI

// Each test runs the app against a fresh catalogue stand-in, with empty preferences.
@RunWith(RobolectricTestRunner::class)
abstract class CatalogueTest {
    val app: android.app.Application = RuntimeEnvironment.getApplication()
    lateinit var server: CatalogueServer

    @Before
    fun startCatalogue() {
        SP.getSp(app)!!.edit().clear().commit()
        AdLoader.adsAvailable = true
        // The host's part: media info for the files the player opens, and, as on a device, no effect
        // and no callback for start() on a player that has just been created.
        ShadowMediaPlayer.setMediaInfoProvider { _: DataSource -> ShadowMediaPlayer.MediaInfo(1000, 0) }
        ShadowMediaPlayer.setCreateListener { player, shadow ->
            shadow.setInvalidStateBehavior(ShadowMediaPlayer.InvalidStateBehavior.EMULATE)
            player.setOnErrorListener { _, _, _ -> true }
        }
        server = CatalogueServer(URI(app.getString(R.string.base_url)).port).start()
    }

    @After
    fun stopCatalogue() = server.stop()

    fun songRequests() = server.requests.count { it == "/songs" }

    fun waitFor(condition: () -> Boolean) {
        val end = System.currentTimeMillis() + 10000
        while (!condition()) {
            check(System.currentTimeMillis() < end) { "timed out" }
            Thread.sleep(10)
            shadowOf(Looper.getMainLooper()).idle()
        }
    }

    // The text of every row the list's adapter binds: a song's or an ad's name, "" for the loading row.
    fun rows(list: RecyclerView): List<String> {
        val adapter = list.adapter!!
        return (0 until adapter.itemCount).map {
            val holder = adapter.createViewHolder(list, adapter.getItemViewType(it))
            adapter.bindViewHolder(holder, it)
            holder.itemView.findViewById<TextView>(R.id.tv_name)?.text?.toString() ?: ""
        }
    }

    // Taps a laid-out row, as a user does.
    fun tap(list: RecyclerView, position: Int) {
        list.scrollToPosition(position)
        waitFor { list.findViewHolderForAdapterPosition(position) != null }
        list.findViewHolderForAdapterPosition(position)!!.itemView.performClick()
    }

    fun visible(view: View) = view.visibility == View.VISIBLE
}
