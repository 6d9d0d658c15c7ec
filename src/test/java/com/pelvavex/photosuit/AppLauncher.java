/*
 * Runs the app's startup under Robolectric as a manual launcher. base_url is set from a system
 * property, the splash is built and the looper is advanced three seconds. Then the intent the
 * splash started is used to build the home screen. print walks each visible view tree depth-first
 * and writes the text of every non-empty TextView, plus the LocalBaseActivity alert dialog when it
 * is showing.
 */
package com.pelvavex.photosuit;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.pelvavex.photosuit.util.AppUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

/**
 * Starts the app under Robolectric, its Android host here: the launcher SplashActivity, pointed at
 * the server given by -Dbase_url, then the screen it opens; prints the texts each screen shows.
 * Not part of the test run; README says how to start it.
 */
@RunWith(RobolectricTestRunner.class)
public class AppLauncher {

    @Test
    public void start() {
        // Defaults to localhost port 8080 when -Dbase_url is absent; it must be saved before the
        // splash is built so the splash's settings request goes there.
        AppUtils.saveString(RuntimeEnvironment.getApplication(), "base_url",
                System.getProperty("base_url", "http://localhost:8080/"));
        Activity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        print(splash);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3000));
        Intent next = shadowOf(splash).getNextStartedActivity();
        // No started activity means the splash stayed on screen, so it is printed again with
        // whatever it shows after the wait.
        if (next == null) {
            print(splash);
            return;
        }
        // The next screen is built as DashActivity from the splash's intent, whatever component
        // that intent names.
        Activity home = Robolectric.buildActivity(DashActivity.class, next).setup().get();
        print(home);
    }

    private static void print(Activity activity) {
        System.out.println("== " + activity.getClass().getSimpleName());
        print(activity.getWindow().getDecorView());
        if (activity instanceof LocalBaseActivity && ((LocalBaseActivity) activity).alert.isShowing()) {
            print(((LocalBaseActivity) activity).alert.dialog.getWindow().getDecorView());
        }
    }

    private static void print(View view) {
        // An invisible or gone view is skipped together with its whole subtree.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("  " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
