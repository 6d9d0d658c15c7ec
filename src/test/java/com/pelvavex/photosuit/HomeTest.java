/*
 * Robolectric tests of DashActivity, the home screen. They cover the title font and privacy policy
 * link, when the rate-us dialog appears and how it moves its counters, and the rate, share and
 * feedback intents online and offline. They also cover the double-back exit and the retry of a
 * click once storage permission is granted. Helpers tap a view by its visible text and take the
 * next started activity from the activity's shadow, while idle advances the looper clock so that
 * delayed dialogs and toasts appear on time.
 */
package com.pelvavex.photosuit;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.app.wallpaper.DashboardActivity;
import com.pelvavex.howtodraw.AllCategoryListActivity;
import com.pelvavex.photosuit.util.AppUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class HomeTest {
    private final Context app = RuntimeEnvironment.getApplication();

    private static DashActivity start() {
        return Robolectric.buildActivity(DashActivity.class).setup().get();
    }

    private void offline() {
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
    }

    private static void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /** Clicks the view of the screen showing the given text, as the user taps it. */
    private static void tap(Activity a, int text) {
        // find returns the first depth-first match, so an absent text gives null and performClick
        // throws NullPointerException; assertTrue also requires that the view had a click
        // listener.
        assertTrue(find(a.getWindow().getDecorView(), a.getString(text)).performClick());
        // Runs tasks that are already due, so work posted by the click is done before the caller
        // asserts.
        idle(0);
    }

    private static View find(View v, String text) {
        // Matches on the whole text exactly, so a label with extra characters is not found.
        if (v instanceof TextView && text.equals(((TextView) v).getText().toString())) return v;
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            View f = find(((ViewGroup) v).getChildAt(i), text);
            if (f != null) return f;
        }
        return null;
    }

    private static Intent next(Activity a) {
        // Robolectric removes the intent it returns from the queue, so each call yields the
        // following started intent or null.
        return shadowOf(a).getNextStartedActivity();
    }

    @Test
    public void theTitleFontAndThePrivacyPolicyLink() {
        DashActivity dash = start();
        TextView title = dash.findViewById(R.id.tvtitle);
        // The typeface shadow records the asset path the font was created from as its family name.
        assertEquals("fonts/Drawing_Guides.ttf", shadowOf(title.getTypeface()).getFontDescription().getFamilyName());
        dash.findViewById(R.id.tvpolicy).performClick();
        Intent policy = next(dash);
        assertEquals(PrivacyPolicy.class.getName(), policy.getComponent().getClassName());
        PrivacyPolicy screen = Robolectric.buildActivity(PrivacyPolicy.class, policy).setup().get();
        assertEquals(screen.getString(R.string.privacy_policy_text),
                ((TextView) screen.findViewById(R.id.txt_policy)).getText().toString());
    }

    @Test
    public void theRateUsDialogShowsAfterThreeSecondsOnceTheAppWasOpenedOftenEnough() {
        // Both counts are 5, so app_open_count has reached rate_us_count and the dialog is due on
        // this start.
        AppUtils.saveInt(app, "rate_us_count", 5);
        AppUtils.saveInt(app, "app_open_count", 5);
        start();
        // 2900 ms shows no dialog and 100 ms more shows it, which pins the delay at three seconds.
        idle(2900);
        assertNull(ShadowDialog.getLatestDialog());
        idle(100);
        Dialog later = ShadowDialog.getLatestDialog();
        later.findViewById(R.id.txt_later).performClick();
        assertFalse(later.isShowing());
        // Later resets app_open_count to 0, so the next start (0 < 5) shows no new dialog and the
        // latest one is still the dismissed dialog.
        assertEquals(0, AppUtils.loadInt(app, "app_open_count", 9));
        start();
        idle(3000);
        assertSame(later, ShadowDialog.getLatestDialog());  // 0 < 5: not yet again

        AppUtils.saveInt(app, "app_open_count", 5);
        DashActivity dash = start();
        idle(3000);
        Dialog rate = ShadowDialog.getLatestDialog();
        rate.findViewById(R.id.txt_save).performClick();
        assertFalse(rate.isShowing());
        // Rating stores -1 as app_open_count and opens the store page for this package.
        assertEquals(-1, AppUtils.loadInt(app, "app_open_count", 9));
        assertEquals("market://details?id=" + app.getPackageName(), next(dash).getDataString());
        AppUtils.saveInt(app, "rate_us_count", -1);  // -1 >= -1, yet "rated" keeps it hidden
        start();
        idle(3000);
        assertSame(rate, ShadowDialog.getLatestDialog());
    }

    @Test
    public void rateShareAndFeedbackStartTheirScreensOnlineAndToastOffline() {
        DashActivity dash = start();
        // Rate us from the menu also stores -1 before opening the store.
        tap(dash, R.string.rate_us);
        assertEquals(-1, AppUtils.loadInt(app, "app_open_count", 0));
        Intent store = next(dash);
        assertTrue(store.getDataString().startsWith("market://"));
        // A progress dialog stays open while the store is shown and is dismissed when the activity
        // result comes back, even a cancelled one.
        Dialog progress = ShadowDialog.getLatestDialog();
        assertTrue(progress.isShowing());
        shadowOf(dash).receiveResult(store, Activity.RESULT_CANCELED, null);
        assertFalse(progress.isShowing());

        tap(dash, R.string.share_app);
        // Share starts a chooser; the share intent itself travels inside it as EXTRA_INTENT.
        Intent share = next(dash).getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).endsWith(app.getPackageName()));

        tap(dash, R.string.feedback);
        Intent mail = next(dash);
        assertEquals(Intent.ACTION_SEND, mail.getAction());
        assertArrayEquals(new String[]{dash.getString(R.string.support_address)}, mail.getStringArrayExtra(Intent.EXTRA_EMAIL));
        assertEquals("Feedback for " + dash.getString(R.string.app_name) + " downloaded from Google Play Store",
                mail.getStringExtra(Intent.EXTRA_SUBJECT));

        // A known value of 2 set before going offline shows that an offline rate tap leaves the
        // counter alone.
        AppUtils.saveInt(app, "app_open_count", 2);
        offline();
        for (int button : new int[]{R.string.rate_us, R.string.share_app, R.string.feedback}) {
            // Resetting the toasts makes each button's assertion see only its own toast.
            ShadowToast.reset();
            tap(dash, button);
            assertEquals(dash.getString(R.string.connection_not_available), ShadowToast.getTextOfLatestToast());
            assertNull(next(dash));
        }
        assertEquals(2, AppUtils.loadInt(app, "app_open_count", 0));
    }

    @Test
    public void feedbackPrefersAGmailClient() {
        // Two handlers are registered for a text/plain ACTION_SEND; Gmail must be picked even
        // though another client exists.
        for (String pkg : new String[]{"com.google.android.gm", "org.other.mail"}) {
            ResolveInfo info = new ResolveInfo();
            info.activityInfo = new ActivityInfo();
            info.activityInfo.packageName = pkg;
            info.activityInfo.name = pkg + ".Compose";
            shadowOf(app.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_SEND).setType("text/plain"), info);
        }
        DashActivity dash = start();
        tap(dash, R.string.feedback);
        assertEquals("com.google.android.gm.Compose", next(dash).getComponent().getClassName());
    }

    @Test
    public void backOnceWarnsAndBackTwiceWithinTwoSecondsExits() {
        DashActivity dash = start();
        idle(5000);
        dash.onBackPressed();
        assertFalse(dash.isFinishing());
        assertEquals(dash.getString(R.string.exit_msg), ShadowToast.getTextOfLatestToast());
        // 2500 ms is past the two-second window, so this back only warns again; the next one, 1000
        // ms later, falls inside the window and exits.
        idle(2500);
        dash.onBackPressed();  // too late: warns again
        assertFalse(dash.isFinishing());
        idle(1000);
        dash.onBackPressed();
        assertTrue(dash.isFinishing());
    }

    @Test
    public void aGrantedStoragePermissionRetriesTheClick() {
        offline();
        DashActivity dash = start();
        String[] perms = {Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE};
        dash.findViewById(R.id.lyIdeas).performClick();
        assertArrayEquals(perms, shadowOf(dash).getLastRequestedPermission().requestedPermissions);
        int code = shadowOf(dash).getLastRequestedPermission().requestCode;
        next(dash);  // the system's permission screen
        // -1 and 0 are PackageManager.PERMISSION_DENIED and PERMISSION_GRANTED.
        dash.onRequestPermissionsResult(code, perms, new int[]{-1, -1});
        assertNull(next(dash));  // denied: nothing
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(perms);
        dash.onRequestPermissionsResult(code, perms, new int[]{0, 0});
        assertEquals(DashboardActivity.class.getName(), next(dash).getComponent().getClassName());
        // The same granted result with request code 494 opens AllCategoryListActivity, so which
        // click is retried depends on the request code.
        dash.onRequestPermissionsResult(494, perms, new int[]{0, 0});
        assertEquals(AllCategoryListActivity.class.getName(), next(dash).getComponent().getClassName());
    }
}
