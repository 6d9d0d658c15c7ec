package com.pelvavex.photosuit.util;

import android.os.Environment;

/**
 * Preference keys and request codes. Names that stand for one setting share one key.
 */
public class PrefKeys {

    // AdMob banner unit id: written by the splash, read by the base activity and the application.
    public static final String PREF_ADMOB_BANNER_ID = "admob_banner_id";
    public static final String KEY_ADMOB_BANNER = PREF_ADMOB_BANNER_ID;
    public static final String BANNER_AD_UNIT_ID = PREF_ADMOB_BANNER_ID;

    // Facebook banner placement id.
    public static final String PREF_FACEBOOK_BANNER_ID = "facebook_banner_id";
    public static final String KEY_FB_BANNER = PREF_FACEBOOK_BANNER_ID;

    // AdMob interstitial unit id.
    public static final String ADMOB_STATIC_ID = "admob_interstitial_id";
    public static final String KEY_ADMOB_INTERSTITIAL = ADMOB_STATIC_ID;

    // Facebook interstitial placement id.
    public static final String FACEBOOK_STATIC_ID = "facebook_interstitial_id";
    public static final String KEY_FB_INTERSTITIAL = FACEBOOK_STATIC_ID;

    // Ads removed for this user (server status 2).
    public static final String KEY_ADS_REMOVED = "ads_removed";
    public static final String ADS_REMOVED = KEY_ADS_REMOVED;

    // Ads disabled by the server.
    public static final String KEY_AD_VIEW_DISABLED = "ad_view_disabled";
    public static final String KEY_AD_DISABLED = KEY_AD_VIEW_DISABLED;

    // Service unavailable for this device (server status 3).
    public static final String SHARD_PREF_SERVICE_IS_DEVICE_BAND_TEMP = "service_unavailable";
    public static final String KEY_SERVICE_DISABLED = SHARD_PREF_SERVICE_IS_DEVICE_BAND_TEMP;
    public static final String NO_SERVICE = SHARD_PREF_SERVICE_IS_DEVICE_BAND_TEMP;
    public static final String SERVICE_UNAVAILABLE = SHARD_PREF_SERVICE_IS_DEVICE_BAND_TEMP;

    // Interstitials forbidden.
    public static final String PREF_FORBIDDEN_APPOPEN = "forbidden_appopen";

    // Root of the app folder.
    public static final String STORAGE_PATH = Environment.getExternalStorageDirectory().getAbsolutePath();

    public static final long DEFAULT_SCHEDULE_TIME = 0L;

    public static final int REQUEST_SDCARD_SCAN = 111;
    public static final int RESULTCODE_PERMISSION_TATTOO = 495;
    public static final int READ_WRITE_PERMISSION = 101;
    public static final int STORAGE_PERMISSION_REQUEST = READ_WRITE_PERMISSION;
}
