/*
 * Stand-in for the ads SDK's full-screen ad. A load succeeds at once; a shown ad has nobody to
 * close it, so it closes at once. What happened is kept in {@link #log}, oldest first.
 */
package com.google.android.gms.ads.doubleclick;

import android.content.Context;

import com.google.android.gms.ads.AdListener;

import java.util.ArrayList;
import java.util.List;

public class PublisherInterstitialAd {
    /** "loaded UNIT", "shown UNIT" and "closed UNIT" for every ad of this run. */
    public static final List<String> log = new ArrayList<>();

    private String adUnitId;
    private AdListener listener;
    private boolean loaded;

    public PublisherInterstitialAd(Context context) {
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public void setAdListener(AdListener listener) {
        this.listener = listener;
    }

    public void loadAd(PublisherAdRequest request) {
        loaded = true;
        log.add("loaded " + adUnitId);
        if (listener != null) {
            listener.onAdLoaded();
        }
    }

    public boolean isLoaded() {
        return loaded;
    }

    public void show() {
        if (!loaded) {
            return;
        }
        loaded = false;
        log.add("shown " + adUnitId);
        log.add("closed " + adUnitId);
        if (listener != null) {
            listener.onAdClosed();
        }
    }
}
