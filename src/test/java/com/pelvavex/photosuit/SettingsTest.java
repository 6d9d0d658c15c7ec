/*
 * Robolectric tests of how SplashActivity fetches settings from the local StubServer that StandIn
 * runs, stores them in preferences and acts on them. setUp starts that server and keeps the
 * shipped settings.json text. A test may rewrite the served file with serve, and restore writes
 * the shipped text back afterwards, because every test shares the one server and data folder.
 * fetched builds the splash and alternates looper idling with real waiting until LAST_META_DATE
 * becomes today, the sign that the answer was handled.
 */
package com.pelvavex.photosuit;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.app.AlertDialog;

import com.pelvavex.howtodraw.CategoryListActivity;
import com.pelvavex.photosuit.util.AppUtils;
import com.pelvavex.photosuit.util.PrefKeys;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Date;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * The settings file the server reads, inside StandIn.data.
     */
    private File settings;
    /**
     * The original file text, read from the source tree, used both as the base for serve and to
     * restore the data after each test.
     */
    private String shipped;

    @Before
    public void setUp() throws Exception {
        StandIn.start();
        settings = new File(StandIn.data, "settings.json");
        shipped = new String(Files.readAllBytes(new File("stubs/server/data/settings.json").toPath()), UTF_8);
    }

    @After
    public void restore() throws Exception {
        // Deleting first turns a path that a test left as a named pipe, or removed, back into a
        // regular file; writing into a pipe without a reader would block.
        Files.deleteIfExists(settings.toPath());
        Files.write(settings.toPath(), shipped.getBytes(UTF_8));
    }

    /** Serves the shipped settings with each "key": old value pair replaced by "key": new value. */
    private void serve(String... keyOldNew) throws Exception {
        String json = shipped;
        // Arguments come in triples, e.g. serve("statuscode", "1", "3") turns "statuscode": 1 into
        // "statuscode": 3; a pair not present in the text is left unchanged without error.
        for (int i = 0; i < keyOldNew.length; i += 3) {
            String key = "\"" + keyOldNew[i] + "\": ";
            json = json.replace(key + keyOldNew[i + 1], key + keyOldNew[i + 2]);
        }
        Files.write(settings.toPath(), json.getBytes(UTF_8));
    }

    private static void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    private String lastMetaDate() {
        return AppUtils.loadString(app, "LAST_META_DATE", "");
    }

    private static String today() {
        return AppUtils.formatDate(new Date().getTime(), "dd-MM-yyyy");
    }

    /** Starts the splash and runs it until its settings request is answered (before home opens). */
    private SplashActivity fetched() {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // Two seconds let the splash send its request; idleUntil then waits for the HTTP answer,
        // which arrives on another thread.
        idle(2000);
        assertTrue(StandIn.idleUntil(() -> today().equals(lastMetaDate())));
        return splash;
    }

    private static String updateButton(AlertDialog dialog) {
        return dialog.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString();
    }

    @Test
    public void settingsAreAppliedAndFetchedOncePerDay() {
        fetched();
        assertEquals("stub-admob-banner", AppUtils.loadString(app, PrefKeys.PREF_ADMOB_BANNER_ID, ""));
        assertEquals("stub-fb-banner", AppUtils.loadString(app, PrefKeys.PREF_FACEBOOK_BANNER_ID, ""));
        assertEquals("stub-admob-interstitial", AppUtils.loadString(app, PrefKeys.ADMOB_STATIC_ID, ""));
        assertEquals("stub-fb-interstitial", AppUtils.loadString(app, PrefKeys.FACEBOOK_STATIC_ID, ""));
        String[] ints = {"google_ad_ratio", "facebook_ad_ratio", "rate_us_count", "PROGRESS_DELAY",
                "interstitial_position", "direct_position", "rotate_position"};
        // These are the values in the shipped settings.json.
        int[] expected = {60, 40, 3, 1500, 6, 4, 8};
        for (int i = 0; i < ints.length; i++) {
            assertEquals(ints[i], expected[i], AppUtils.loadInt(app, ints[i], 0));
        }
        assertTrue(AppUtils.loadBoolean(app, "rotate_data", false));
        assertFalse(AppUtils.loadBoolean(app, "show_progress", true));
        assertTrue(AppUtils.loadBoolean(app, "reload_ad_view", false));

        SplashActivity again = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // A second splash on the same day does not schedule checkConnection, so settings are
        // fetched at most once per day.
        assertFalse(again.handler.hasCallbacks(again.checkConnection));
    }

    @Test
    public void status3MarksTheServiceUnavailableAndHomeSaysSoOnResume() throws Exception {
        serve("statuscode", "1", "3");
        SplashActivity splash = fetched();
        assertTrue(AppUtils.loadBoolean(app, PrefKeys.KEY_SERVICE_DISABLED, false));
        // One more second lets the splash start the home screen, whose intent is then built into
        // DashActivity.
        idle(1000);
        Intent home = shadowOf(splash).getNextStartedActivity();
        ShadowToast.reset();
        Robolectric.buildActivity(DashActivity.class, home).setup();
        assertEquals(app.getString(R.string.no_service_available), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void anUpdateOfferShowsOnTheSplashOrReachesTheOpenScreensAfterHomeOpened() throws Exception {
        // update_app becomes 1 and the server's version code 99, above the app's, so an update
        // offer is due.
        serve("update_app", "0", "1", "current_version_code", "1", "99");
        assertEquals("Update", updateButton(fetched().alert.dialog));

        // next day, slow server (its settings file a pipe it waits on): the answer comes once the
        // home screen is open, and is broadcast to the open screens
        AppUtils.saveString(app, "LAST_META_DATE", "01-01-2020");
        // The offer text is kept in memory because the file is replaced by a pipe next.
        byte[] offer = Files.readAllBytes(settings.toPath());
        Files.delete(settings.toPath());
        // mkfifo turns the settings path into a named pipe, so the server's read blocks until the
        // thread below writes to it; the host must provide mkfifo.
        assertEquals(0, new ProcessBuilder("mkfifo", settings.getPath()).start().waitFor());
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        idle(3000);
        // The splash does not wait for the answer: after three seconds it has already started
        // home.
        assertEquals(DashActivity.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
        Intent open = new Intent(app, CategoryListActivity.class).putExtra("categoryAllDatInfoClass", "{\"name\":\"animals\"}");
        CategoryListActivity list = Robolectric.buildActivity(CategoryListActivity.class, open).setup().get();
        new Thread(() -> { // the stand-in answers now
            try {
                Files.write(settings.toPath(), offer);
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
        }).start();
        assertTrue(StandIn.idleUntil(() -> today().equals(lastMetaDate())));
        // The splash shows no dialog because the answer came after it had moved on.
        assertNull(splash.alert.dialog);
        // Four seconds let the broadcast reach the open list screen and its dialog appear.
        idle(4000);
        assertEquals("Update", updateButton(list.alert.dialog));
    }

    @Test
    public void noOfferWhenTheServerVersionIsNotHigher() throws Exception {
        // update_app is 2 but the version code is unchanged, so no dialog shows and
        // isshowupdateDialog stays false.
        serve("update_app", "0", "2");
        assertNull(fetched().alert.dialog);
        assertFalse(AppUtils.loadBoolean(app, "isshowupdateDialog", false));
    }

    @Test
    public void settingsTheServerCannotServeLeaveTheCachedOnesInUse() throws Exception {
        fetched();
        // A past date forces a new fetch, and deleting the file leaves the server nothing to
        // serve.
        AppUtils.saveString(app, "LAST_META_DATE", "01-01-2020");
        Files.delete(settings.toPath());
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        ShadowLog.clear();
        idle(2000);
        // The AsyncHttpRH log entry shows that the failed response was processed, a real-time
        // event that idling alone cannot wait for.
        assertTrue(StandIn.idleUntil(() -> !ShadowLog.getLogsForTag("AsyncHttpRH").isEmpty())); // answer read
        idle(1000);
        // The date and every stored value keep their earlier state, and the splash still goes on
        // to home.
        assertEquals("01-01-2020", lastMetaDate());
        assertEquals(3, AppUtils.loadInt(app, "rate_us_count", 0));
        assertEquals("stub-admob-banner", AppUtils.loadString(app, PrefKeys.BANNER_AD_UNIT_ID, ""));
        assertEquals(DashActivity.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
    }
}
