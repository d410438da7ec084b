/*
 * Drives the player screen against the catalogue server. Each test opens the song list, taps a row
 * and waits until the duration reads 0:01, then works the controls. The tests cover play and
 * pause, next and previous, fetching past the last song, favourites, downloads with their storage
 * grant and failure, set-as media rows and defaults, the write-settings detour, and sharing. tone1
 * holds the bytes every fetched track must match.
 */
package com.talteren.arijitsinghringtonesong

import android.Manifest
import android.content.Intent
import android.content.pm.PackageManager
import android.media.RingtoneManager
import android.net.Uri
import android.app.AppOpsManager
import android.os.Looper
import android.os.Process
import android.provider.Settings
import android.content.ContentUris
import android.provider.MediaStore
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.talteren.arijitsinghringtonesong.activity.RingListActivity
import com.talteren.arijitsinghringtonesong.activity.RingToneActivity
import com.talteren.arijitsinghringtonesong.util.SP
import com.talteren.arijitsinghringtonesong.util.util
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import java.io.File
import java.time.Duration

class PlayerTest : CatalogueTest() {
    /**
     * A relative path resolves against the working directory, so the tests must run from the
     * module root.
     */
    private val tone1 = File("stubs/catalogue/data/media/tone1.wav").readBytes()

    // Opens the list, then the player from the song at a row, as a user does.
    private fun player(row: Int, scroll: Boolean = false) = playerController(row, scroll).get()

    /**
     * Eleven rows means the first page with its two ads and the loading row. With scroll, twelve
     * means the last two saved songs appended. The 0:01 wait relies on the 1000 ms the media info
     * provider gives every file, which shows the track is prepared.
     */
    private fun playerController(row: Int, scroll: Boolean = false): ActivityController<RingToneActivity> {
        val list = Robolectric.buildActivity(RingListActivity::class.java).setup().get()
        val rows = list.findViewById<RecyclerView>(R.id.recyclerview)
        waitFor { rows(rows).size == 11 }
        if (scroll) {
            rows.scrollBy(0, 5000)
            waitFor { rows(rows).size == 12 }
        }
        tap(rows, row)
        // Built from the Intent the tap started, so the player gets exactly the extras the list
        // passed.
        val player = Robolectric.buildActivity(RingToneActivity::class.java, shadowOf(list).nextStartedActivity).setup()
        waitFor { text(player.get(), R.id.tv_duration) == "0:01" }
        return player
    }

    private fun text(player: RingToneActivity, id: Int) = player.findViewById<TextView>(id).text.toString()

    /**
     * Compares by the resource the drawable was created from, since two drawables are never equal.
     */
    private fun icon(player: RingToneActivity, id: Int) =
        shadowOf(player.findViewById<ImageView>(id).drawable).createdFromResId

    private fun click(player: RingToneActivity, id: Int) = player.findViewById<android.view.View>(id).performClick()

    @Test
    fun playsTheTrackFetchedUnderItsIdAndLaterFromThatFile() {
        val controller = playerController(0)
        val player = controller.get()
        assertEquals("Morning Rain", text(player, R.id.lbl_count))
        assertEquals("0:00", text(player, R.id.tv_pass))
        // The first open saves the track under the player's file path, named by the song id 1.
        assertArrayEquals(tone1, File(SP.getFilePATH(app), "1").readBytes())
        // Playback starts on open, so the button first offers pause.
        assertEquals(R.drawable.ic_pause, icon(player, R.id.btn_play))
        click(player, R.id.btn_play)
        assertEquals(R.drawable.ic_play, icon(player, R.id.btn_play))
        click(player, R.id.btn_play)
        assertEquals(R.drawable.ic_pause, icon(player, R.id.btn_play))

        // Next and back again replay from the saved file: the server sees tone1.wav requested only
        // once.
        click(player, R.id.btn_next)
        waitFor { text(player, R.id.lbl_count) == "Silent Road" }
        click(player, R.id.btn_prev)
        waitFor { text(player, R.id.lbl_count) == "Morning Rain" }
        assertEquals(1, server.requests.count { it == "/media/tone1.wav" })

        // Leaving the screen ends the seek bar's ticking, whichever tracks were played.
        controller.pause().stop().destroy()
        // Advances the clock three seconds. An empty queue afterwards shows that no ticking
        // callback is still posted.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3))
        assertEquals(Duration.ZERO, shadowOf(Looper.getMainLooper()).nextScheduledTaskTime)
    }

    @Test
    fun nextOnTheLastSongFetchesMoreThenSaysNoMoreSongs() {
        // Row 11 is Quiet Hills, reachable only after the scroll has appended it.
        val player = player(11, scroll = true)
        assertEquals("Quiet Hills", text(player, R.id.lbl_count))
        for (name in listOf("Summer Dust", "Open Sky", "Last Lantern", "Slow Tide")) {
            click(player, R.id.btn_next)
            waitFor { text(player, R.id.lbl_count) == name }
        }
        // Two requests so far: the list's first page and the one made when next went past Quiet
        // Hills.
        assertEquals(2, songRequests())
        // Past the last fetched song, the player stays on Slow Tide and shows a toast.
        click(player, R.id.btn_next)
        waitFor { ShadowToast.getTextOfLatestToast() == "No more songs" }
        assertEquals("Slow Tide", text(player, R.id.lbl_count))
    }

    @Test
    fun favouriteToggleFollowsAndTheFavouritesListShowsIt() {
        // Row 1 is Silent Road, which starts unmarked.
        val player = player(1)
        assertEquals(R.drawable.ic_baseline_favorite_border_24, icon(player, R.id.ivfavorite))
        click(player, R.id.ivfavorite)
        assertEquals(R.drawable.ic_baseline_favorite_24, icon(player, R.id.ivfavorite))
        // A second list opened with isFav reads the saved favourites and shows only this song.
        val favourites = Robolectric.buildActivity(RingListActivity::class.java,
            Intent(app, RingListActivity::class.java).putExtra("isFav", true)).setup().get()
        assertEquals(listOf("Silent Road"), rows(favourites.findViewById(R.id.recyclerview)))
        // Toggling again removes the favourite from SP, leaving none.
        click(player, R.id.ivfavorite)
        assertEquals(R.drawable.ic_baseline_favorite_border_24, icon(player, R.id.ivfavorite))
        assertEquals(0, SP.get(app)!!.getFavorites(app).size)
    }

    @Test
    fun downloadAsksForStorageThenSavesNameMp3() {
        val player = player(0)
        click(player, R.id.ivdownload)
        // The dialog's watch button starts the download, which first asks for storage.
        ShadowDialog.getLatestDialog().findViewById<android.view.View>(R.id.watch).performClick()
        val request = shadowOf(player).lastRequestedPermission
        assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE, request.requestedPermissions[0])
        // Grants, then delivers the result by hand, as the framework would after the system
        // prompt.
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE)
        player.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, intArrayOf(PackageManager.PERMISSION_GRANTED))
        // The saved file is named after the song title with .mp3, inside downloadMusicPath.
        val saved = File(util.downloadMusicPath(app), "Morning Rain.mp3")
        waitFor { ShadowToast.getTextOfLatestToast() == "Download successfully at :" + util.downloadMusicPath(app) }
        assertArrayEquals(tone1, saved.readBytes())
    }

    // Opens the set-as chooser from the menu and picks an option.
    private fun setAs(player: RingToneActivity, option: Int) {
        shadowOf(player).clickMenuItem(R.id.action_settings)
        tap(ShadowDialog.getLatestDialog().findViewById(R.id.recyclerview), option)
    }

    @Test
    fun aFailedDownloadSaysSoAndSavesNothing() {
        val player = player(0)
        // With storage granted up front, watch goes straight to the fetch.
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE)
        // The stopped server makes the fetch fail, and the test expects a toast and no file.
        server.stop()
        click(player, R.id.ivdownload)
        ShadowDialog.getLatestDialog().findViewById<android.view.View>(R.id.watch).performClick()
        waitFor { ShadowToast.getTextOfLatestToast() == "Download failed" }
        assertFalse(File(util.downloadMusicPath(app), "Morning Rain.mp3").exists())
    }

    @Test
    fun setAsMakesTheDownloadedTrackTheDefaultOfEachType() {
        // Registers the provider under the media authority, so the app's inserts land in
        // media.rows.
        val media = Robolectric.buildContentProvider(MediaStoreProvider::class.java).create(MediaStore.AUTHORITY).get()
        val player = player(0)
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE)
        // Options 0, 1 and 2 pair the ringtone, alarm and notification types with the flag column
        // expected on their row.
        val types = listOf(RingtoneManager.TYPE_RINGTONE to MediaStore.Audio.AudioColumns.IS_RINGTONE,
            RingtoneManager.TYPE_ALARM to MediaStore.Audio.AudioColumns.IS_ALARM,
            RingtoneManager.TYPE_NOTIFICATION to MediaStore.Audio.AudioColumns.IS_NOTIFICATION)
        for ((option, typeAndFlag) in types.withIndex()) {
            val (type, flag) = typeAndFlag
            setAs(player, option)
            // Waits for the default of that type, then finds its media row by the id at the end of
            // the URI.
            waitFor { RingtoneManager.getActualDefaultRingtoneUri(app, type) != null }
            val row = media.rows[ContentUris.parseId(RingtoneManager.getActualDefaultRingtoneUri(app, type)!!)]!!
            assertArrayEquals(tone1, File(row.getAsString(MediaStore.MediaColumns.DATA)).readBytes())
            // Exactly one of the three flags is true on each row: the one for its type.
            assertEquals(listOf(flag), types.map { it.second }.filter { row.getAsBoolean(it) == true })
        }
    }

    @Test
    fun setAsAsksForStorageThenWriteSettingsBeforeTheChooser() {
        val controller = playerController(0)
        val player = controller.get()
        // Without storage, the menu asks for the permission instead of opening the chooser.
        shadowOf(player).clickMenuItem(R.id.action_settings)
        val request = shadowOf(player).lastRequestedPermission
        assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE, request.requestedPermissions[0])

        val appOps = shadowOf(app.getSystemService(AppOpsManager::class.java))
        // Write-settings is denied, so after storage is granted the player opens the system
        // settings screen.
        appOps.setMode(AppOpsManager.OP_WRITE_SETTINGS, Process.myUid(), app.packageName, AppOpsManager.MODE_IGNORED)
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE)
        player.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, intArrayOf(PackageManager.PERMISSION_GRANTED))
        assertEquals(Settings.ACTION_MANAGE_WRITE_SETTINGS, shadowOf(player).nextStartedActivity.action)

        // Back from the settings screen with the grant, the chooser opens.
        appOps.setMode(AppOpsManager.OP_WRITE_SETTINGS, Process.myUid(), app.packageName, AppOpsManager.MODE_ALLOWED)
        // Pausing and resuming re-runs the check on return; it now passes and the chooser opens.
        controller.pause().resume()
        val options = ShadowDialog.getLatestDialog().findViewById<RecyclerView>(R.id.recyclerview)
        // Four options: the three set-as types and share.
        assertEquals(4, options.adapter!!.itemCount)
    }

    @Test
    fun shareOpensAChooserWithTheTrack() {
        val player = player(0)
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE)
        // Option 3 is share.
        setAs(player, 3)
        var chooser: Intent? = null
        // Polls because the chooser starts only after the track is ready; the lambda both stores
        // and tests the started Intent.
        waitFor { chooser = shadowOf(player).nextStartedActivity; chooser != null }
        assertEquals(Intent.ACTION_CHOOSER, chooser!!.action)
        // The chooser wraps the send Intent, whose stream Uri is the saved track file.
        val stream = chooser!!.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!.getParcelableExtra<Uri>(Intent.EXTRA_STREAM)
        assertNotNull(stream)
        assertArrayEquals(tone1, File(stream!!.path!!).readBytes())
    }
}
