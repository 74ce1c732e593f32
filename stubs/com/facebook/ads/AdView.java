/*
 * Stand-in for AdView of Facebook Audience Network (com.facebook.ads), an ad service the app is
 * not rebuilt against: an ad-service stand-in that never fills. loadAd() gets no ad, so the banner
 * stays empty and GONE.
 */
package com.facebook.ads;

import android.content.Context;
import android.util.Log;
import android.widget.LinearLayout;

public class AdView extends LinearLayout {
    private final String placementId;
    private final AdSize adSize;

    public AdView(Context context, String placementId, AdSize adSize) {
        super(context);
        this.placementId = placementId;
        this.adSize = adSize;
        setVisibility(GONE);
    }

    /** No ad network here: the request ends with no fill and the view stays empty and GONE. */
    public void loadAd() {
        Log.d("AdView", "No fill for placement " + placementId + " (" + adSize.getHeight() + " dp banner)");
        setVisibility(GONE);
    }
}
