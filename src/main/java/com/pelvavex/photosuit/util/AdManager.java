package com.pelvavex.photosuit.util;

import android.app.Activity;
import android.view.View;

import com.pelvavex.photosuit.MyApplication;

/** The activities' access to the AdMob banner that MyApplication shares between them. */
public class AdManager {
    private static MyApplication app(Activity activity) {
        return (MyApplication) activity.getApplication();
    }

    public static View getAdView(Activity activity) {
        return app(activity).getAdView(activity);
    }

    /** True while the shared banner is loading or once it has loaded. */
    public static boolean isReady(Activity activity) {
        return app(activity).isAdloading();
    }

    public static boolean isEnabled(Activity activity) {
        return app(activity).isAdNotNull();
    }

    /** Builds a new shared banner and starts loading it. */
    public static void initialize(Activity activity) {
        app(activity).loadAdd(activity);
    }

    public static void destroy(Activity activity) {
        app(activity).addDestory(activity);
    }

    public static void resume(Activity activity) {
        app(activity).resumeAdd();
    }

    public static void pause(Activity activity) {
        app(activity).pauseAdd();
    }

    /**
     * The ad SDK needs no set-up of its own, so this starts the shared banner early unless one is
     * already loading or loaded.
     */
    public static void initAds(Activity activity) {
        if (!isReady(activity)) {
            initialize(activity);
        }
    }

    /**
     * Drops the shared banner: a load still pending can no longer fail into switching
     * "reload_ad_view" back on, and the next activity builds a fresh one.
     */
    public static void cancelAdReload(Activity activity) {
        destroy(activity);
    }
}
