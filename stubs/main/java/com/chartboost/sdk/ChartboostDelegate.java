/*
 * Stand-in for the Chartboost SDK's delegate: the questions the SDK asks its app and the events
 * it reports back.
 */
package com.chartboost.sdk;

public interface ChartboostDelegate {
    boolean shouldDisplayInterstitial(String location);

    boolean shouldRequestInterstitial(String location);

    boolean shouldRequestInterstitialsInFirstSession();

    void didCacheInterstitial(String location);

    void didFailToLoadInterstitial(String location);

    void didDismissInterstitial(String location);

    void didCloseInterstitial(String location);

    void didClickInterstitial(String location);

    void didShowInterstitial(String location);

    boolean shouldDisplayMoreApps();

    void didFailToLoadMoreApps();

    void didDismissMoreApps();

    void didCloseMoreApps();

    void didClickMoreApps();

    boolean shouldDisplayLoadingViewForMoreApps();

    void didCacheMoreApps();

    void didShowMoreApps();

    boolean shouldRequestMoreApps();

    void didFailToLoadUrl(String url);
}
