/*
 * Stand-in for the ads SDK's interstitial request. No ad is fetched with it.
 */
package com.google.android.gms.ads.doubleclick;

public class PublisherAdRequest {
    public static final class Builder {
        public PublisherAdRequest build() {
            return new PublisherAdRequest();
        }
    }
}
