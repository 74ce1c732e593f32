/*
 * Stand-in for InterstitialAd of Facebook Audience Network (com.facebook.ads), an ad service the
 * app is not rebuilt against: an ad-service stand-in that never fills. loadAd() gets no ad,
 * isAdLoaded() is always false and show() shows nothing.
 */
package com.facebook.ads;

import android.content.Context;
import android.util.Log;

public class InterstitialAd {
    private final String placementId;

    public InterstitialAd(Context context, String placementId) {
        this.placementId = placementId;
    }

    /** No ad network here: the request ends with no fill. */
    public void loadAd() {
        Log.d("InterstitialAd", "No fill for placement " + placementId);
    }

    public boolean isAdLoaded() {
        return false;
    }

    /** Nothing is ever loaded, so nothing is shown; returns false. */
    public boolean show() {
        return false;
    }
}
