/*
 * Called by util.showInterstitialBack once an interstitial closes or fails.
 */
package com.talteren.arijitsinghringtonesong.util

interface RewardCallBack {
    fun callback()
}
