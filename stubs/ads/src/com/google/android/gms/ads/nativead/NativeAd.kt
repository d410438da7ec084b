// Stand-in for the mobile ads SDK's native ad: a headline only.
package com.google.android.gms.ads.nativead

class NativeAd(val headline: String?) {
    // The stand-in holds nothing to release.
    fun destroy() {}

    fun interface OnNativeAdLoadedListener {
        fun onNativeAdLoaded(ad: NativeAd)
    }
}
