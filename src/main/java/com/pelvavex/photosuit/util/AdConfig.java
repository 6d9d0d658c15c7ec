package com.pelvavex.photosuit.util;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import java.io.File;

/**
 * Default ad unit ids (placeholders), the ids the server sends, and the store/share actions.
 */
public class AdConfig {
    public static final String BANNER_AD_UNIT_ID = "ca-app-pub-0000000000000000/0000000000";
    public static final String DEFAULT_BANNER_AD_UNIT_ID = BANNER_AD_UNIT_ID;
    public static final String INTERSTITIAL_AD_UNIT_ID = "ca-app-pub-0000000000000000/0000000001";
    public static final String FB_BANNER_AD_UNIT_ID = "000000000000000_000000000000000";
    public static final String FB_INTERSTITIAL_AD_UNIT_ID = "000000000000000_000000000000001";

    public static final String ADMOB_TESTDEV_ID = "00000000000000000000000000000000";
    public static final String ADMOB_TESTDEV_ID2 = "00000000000000000000000000000001";
    public static final String ADMOB_TESTDEV_ID3 = "00000000000000000000000000000002";
    public static final String TEST_DEVICE_PRIMARY = ADMOB_TESTDEV_ID;
    public static final String TEST_DEVICE_SECONDARY = ADMOB_TESTDEV_ID2;
    public static final String TEST_DEVICE_TERTIARY = ADMOB_TESTDEV_ID3;

    // Ids from the server (SplashActivity); empty until it sends them.
    public static String admobBannerId = "";
    public static String fbBannerId = "";
    public static String admobInterstitialId = "";
    public static String fbInterstitialId = "";

    private static final String STORE_URL = "https://play.google.com/store/apps/details?id=";

    /**
     * Opens the app's store page, in the store app when there is one. Started for a result, so
     * DashActivity.onActivityResult clears the progress it shows.
     */
    public static void rateApp(Activity activity) {
        try {
            activity.startActivityForResult(new Intent(Intent.ACTION_VIEW,
                    Uri.parse("market://details?id=" + activity.getPackageName())), 106);
        } catch (ActivityNotFoundException e) {
            activity.startActivityForResult(new Intent(Intent.ACTION_VIEW,
                    Uri.parse(STORE_URL + activity.getPackageName())), 106);
        }
    }

    /** Shares the store link; started for a result like rateApp. */
    public static void shareApp(Activity activity) {
        Intent share = new Intent(Intent.ACTION_SEND);
        share.setType("text/plain");
        share.putExtra(Intent.EXTRA_TEXT, STORE_URL + activity.getPackageName());
        activity.startActivityForResult(Intent.createChooser(share, null), 107);
    }

    /** Shares the downloaded image file at path. */
    public static void shareImage(Activity activity, String path) {
        Intent share = new Intent(Intent.ACTION_SEND);
        share.setType("image/*");
        share.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(new File(path)));
        activity.startActivity(Intent.createChooser(share, null));
    }

    /** Screen height in pixels: the size asked of the server for full-screen images. */
    public static int getRequiredHeight(Context context) {
        return context.getResources().getDisplayMetrics().heightPixels;
    }

    /** A third of the screen width in pixels: the size asked for gallery thumbnails. */
    public static int getThumbnailSize(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels / 3;
    }
}
