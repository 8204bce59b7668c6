/*
 * Checks that KWChartBoost sets up the shared Chartboost instance on the UI thread with the given
 * id, signature and a delegate. It then checks that interstitials are shown and cached at their
 * location, that more-apps requests are refused, and that calls made before init do nothing but
 * log.
 */
package com.vellevel.chartboost;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.util.Log;

import com.chartboost.sdk.Chartboost;
import com.vellevel.icerunner.GameRun;
import com.vellevel.kwgamebox.KWGameBox;

import java.util.Arrays;
import java.util.Collections;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class KWChartBoostTest {
    private Chartboost sdk;

    @Before
    public void start() throws Exception {
        // init sets cb only when its posted work runs, so it is cleared to start each test
        // uninitialised.
        KWChartBoost.cb = null;
        GameRun.resetStatics(Chartboost.class);
        GameRun.start();
        // Taken after the reset, so it is the instance that init is expected to pick up.
        sdk = Chartboost.sharedChartboost();
    }

    private void init() {
        KWChartBoost.init("app-id", "app-secret");
        GameRun.idle();
    }

    @Test
    public void initSetsUpSharedChartboostOnUiThread() {
        KWChartBoost.init("app-id", "app-secret");
        // init only posts its work; cb stays null until the UI thread runs it.
        assertNull(KWChartBoost.cb);
        GameRun.idle();
        assertSame(sdk, KWChartBoost.cb);
        assertSame(KWGameBox.instance, sdk.activity);
        assertEquals("app-id", sdk.appId);
        assertEquals("app-secret", sdk.appSignature);
        assertTrue(sdk.delegate.shouldRequestInterstitialsInFirstSession());
        // The delegate lets interstitials load even in the first session.
        assertTrue(sdk.sessionStarted);
    }

    @Test
    public void interstitialsAreShownAndCachedAtTheirLocation() {
        init();
        KWChartBoost.showInterstitial("level-end");
        // A null location and an empty one both become "Default".
        KWChartBoost.showInterstitial(null);
        KWChartBoost.cacheInterstitial("menu");
        KWChartBoost.cacheInterstitial("");
        assertEquals(Arrays.asList("level-end", "Default"), sdk.shownInterstitials);
        assertEquals(Arrays.asList("menu", "Default"), sdk.cachedInterstitials);
    }

    @Test
    public void moreAppsAreRefusedByTheDelegate() {
        init();
        KWChartBoost.showMoreApps();
        KWChartBoost.cacheMoreApps();
        // The delegate refuses more apps, so neither showing nor caching reaches the SDK.
        assertFalse(sdk.moreAppsShown);
        assertFalse(sdk.moreAppsCached);
    }

    @Test
    public void callsBeforeInitDoNothing() {
        ShadowLog.clear();
        KWChartBoost.showInterstitial("level-end");
        KWChartBoost.cacheInterstitial("menu");
        KWChartBoost.showMoreApps();
        KWChartBoost.cacheMoreApps();
        // The first entry under the tag is an error, and no delegate or interstitial ever reaches
        // the SDK.
        assertEquals(Log.ERROR, ShadowLog.getLogsForTag("KWChartBoost").get(0).type);
        assertNull(sdk.delegate);
        assertEquals(Collections.emptyList(), sdk.shownInterstitials);
    }
}
