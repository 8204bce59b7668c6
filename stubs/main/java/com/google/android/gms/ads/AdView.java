/*
 * Stand-in for the ads SDK's banner view: an empty view group that keeps its ad unit, its size
 * and the request it was asked to load. No ad is fetched or drawn.
 */
package com.google.android.gms.ads;

import android.content.Context;
import android.widget.FrameLayout;

public class AdView extends FrameLayout {
    private String adUnitId;
    private AdSize adSize;
    private AdRequest request;

    public AdView(Context context) {
        super(context);
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public String getAdUnitId() {
        return adUnitId;
    }

    public void setAdSize(AdSize adSize) {
        this.adSize = adSize;
    }

    public AdSize getAdSize() {
        return adSize;
    }

    public void loadAd(AdRequest request) {
        this.request = request;
    }

    /** The request of the last loadAd, or null before any or once destroyed. */
    public AdRequest getRequest() {
        return request;
    }

    /** Drops the ad and its request; the view loads nothing more. */
    public void destroy() {
        request = null;
    }
}
