// Stand-in for the mobile ads SDK, which is not served here: only the classes and members that the
// app calls. It shows no real ads; its AdLoader hands out one stand-in native ad per loadAds call.
package com.google.android.gms.ads

import android.content.Context
import android.os.Handler
import android.os.Looper
import android.widget.FrameLayout
import com.google.android.gms.ads.nativead.NativeAd

open class AdListener {
    open fun onAdLoaded() {}
}

class AdRequest private constructor() {
    class Builder {
        fun build() = AdRequest()
    }
}

class AdSize private constructor(val width: Int, val height: Int) {
    companion object {
        @JvmField
        val BANNER = AdSize(320, 50)
    }
}

// A banner's place on the screen; it stays empty.
class AdView(context: Context) : FrameLayout(context) {
    var adUnitId: String? = null
    private var adSize: AdSize? = null

    fun setAdSize(size: AdSize) {
        adSize = size
    }

    fun loadAd(request: AdRequest) {}
}

class AdLoader private constructor(
    private val onNativeAd: NativeAd.OnNativeAdLoadedListener?,
    private val listener: AdListener?
) {
    var isLoading = false
        private set

    // Delivers the ads on the main thread, one after another, as the SDK does.
    fun loadAds(request: AdRequest, count: Int) {
        isLoading = true
        val handler = Handler(Looper.getMainLooper())
        for (i in 1..count) {
            handler.post {
                if (i == count) isLoading = false
                onNativeAd?.onNativeAdLoaded(NativeAd("Ad"))
                listener?.onAdLoaded()
            }
        }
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
