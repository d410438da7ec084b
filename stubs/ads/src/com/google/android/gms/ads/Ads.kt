// Stand-in for the mobile ads SDK, which is not served here: only the classes and members that the
// app calls. It shows no real ads; its AdLoader hands out one stand-in native ad per loadAds call,
// or, while adsAvailable is off (as when the network has no ad to serve), reports a failure.
package com.google.android.gms.ads

import android.content.Context
import android.os.Handler
import android.os.Looper
import android.widget.FrameLayout
import com.google.android.gms.ads.nativead.NativeAd

open class AdListener {
    open fun onAdFailedToLoad(adError: LoadAdError) {}
}

class LoadAdError(val message: String)

class AdRequest private constructor() {
    class Builder {
        fun build() = AdRequest()
    }
}

class AdSize private constructor() {
    companion object {
        val BANNER = AdSize()
    }
}

// A banner's place on the screen; it stays empty.
class AdView(context: Context) : FrameLayout(context) {
    var adUnitId: String? = null

    fun setAdSize(size: AdSize) {}

    fun loadAd(request: AdRequest) {}
}

class AdLoader private constructor(
    private val onNativeAd: NativeAd.OnNativeAdLoadedListener?,
    private val listener: AdListener?
) {
    var isLoading = false
        private set

    // Delivers one stand-in ad for each call, later on the main thread, as the SDK does.
    fun loadAds(request: AdRequest, maxNumberOfAds: Int) {
        isLoading = true
        Handler(Looper.getMainLooper()).post {
            isLoading = false
            if (adsAvailable) onNativeAd?.onNativeAdLoaded(NativeAd("Ad"))
            else listener?.onAdFailedToLoad(LoadAdError("No fill"))
        }
    }

    companion object {
        var adsAvailable = true
    }

    class Builder(private val context: Context, private val adUnitId: String) {
        private var onNativeAd: NativeAd.OnNativeAdLoadedListener? = null
        private var listener: AdListener? = null

        fun forNativeAd(onNativeAd: NativeAd.OnNativeAdLoadedListener): Builder {
            this.onNativeAd = onNativeAd
            return this
        }

        fun withAdListener(listener: AdListener): Builder {
            this.listener = listener
            return this
        }

        fun build() = AdLoader(onNativeAd, listener)
    }
}
