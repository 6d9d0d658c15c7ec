/*
 * Robolectric tests of smaller pieces: BlogWebview's page loading, history and offline alert,
 * DownloadingDialog's progress and close button, DashActivity's update dialog and no-service
 * toast, the crash handler SplashActivity installs, and AppUtils.cancelAlarms. Each test builds
 * its own objects and reads the results from Robolectric shadows: loaded URLs, dialog state,
 * toasts, logs and scheduled alarms.
 */
package com.pelvavex.photosuit;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.AsyncTask;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.webkit.WebView;
import android.widget.TextView;

import com.android.alarmservice.AlarmReceiver;
import com.pelvavex.photosuit.download.DownloadingDialog;
import com.pelvavex.photosuit.util.AppUtils;
import com.pelvavex.photosuit.util.PrefKeys;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SmallScreensTest {
    private final Context app = RuntimeEnvironment.getApplication();

    /**
     * The typeface shadow keeps the asset path the font was created from as its family name.
     */
    private static String font(TextView v) {
        return shadowOf(v.getTypeface()).getFontDescription().getFamilyName();
    }

    @Test
    public void theBlogPageLoadsAndBackStepsThroughItsHistory() {
        BlogWebview blog = Robolectric.buildActivity(BlogWebview.class).setup().get();
        WebView web = blog.findViewById(R.id.blog_webview);
        String first = shadowOf(web).getLastLoadedUrl();
        assertEquals("http://www.tattoo.com/tattoo-designs", first);
        shadowOf(web).pushEntryToHistory(first);  // the shadow keeps no history by itself
        // Returning true means the activity loads the link itself, so the last loaded URL is now
        // the second page.
        assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "http://www.tattoo.com/2"));
        shadowOf(web).pushEntryToHistory(shadowOf(web).getLastLoadedUrl());
        // With two history entries, the first back returns to the first page and keeps the
        // activity open; the second, with no history left, finishes it.
        blog.onBackPressed();
        assertEquals(first, web.getOriginalUrl());
        assertFalse(blog.isFinishing());
        blog.onBackPressed();
        assertTrue(blog.isFinishing());
    }

    @Test
    public void offlineTheBlogShowsTheConnectionAlertUntilOk() {
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        BlogWebview blog = Robolectric.buildActivity(BlogWebview.class).setup().get();
        AlertDialog alert = blog.alert.dialog;
        assertEquals(blog.getString(R.string.connection_not_available),
                ((TextView) alert.findViewById(android.R.id.message)).getText().toString());
        // The dismissal is posted, so the looper must run before the dialog reports it is closed.
        alert.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(alert.isShowing());
    }

    @Test
    public void theDownloadingDialogShowsItsPercentAndItsCloseButtonCancelsTheTask() {
        List<Boolean> told = new ArrayList<>();
        // The callback records each boolean it receives; closing passes true exactly once.
        DownloadingDialog dialog = new DownloadingDialog(app, "Saving", told::add);
        // An empty task is assigned, never executed, so that closing has a task to cancel.
        dialog.downloadTask = new AsyncTask<Void, Void, Void>() {
            protected Void doInBackground(Void... v) {
                return null;
            }
        };
        dialog.show();
        // 42 is shown as "42 %" in the percent view.
        dialog.updateProgress(42);
        TextView title = dialog.findViewById(R.id.txt_roung_pg_title);
        TextView percent = dialog.findViewById(R.id.txt_progress);
        assertEquals("Saving", title.getText().toString());
        assertEquals("42 %", percent.getText().toString());
        assertEquals("fonts/Roboto-Medium.ttf", font(title));  // CBTextView
        assertEquals("fonts/Roboto-Regular.ttf", font(percent));  // CTextView
        dialog.findViewById(R.id.imgClose).performClick();
        assertEquals(List.of(true), told);
        assertFalse(dialog.isShowing());
        assertTrue(dialog.downloadTask.isCancelled());
    }

    @Test
    public void theHomeScreenOffersAnUpdateForcedOnlyForUpdateApp2AndShowsNoService() {
        // With isshowupdateDialog set, each home start shows the update dialog; the loop checks
        // update_app 1 and 2.
        AppUtils.saveBoolean(app, "isshowupdateDialog", true);
        AppUtils.saveString(app, "update_url", "market://details?id=x");
        for (int updateApp = 1; updateApp <= 2; updateApp++) {
            AppUtils.saveInt(app, "update_app", updateApp);
            DashActivity dash = Robolectric.buildActivity(DashActivity.class).setup().get();
            AlertDialog update = dash.alert.dialog;
            // update_app 1 gives a cancelable dialog with a visible negative button (VISIBLE is
            // 0); update_app 2 gives neither, so the user cannot skip it.
            assertEquals(updateApp == 1, shadowOf(update).isCancelable());
            assertEquals(updateApp == 1, update.getButton(DialogInterface.BUTTON_NEGATIVE).getVisibility() == 0);
            update.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals("market://details?id=x", shadowOf(dash).getNextStartedActivity().getDataString());
        }
        // Without the update flag and with the temporary ban flag set, home toasts no-service and
        // creates no alert.
        AppUtils.saveBoolean(app, "isshowupdateDialog", false);
        AppUtils.saveBoolean(app, PrefKeys.SHARD_PREF_SERVICE_IS_DEVICE_BAND_TEMP, true);
        DashActivity dash = Robolectric.buildActivity(DashActivity.class).setup().get();
        assertEquals(dash.getString(R.string.no_service_available), ShadowToast.getTextOfLatestToast());
        assertNull(dash.alert.dialog);
    }

    @Test
    public void theSplashCrashHandlerLogsTheExceptionAndHandsItOn() {
        List<Throwable> before = new ArrayList<>();
        // The earlier default handler is restored in finally so later tests keep it.
        Thread.UncaughtExceptionHandler saved = Thread.getDefaultUncaughtExceptionHandler();
        // This recorder is installed before the splash is created, so the handler the splash
        // installs finds it as the one to hand on to.
        Thread.setDefaultUncaughtExceptionHandler((t, e) -> before.add(e));
        try {
            Robolectric.buildActivity(SplashActivity.class).create();
            RuntimeException crash = new RuntimeException("boom");
            // The handler the splash installed is called directly, so nothing is actually thrown.
            Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), crash);
            // The exception is logged under CrashHandler and then passed on, reaching the recorder
            // once.
            assertSame(crash, ShadowLog.getLogsForTag("CrashHandler").get(0).throwable);
            assertEquals(List.of(crash), before);
        } finally {
            Thread.setDefaultUncaughtExceptionHandler(saved);
        }
    }

    @Test
    public void appStartCancelsBothPendingAlarms() {
        AlarmManager alarms = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
        // Request codes 0 and 1 give two distinct PendingIntents for the same AlarmReceiver
        // intent, so two alarms are scheduled.
        for (int code = 0; code < 2; code++) {
            alarms.set(AlarmManager.RTC, 1000, PendingIntent.getBroadcast(app, code,
                    new Intent(app, AlarmReceiver.class), PendingIntent.FLAG_IMMUTABLE));
        }
        assertEquals(2, shadowOf(alarms).getScheduledAlarms().size());
        // cancelAlarms must remove both, leaving no scheduled alarm.
        AppUtils.cancelAlarms(app);
        assertEquals(0, shadowOf(alarms).getScheduledAlarms().size());
    }
}
