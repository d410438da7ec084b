// Stand-in for the mobile ads SDK's interstitial: there is never an ad to show, so load always
// reports a failure.
package com.google.android.gms.ads.interstitial

import android.app.Activity
import android.content.Context
import com.google.android.gms.ads.AdRequest

class InterstitialAd private constructor() {
    var onClosed: (() -> Unit)? = null

    fun show(activity: Activity) {
        onClosed?.invoke()
    }

    companion object {
        fun load(context: Context, adUnitId: String, request: AdRequest, callback: InterstitialAdLoadCallback) {
            callback.onAdFailedToLoad("No ad to show")
        }
    }
}

abstract class InterstitialAdLoadCallback {
    abstract fun onAdLoaded(ad: InterstitialAd)
    abstract fun onAdFailedToLoad(error: String)
}
