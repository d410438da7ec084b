/*
 * Stateless helpers shared by the screens: network checks and the offline dialog, date and
 * download-path strings, API header maps, SearchView colours, event logging, and three ad formats.
 * Each ad helper builds a fresh request on every call. Banner and native ads go into a container
 * found by id and do nothing without one, while an interstitial is shown as soon as it loads.
 */
package com.talteren.arijitsinghringtonesong.util

import android.app.Activity
import android.app.AlertDialog
import android.app.Dialog
import android.content.Context
import android.net.ConnectivityManager
import android.os.Environment
import android.util.Log
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.widget.SearchView
import com.google.android.gms.ads.AdLoader
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.AdSize
import com.google.android.gms.ads.AdView
import com.google.android.gms.ads.interstitial.InterstitialAd
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback
import com.talteren.arijitsinghringtonesong.R
import java.io.File
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

object util {
    private const val BANNER_ID = "ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX"
    private const val NATIVE_ID = "ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX"
    private const val INTERSTITIAL_ID = "ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX"

    // The app's hidden strings stay hidden: the input is handed back as it is.
    fun decrypt(str: String, k: String): String = str

    /**
     * With no active network the info is null, and the == true comparison turns that into false.
     */
    fun isConnected(context: Context): Boolean {
        val manager = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        return manager.activeNetworkInfo?.isConnected == true
    }

    /**
     * Only informs the user: OK has no listener and just dismisses, so retrying is up to the
     * caller.
     */
    fun showNetworkDialog(activity: Activity) {
        AlertDialog.Builder(activity)
            .setTitle(R.string.no_connection)
            .setMessage(R.string.check_connection)
            .setPositiveButton(android.R.string.ok, null)
            .show()
    }

    // The format that SP's saved API dates are compared with.
    fun getcurrentDate(): String = SimpleDateFormat("yyyy-MM-dd", Locale.US).format(Date())

    /**
     * Builds <app music dir>/<app_name>. getExternalFilesDir returns null when external storage is
     * unavailable, and the !! then throws. The app_name folder itself is not created here.
     */
    fun downloadMusicPath(context: Context): String =
        context.getExternalFilesDir(Environment.DIRECTORY_MUSIC)!!.path + File.separator + context.getString(R.string.app_name)

    /**
     * Returns a fresh mutable map on each call, so AddAppHeader can add to it without touching
     * other requests.
     */
    fun setHeaders(key: String, token: String): HashMap<String, String> =
        hashMapOf("X-Api-Key" to key, "X-Api-Token" to token)

    /**
     * Mutates and returns the same map, so it can wrap setHeaders inline.
     */
    fun AddAppHeader(headers: HashMap<String, String>): HashMap<String, String> {
        headers["Accept"] = "application/json"
        return headers
    }

    /**
     * Reaches the inner EditText through the AppCompat id; setTextColor below does the same for
     * typed text.
     */
    fun setHintTextColor(searchView: SearchView, color: Int) {
        searchView.findViewById<EditText>(androidx.appcompat.R.id.search_src_text).setHintTextColor(color)
    }

    fun setTextColor(searchView: SearchView, color: Int) {
        searchView.findViewById<EditText>(androidx.appcompat.R.id.search_src_text).setTextColor(color)
    }

    /**
     * Writes only to logcat under the tag event. For example, logevent(3, "Song", "play") logs
     * "play: 3 Song".
     */
    fun logevent(id: Int, name: String, event: String) {
        Log.i("event", "$event: $id $name")
    }

    /**
     * removeAllViews drops any earlier banner, so a repeat call swaps in a new AdView instead of
     * stacking a second one.
     */
    fun showBannerAd(activity: Activity) {
        val container = activity.findViewById<ViewGroup>(R.id.banner_container) ?: return
        val adView = AdView(activity)
        adView.adUnitId = BANNER_ID
        adView.setAdSize(AdSize.BANNER)
        container.removeAllViews()
        container.addView(adView)
        adView.loadAd(AdRequest.Builder().build())
    }

    /**
     * Requests one native ad and shows only its headline, as a TextView that replaces the
     * container's contents.
     */
    fun nativeAdLoadDialog(dialog: Dialog) {
        val container = dialog.findViewById<ViewGroup>(R.id.native_container) ?: return
        AdLoader.Builder(dialog.context, NATIVE_ID).forNativeAd { ad ->
            val text = TextView(dialog.context)
            text.text = ad.headline
            container.removeAllViews()
            container.addView(text)
        }.build().loadAds(AdRequest.Builder().build(), 1)
    }

    /**
     * Fire-and-forget form: nothing runs after the ad.
     */
    fun showInterstitial(activity: Activity) {
        showInterstitialBack(activity, null)
    }

    // Calls back once the ad is closed, or at once when there is no ad, so the caller always goes on.
    fun showInterstitialBack(activity: Activity, callBack: RewardCallBack?) {
        InterstitialAd.load(activity, INTERSTITIAL_ID, AdRequest.Builder().build(), object : InterstitialAdLoadCallback() {
            // The close handler is set before show, so a close can't slip past the callback.
            override fun onAdLoaded(ad: InterstitialAd) {
                ad.onClosed = { callBack?.callback() }
                ad.show(activity)
            }

            override fun onAdFailedToLoad(error: String) {
                callBack?.callback()
            }
        })
    }
}
