/*
 * Robolectric tests of the splash screen's start: with a network it opens DashActivity once the
 * main looper has advanced 3 seconds, and with no active network it shows its alert and starts
 * nothing.
 */
package com.pelvavex.photosuit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.support.v7.app.AlertDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    public void onlineTheSplashOpensTheHomeScreenAfterItsDelay() throws Exception {
        assertTrue(RuntimeEnvironment.getApplication() instanceof MyApplication);
        StandIn.start();
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // Nothing starts during setup, so the home screen only opens once the looper time below
        // has passed.
        assertNull(shadowOf(splash).getNextStartedActivity());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3000));
        assertEquals(DashActivity.class.getName(),
                shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void offlineTheSplashShowsTheConnectionAlertAndStays() {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network set here, this test differs from the online one, which keeps
        // Robolectric's default connected network.
        shadowOf(cm).setActiveNetworkInfo(null);
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // 5000 ms is past the 3000 ms the online test needs, so the null check below shows the
        // splash stays put instead of leaving late.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(5000));
        AlertDialog dialog = splash.alert.dialog;
        assertTrue(dialog.isShowing());
        assertNull(shadowOf(splash).getNextStartedActivity());
    }
}
