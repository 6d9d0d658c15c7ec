/*
 * Robolectric tests of the ad behaviour seen from BlogWebview and DashActivity. Each test sets
 * preferences through AppUtils, builds an activity and advances the main looper's clock with idle.
 * It then checks the adLayout container, the counters stored in preferences or the next started
 * activity. The banner is added only after BlogWebview's start delay, so banner checks first idle
 * four seconds. The offline paths are reached by clearing the active network on the
 * ConnectivityManager shadow.
 */
package com.pelvavex.photosuit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.View;
import android.widget.LinearLayout;

import com.pelvavex.howtodraw.AllCategoryListActivity;
import com.pelvavex.photosuit.util.AdManager;
import com.pelvavex.photosuit.util.AppUtils;
import com.pelvavex.photosuit.util.PrefKeys;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.Date;

/** Ads through the never-filling stand-ins: banner gates and fallback, counters, rotation, navigation. */
@RunWith(RobolectricTestRunner.class)
public class AdsTest {
    /**
     * The Robolectric application; preferences written through it are the same ones the activities
     * under test read.
     */
    private final Context app = RuntimeEnvironment.getApplication();

    /**
     * Advances the main looper's clock by ms and runs every task due by then, so postDelayed work
     * fires at a known point instead of in real time.
     */
    private static void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    private void offline() {
        // A null active network makes the app's connectivity check see no connection for the rest
        // of the test.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
    }

    private static BlogWebview blog() {
        return Robolectric.buildActivity(BlogWebview.class).setup().get();
    }

    /** A BlogWebview after its ad start delay: its adLayout. */
    private static LinearLayout blogBanner() {
        BlogWebview blog = blog();
        idle(4000);
        return blog.findViewById(R.id.adLayout);
    }

    @Test
    public void unfilledSharedBannerSwitchesToReloadModeWhichFallsBackOnce() {
        LinearLayout ad = blogBanner();
        // AdMob first (google_ad_ratio 100), then Facebook once.
        assertTrue(AppUtils.loadBoolean(app, "reload_ad_view", false));
        assertEquals(View.VISIBLE, ad.getVisibility());
        assertEquals(1, ad.getChildCount());
        assertTrue(ad.getChildAt(0) instanceof com.facebook.ads.AdView);

        // Swapping the ratios puts Facebook first, so the one fallback is now the AdMob view.
        AppUtils.saveInt(app, "google_ad_ratio", 0);
        AppUtils.saveInt(app, "facebook_ad_ratio", 100);
        ad = blogBanner();
        View fallback = ad.getChildAt(0);
        assertTrue(fallback instanceof com.google.android.gms.ads.AdView);
        // Ten more seconds of looper time show that the fallback is neither reloaded nor replaced:
        // the same single child stays.
        idle(10000);
        assertEquals(1, ad.getChildCount());
        assertSame(fallback, ad.getChildAt(0));
    }

    @Test
    public void adsRemovedAdFreeTooEarlyOrOfflineRemoveTheBanner() {
        // Each gate alone must suppress the banner: ads removed, ads disabled, or a last ad-update
        // date of today with show_ad_after_days 3, so the waiting period has not passed.
        Runnable[] gates = {
                () -> AppUtils.saveBoolean(app, PrefKeys.ADS_REMOVED, true),
                () -> AppUtils.saveBoolean(app, PrefKeys.KEY_AD_DISABLED, true),
                () -> {
                    AppUtils.saveInt(app, "show_ad_after_days", 3);
                    AppUtils.saveString(app, "last_user_ad_update_date",
                            AppUtils.formatDate(new Date().getTime(), "dd-MM-yyyy"));
                }};
        for (Runnable gate : gates) {
            gate.run();
            LinearLayout ad = blogBanner();
            assertEquals(0, ad.getChildCount());
            assertEquals(View.GONE, ad.getVisibility());
            // Clearing the app's preference file after each gate leaves exactly one gate active
            // per pass and none for the online check below.
            app.getSharedPreferences(app.getPackageName(), Context.MODE_PRIVATE).edit().clear().commit();
        }
        BlogWebview blog = blog();
        idle(4000);
        LinearLayout ad = blog.findViewById(R.id.adLayout);
        assertEquals(1, ad.getChildCount());
        // The connection is checked again on each startLoadAdd call, so going offline after a
        // banner is shown removes the child already added.
        offline();
        blog.startLoadAdd(R.id.adLayout);
        assertEquals(0, ad.getChildCount());
        assertEquals(View.GONE, ad.getVisibility());
    }

    @Test
    public void sharedBannerShowsWhileLoadingAndRotationHidesItForThreeSeconds() {
        BlogWebview blog = blog();
        // initialize before loadAdd makes the shared banner MyApplication.mAdView, which is put
        // into adLayout while it is still loading.
        AdManager.initialize(blog);
        blog.loadAdd();
        LinearLayout ad = blog.findViewById(R.id.adLayout);
        assertSame(((MyApplication) blog.getApplication()).mAdView, ad.getChildAt(0));

        // With rotate_position 1, a single rotateAd call reaches the rotation point; the banner is
        // then hidden and shows again after 3000 ms.
        AppUtils.saveInt(app, "rotate_position", 1);
        blog.rotateAd();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.GONE, ad.getVisibility());
        idle(3000);
        assertEquals(View.VISIBLE, ad.getVisibility());
    }

    @Test
    public void backAdvancesTheInterstitialCountersOnlyOnline() {
        // With interstitial_position 2, progress_ad_counter goes 0 to 1 on the first back; the
        // second back reaches 2, so it restarts at 0 while ad_counter_progress and Common_Counter
        // reach 2.
        AppUtils.saveInt(app, "interstitial_position", 2);
        BlogWebview blog = blog();
        blog.onBackPressed();
        assertTrue(blog.isFinishing());
        assertEquals(1, AppUtils.loadInt(app, "progress_ad_counter", -1));
        blog().onBackPressed();
        // The second back reaches the position: the counter restarts, the common count goes on.
        assertEquals(0, AppUtils.loadInt(app, "progress_ad_counter", -1));
        assertEquals(2, AppUtils.loadInt(app, "ad_counter_progress", -1));
        assertEquals(2, AppUtils.loadInt(app, "Common_Counter", -1));

        // Offline, a further back leaves both running totals at 2.
        offline();
        blog().onBackPressed();
        assertEquals(2, AppUtils.loadInt(app, "ad_counter_progress", -1));
        assertEquals(2, AppUtils.loadInt(app, "Common_Counter", -1));
    }

    @Test
    public void navigationAndDownloadGoOnAtOnceWithoutALoadedInterstitial() {
        // Granting storage permissions first keeps the start click from being turned into a
        // permission request.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        DashActivity dash = Robolectric.buildActivity(DashActivity.class).setup().get();
        dash.findViewById(R.id.lyStart).performClick();
        assertEquals(AllCategoryListActivity.class.getName(),
                shadowOf(dash).getNextStartedActivity().getComponent().getClassName());

        boolean[] dismissed = {false};
        // With no interstitial loaded, the callback runs at once, inside the call, so the flag is
        // already set on return.
        dash.onDownloadInterstitalAD(dash, () -> dismissed[0] = true);
        assertTrue(dismissed[0]);
    }
}
