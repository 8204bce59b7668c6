/*
 * Stand-in for the Chartboost ad SDK. It asks its delegate before each request and display and
 * reports back through it, but fetches and draws no ad: what it cached and showed is kept here.
 */
package com.chartboost.sdk;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

public class Chartboost {
    public static final String DEFAULT_LOCATION = "Default";

    private static Chartboost shared;

    public Activity activity;
    public String appId;
    public String appSignature;
    public ChartboostDelegate delegate;
    public boolean sessionStarted;
    public final List<String> cachedInterstitials = new ArrayList<>();
    public final List<String> shownInterstitials = new ArrayList<>();
    public boolean moreAppsCached;
    public boolean moreAppsShown;

    public static Chartboost sharedChartboost() {
        if (shared == null) {
            shared = new Chartboost();
        }
        return shared;
    }

    public void onCreate(Activity activity, String appId, String appSignature, ChartboostDelegate delegate) {
        this.activity = activity;
        this.appId = appId;
        this.appSignature = appSignature;
        this.delegate = delegate;
    }

    public void startSession() {
        sessionStarted = true;
    }

    public void onStart(Activity activity) {
        this.activity = activity;
        sessionStarted = true;
    }

    public void cacheInterstitial() {
        cacheInterstitial(DEFAULT_LOCATION);
    }

    public void cacheInterstitial(String location) {
        if (delegate.shouldRequestInterstitial(location)) {
            cachedInterstitials.add(location);
            // didCacheInterstitial comes within this call, where the real SDK calls it only once
            // the ad has been fetched over the network.
            delegate.didCacheInterstitial(location);
        }
    }

    public void showInterstitial() {
        showInterstitial(DEFAULT_LOCATION);
    }

    public void showInterstitial(String location) {
        if (delegate.shouldDisplayInterstitial(location)) {
            shownInterstitials.add(location);
            delegate.didShowInterstitial(location);
        }
    }

    public void cacheMoreApps() {
        if (delegate.shouldRequestMoreApps()) {
            moreAppsCached = true;
            // Likewise, didCacheMoreApps comes at once here.
            delegate.didCacheMoreApps();
        }
    }

    public void showMoreApps() {
        if (delegate.shouldDisplayMoreApps()) {
            moreAppsShown = true;
            delegate.didShowMoreApps();
        }
    }
}
