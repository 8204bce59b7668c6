/*
 * Checks banners and interstitials through both KWAdmob classes, calling their static methods by
 * name as the native game would. The UI thread then runs the posted work before the test reads the
 * root layout or the interstitial log. Banners are checked for load, show, hide, size, position
 * and replacement; interstitials are checked for the order in which they are loaded, shown and
 * reloaded.
 */
package com.vellevel.admob;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;

import android.view.Gravity;
import android.widget.RelativeLayout;

import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.doubleclick.PublisherInterstitialAd;
import com.vellevel.icerunner.GameRun;
import com.vellevel.kwgamebox.KWGameBox;

import java.lang.reflect.Method;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.ParameterizedRobolectricTestRunner;
import org.robolectric.ParameterizedRobolectricTestRunner.Parameters;

/** Runs over both KWAdmob classes, which offer the native game the same calls. */
@RunWith(ParameterizedRobolectricTestRunner.class)
public class KWAdmobTest {
    /**
     * Each run is labelled by the class under test.
     */
    @Parameters(name = "{0}")
    public static List<Object[]> admobClasses() {
        return Arrays.asList(new Object[][] {
            {com.vellevel.admob.KWAdmob.class}, {com.vellevel.googleplayservices.KWAdmob.class}});
    }

    private final Class<?> admob;

    public KWAdmobTest(Class<?> admob) {
        this.admob = admob;
    }

    @Before
    public void start() throws Exception {
        // Clears the class's statics, so each run starts as if the add-on had never been called in
        // this activity.
        GameRun.resetStatics(admob);
        // The log is static and shared across runs, so it is emptied here.
        PublisherInterstitialAd.log.clear();
        GameRun.start();
    }

    /** Makes the native game's call, then lets the UI thread run it. */
    private void call(String name, Object... args) throws Exception {
        // Every public method with that name is invoked as static with the same arguments.
        for (Method m : admob.getMethods()) {
            if (m.getName().equals(name)) {
                m.invoke(null, args);
            }
        }
        // The calls only post work to the handler; nothing changes on screen until this runs it.
        GameRun.idle();
    }

    private RelativeLayout shownBanner() {
        // Child 0 is the game's GL view, so a shown banner is always the second child.
        assertEquals(2, KWGameBox.rootLayout.getChildCount());
        return (RelativeLayout) KWGameBox.rootLayout.getChildAt(1);
    }

    private AdView adView() {
        return (AdView) shownBanner().getChildAt(0);
    }

    @Test
    public void bannerLoadsThenShowsAtItsPositionAndHides() throws Exception {
        call("showBannerRelPos", 1);
        // Showing before any load adds nothing: the layout still holds only the game view.
        assertEquals(1, KWGameBox.rootLayout.getChildCount());

        // Index i passed to loadBanner expects sizes[i]; the last index, 6, expects BANNER again,
        // the same as 0.
        AdSize[] sizes = {AdSize.BANNER, AdSize.LARGE_BANNER, AdSize.MEDIUM_RECTANGLE,
            AdSize.FULL_BANNER, AdSize.LEADERBOARD, AdSize.SMART_BANNER, AdSize.BANNER};
        for (int size = 0; size < sizes.length; size++) {
            call("loadBanner", "unit-" + size, size);
            // Loading alone never adds the banner to the layout.
            assertEquals(1, KWGameBox.rootLayout.getChildCount());
            call("showBannerRelPos", 0);
            assertEquals("unit-" + size, adView().getAdUnitId());
            assertSame(sizes[size], adView().getAdSize());
            assertNotNull(adView().getRequest());
            call("hideBanner");
        }

        // Position i expects gravities[i]; position 6 expects the same gravity as 0.
        int[] gravities = {Gravity.TOP | Gravity.CENTER_HORIZONTAL, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL,
            Gravity.TOP | Gravity.LEFT, Gravity.TOP | Gravity.RIGHT, Gravity.BOTTOM | Gravity.LEFT,
            Gravity.BOTTOM | Gravity.RIGHT, Gravity.TOP | Gravity.CENTER_HORIZONTAL};
        for (int pos = 0; pos < gravities.length; pos++) {
            call("showBannerRelPos", pos);
            // A second show while shown is ignored: after showing at pos then at 2, the gravity is
            // still gravities[pos].
            call("showBannerRelPos", 2);
            assertEquals("position " + pos, gravities[pos], shownBanner().getGravity());
            call("hideBanner");
            assertEquals(1, KWGameBox.rootLayout.getChildCount());
        }

        call("showBannerAbsPos", 30, 40);
        // The same holds for absolute positions: after showing at (30, 40) then (1, 2), the
        // margins stay 30 and 40.
        call("showBannerAbsPos", 1, 2);
        RelativeLayout.LayoutParams at = (RelativeLayout.LayoutParams) shownBanner().getLayoutParams();
        assertEquals(30, at.leftMargin);
        assertEquals(40, at.topMargin);
    }

    @Test
    public void reloadWhileShownReplacesTheBanner() throws Exception {
        call("loadBanner", "first", 0);
        call("showBannerRelPos", 1);
        call("loadBanner", "second", 1);
        // Loading while shown removes the old banner, leaving only the game view.
        assertEquals(1, KWGameBox.rootLayout.getChildCount());
        call("showBannerRelPos", 1);
        assertEquals("second", adView().getAdUnitId());
    }

    @Test
    public void interstitialIsShownAndTheNextOneLoaded() throws Exception {
        call("showInterstitial");
        // Showing before any load does nothing.
        assertEquals(Collections.emptyList(), PublisherInterstitialAd.log);
        call("loadInterstitial", "inter");
        call("showInterstitial");
        // After the shown ad closes, the next one is loaded with the same unit id.
        assertEquals(Arrays.asList("loaded inter", "shown inter", "closed inter", "loaded inter"),
                PublisherInterstitialAd.log);
    }
}
