/*
 * Checks the ringtone list against the catalogue server: paging with native ads and a loading row,
 * the once-a-day cache, paging with no ads, a long cached list, the 202 stop reply, a failed call,
 * and search. page1 is the first screen as rows reads it, with Ad as each native ad's headline.
 */
package com.talteren.arijitsinghringtonesong

import android.content.Intent
import androidx.appcompat.widget.SearchView
import androidx.recyclerview.widget.RecyclerView
import com.talteren.arijitsinghringtonesong.activity.RingListActivity
import com.talteren.arijitsinghringtonesong.adapter.RingtoneListAdapter
import com.talteren.arijitsinghringtonesong.model.RingDataVo
import com.talteren.arijitsinghringtonesong.util.util
import com.google.android.gms.ads.AdLoader
import com.google.android.gms.ads.nativead.NativeAd
import com.talteren.arijitsinghringtonesong.util.SP
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.shadows.ShadowToast

class RingListTest : CatalogueTest() {
    private val page1 = listOf("Morning Rain", "Silent Road", "Golden Hour", "Paper Boats", "Ad",
        "City Lights", "Old Letters", "Blue Window", "River Song", "Ad")

    private fun open(intent: Intent = Intent(app, RingListActivity::class.java)) =
        Robolectric.buildActivity(RingListActivity::class.java, intent).setup().get()

    private fun list(activity: RingListActivity) = activity.findViewById<RecyclerView>(R.id.recyclerview)

    @Test
    fun fetchesOnceADayInPagesWithAdsAndScrollAppendsTheRest() {
        val list = list(open())
        // Eight songs, two ads and the loading row.
        waitFor { rows(list).size == 11 }
        assertEquals(page1 + "", rows(list))
        // Scrolling to the end appends the last two songs and drops the loading row.
        list.scrollBy(0, 5000)
        waitFor { rows(list).size == 12 }
        assertEquals(page1 + listOf("Night Train", "Quiet Hills"), rows(list))
        // One request returned all ten songs, which were cached though only eight were shown at
        // first.
        assertEquals(10, SP.get(app)!!.getRings(app).size)

        // Later the same day the cache is shown without a request.
        val again = list(open())
        waitFor { rows(again).size == 11 }
        assertEquals(1, songRequests())
    }

    @Test
    fun withNoAdToServeScrollingStillAppendsTheRest() {
        // With no ad served, a page is eight songs plus the loading row, and it still appends.
        AdLoader.adsAvailable = false
        val list = list(open())
        waitFor { rows(list).size == 9 }
        list.scrollBy(0, 5000)
        waitFor { rows(list).size == 10 }
        assertEquals(page1.filter { it != "Ad" } + listOf("Night Train", "Quiet Hills"), rows(list))
    }

    @Test
    fun aLongCachedListAppendsPagesOnScrollEachWithItsOwnAd() {
        // Fourteen cached songs dated today, so pages come from the cache with no request.
        val songs = ArrayList((1..14).map { n -> RingDataVo.Datum().apply { id = "$n"; name = "Song $n" } })
        SP.get(app)!!.saveRings(app, songs)
        SP.get(app)!!.saveApiCallDate(app, util.getcurrentDate())
        val list = list(open())
        waitFor { rows(list).size == 11 }
        var inserted = 0
        // Counts inserted items to show that the scroll appends rather than resetting the adapter.
        list.adapter!!.registerAdapterDataObserver(object : RecyclerView.AdapterDataObserver() {
            override fun onItemRangeInserted(positionStart: Int, itemCount: Int) { inserted += itemCount }
        })
        list.scrollBy(0, 5000)
        waitFor { rows(list).size == 16 }
        assertEquals(16 - 11, inserted)
        // items is private, so reflection reads the adapter's list to count the ad objects.
        val items = RingtoneListAdapter::class.java.getDeclaredField("items").apply { isAccessible = true }
        val ads = (items.get(list.adapter) as List<*>).filterIsInstance<NativeAd>()
        // Three distinct ads: each page gets its own NativeAd objects rather than a shared one.
        assertEquals(3, ads.distinct().size)
    }

    @Test
    fun status202SaysNoMoreSongsAndIsSavedAsTheLimit() {
        // Clearing the date forces a request on each open; the second reply gives a shorter list.
        for (expected in listOf(11, 5)) {
            SP.get(app)!!.saveApiCallDate(app, null)
            val list = list(open())
            waitFor { rows(list).size == expected }
        }
        // The third reply has status 202, which shows the toast and stores the limit flag.
        SP.get(app)!!.saveApiCallDate(app, null)
        open()
        waitFor { ShadowToast.getTextOfLatestToast() == "No more songs" }
        assertTrue(SP.get(app)!!.getLimitReached(app))
        assertEquals(3, songRequests())
    }

    @Test
    fun failedCallShowsCacheOrNoRecords() {
        // With the server down and nothing cached, the spinner hides and the empty message
        // replaces the list.
        server.stop()
        val empty = open()
        waitFor { !visible(empty.findViewById(R.id.progressbar)) }
        assertTrue(visible(empty.findViewById(R.id.tv_norecords)))
        assertFalse(visible(list(empty)))

        // The server is still down, so this open can only show what SP holds.
        val cached = SP.get(app)!!.getRings(app)
        cached.add(RingDataVo.Datum().apply { id = "7"; name = "Cached Song" })
        SP.get(app)!!.saveRings(app, cached)
        val list = list(open())
        waitFor { rows(list) == listOf("Cached Song") }
    }

    @Test
    fun searchFiltersIgnoringCaseAndClearingRestores() {
        val activity = open()
        val list = list(activity)
        waitFor { rows(list).size == 11 }
        val search = activity.findViewById<SearchView>(R.id.searchview)
        // Matching ignores case and covers the whole cached list: RAIN also finds Night Train from
        // past the first page, and ads and the loading row drop out.
        search.setQuery("RAIN", false)
        assertEquals(listOf("Morning Rain", "Night Train"), rows(list))
        // Clearing restores page one; waitFor because the reset may be posted.
        search.setQuery("", false)
        waitFor { rows(list).take(10) == page1 }
        search.setQuery("road", false)
        assertEquals(listOf("Silent Road"), rows(list))
        // The close button first clears the text, then closes the search, which resets the list.
        val close = search.findViewById<android.view.View>(androidx.appcompat.R.id.search_close_btn)
        close.performClick()
        close.performClick()
        waitFor { rows(list).take(10) == page1 }
    }
}
