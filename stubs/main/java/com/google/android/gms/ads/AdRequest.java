/*
 * Stand-in for the ads SDK's banner request. No ad is fetched with it.
 */
package com.google.android.gms.ads;

public class AdRequest {
    public static final class Builder {
        public AdRequest build() {
            return new AdRequest();
        }
    }
}
