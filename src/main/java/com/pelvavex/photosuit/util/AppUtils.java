/*
 * Collects static helpers used across the app: typed wrappers around one private SharedPreferences
 * file named after the package, and on top of them ad pacing counters, a weighted ad-network pick
 * and a day-based ad gate; Universal Image Loader setup; scans of an app folder on external
 * storage into ImageData and FrameData lists sorted newest first; and date, random-number, size
 * and text formatting with small device, network and UI helpers. Many methods catch exceptions and
 * fall back to an empty string, zero, false, null or a fixed default instead of throwing. The ad
 * methods share state only through stored preference keys, so callers increment counters and query
 * the should-show methods in separate calls, and the outcome depends on that order. randomBetween
 * feeds ad thresholds, the ad-network choice and schedule times alike.
 */
package com.pelvavex.photosuit.util;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Environment;
import android.os.StatFs;
import android.provider.Settings;
import android.support.v7.app.AlertDialog;
import android.util.Log;
import android.view.ContextThemeWrapper;
import android.widget.Toast;

import com.android.alarmservice.AlarmReceiver;
import com.android.objects.FrameData;
import com.android.objects.ImageData;
import com.pelvavex.photosuit.MyApplication;
import com.pelvavex.photosuit.R;
import com.loopj.android.http.AsyncHttpClient;
import com.nostra13.universalimageloader.cache.disc.impl.UnlimitedDiskCache;
import com.nostra13.universalimageloader.cache.memory.impl.WeakMemoryCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.nostra13.universalimageloader.utils.StorageUtils;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * All members are static; the only field is logTag, and everything persistent lives in the
 * preferences file used by the save and load helpers.
 */
public final class AppUtils {

    /**
     * Tag used by the Log call in isAdViewDisabled; it is public and not final, so any class can
     * reassign it.
     */
    public static String logTag = "Utils";

    /**
     * Counts calls in the Common_Counter preference and announces the new total by broadcast.
     */
    public static void incrementCommonCounter(Activity act) {
        int repeatTimeCounter = loadInt(act, "Common_Counter", 0) + 1;
        saveInt(act, "Common_Counter", repeatTimeCounter);
        try {
            // The counter is saved before this try block, so a failed broadcast is only printed
            // and the increment still stands.
            Intent intent = new Intent("android.intent.action.SETCOMMONPREF");
            // Reads the counter back instead of reusing repeatTimeCounter; apply() updates the
            // in-memory preferences at once, so the read returns the new value, e.g. stored 4,
            // saved 5, extra 5.
            intent.putExtra("some_msg", loadInt(act, "Common_Counter", 0));
            act.sendBroadcast(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Every save and load helper uses the same private preferences file named after the package,
     * so keys share one namespace across all value types; apply() writes to disk asynchronously
     * and any exception is printed, never thrown.
     */
    public static void saveString(Context context, String key, String value) {
        try {
            SharedPreferences sharedPref = context.getSharedPreferences(
                    context.getPackageName(), Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = sharedPref.edit();
            editor.putString(key, value);
            editor.apply();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Unlike the save helpers, the load helpers catch nothing: a key stored under another type
     * makes the getter throw ClassCastException to the caller.
     */
    public static String loadString(Context context, String key, String default_value) {
        SharedPreferences sharedPref = context.getSharedPreferences(
                context.getPackageName(), Context.MODE_PRIVATE);
        return (sharedPref.getString(key, default_value));
    }

    public static void saveInt(Context context, String key, int value) {
        try {
            SharedPreferences sharedPref = context.getSharedPreferences(
                    context.getPackageName(), Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = sharedPref.edit();
            editor.putInt(key, value);
            editor.apply();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * default_value is returned only when the key is absent; a stored 0 comes back as 0, not as
     * the default.
     */
    public static int loadInt(Context context, String key, int default_value) {
        SharedPreferences sharedPref = context.getSharedPreferences(
                context.getPackageName(), Context.MODE_PRIVATE);
        return (sharedPref.getInt(key, default_value));
    }

    /**
     * No matching long loader sits beside this method; values it writes are read through
     * SharedPreferences directly.
     */
    public static void saveLong(Context context, String key, long value) {
        try {
            SharedPreferences sharedPref = context.getSharedPreferences(
                    context.getPackageName(), Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = sharedPref.edit();
            editor.putLong(key, value);
            editor.apply();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * A null value fails when unboxed for putBoolean; that exception is raised inside the try and
     * is only printed.
     */
    public static void saveBoolean(Context context, String key, Boolean value) {
        try {
            SharedPreferences sharedPref = context.getSharedPreferences(
                    context.getPackageName(), Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = sharedPref.edit();
            editor.putBoolean(key, value);
            editor.apply();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * A null default_value is unboxed for getBoolean outside any try and throws
     * NullPointerException to the caller.
     */
    public static boolean loadBoolean(Context context, String key, Boolean default_value) {
        SharedPreferences sharedPref = context.getSharedPreferences(
                context.getPackageName(), Context.MODE_PRIVATE);
        return sharedPref.getBoolean(key, default_value);

    }

    /**
     * Configures the shared instance only while it is not initialised. Otherwise the instance is
     * returned exactly as obtained. On an exception the result can be null or an unconfigured
     * instance.
     */
    public static ImageLoader initImageLoader(
            Context context) {
        ImageLoader imageLoader = null;
        try {
            imageLoader = ImageLoader.getInstance();
            if (imageLoader != null
                    && !imageLoader.isInited()) {
                // Passing true asks StorageUtils for the external cache directory first, so
                // disk-cached images land on shared storage when it is usable.
                File cacheDir = StorageUtils.getCacheDirectory(context, true);
                DisplayImageOptions.Builder db = new DisplayImageOptions.Builder();
                db.cacheOnDisk(true);
                db.cacheInMemory(true);
                // EXIF orientation is applied on decode, and EXACTLY scales each bitmap down to
                // the target view size rather than a power-of-two approximation.
                db.considerExifParams(true);
                db.imageScaleType(ImageScaleType.EXACTLY);
                // Clearing the view before each load keeps a recycled list view from showing its
                // previous image while the new one arrives.
                db.resetViewBeforeLoading(true);
                DisplayImageOptions defaultOptions = db
                        .bitmapConfig(Bitmap.Config.ARGB_8888).build();

                ImageLoaderConfiguration.Builder cb = new ImageLoaderConfiguration.Builder(
                        context).denyCacheImageMultipleSizesInMemory();
                cb.writeDebugLogs();
                cb = cb.diskCache(new UnlimitedDiskCache(cacheDir));
                cb.defaultDisplayImageOptions(defaultOptions);
                // LIFO runs the most recently queued display task first, so images that just
                // scrolled into view load before older pending ones.
                cb.tasksProcessingOrder(QueueProcessingType.LIFO);

                // create ImageLoader configuration with associated options and
                // initialize ImageLoader utility
                ImageLoaderConfiguration config = cb.memoryCache(new WeakMemoryCache()).build();
                imageLoader = ImageLoader.getInstance();
                imageLoader.init(config);
                return imageLoader;
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        return imageLoader;
    }

    /**
     * Upper-cases the first character after each Unicode space separator and leaves all other
     * characters as they are, e.g. "hELLO  wOrld" becomes "HELLO  WOrld"; tabs and newlines are
     * not space separators, so "a\tb" becomes "A\tb". str must not be null.
     */
    public static String toTitleCase(String str) {
        StringBuilder s = new StringBuilder();
        boolean nextTitleCase = true;

        for (char c : str.toCharArray()) {
            // A space sets the flag but is appended unchanged, so runs of spaces are kept and only
            // the first following letter is converted.
            if (Character.isSpaceChar(c)) {
                nextTitleCase = true;
            } else if (nextTitleCase) {
                c = Character.toTitleCase(c);
                nextTitleCase = false;
            }
            s.append(c);
        }
        return s.toString();
    }

    /**
     * Prepares a shared client for a request: the user agent comes from the stored User_Agent
     * preference, empty when never saved, then stored credentials and default headers are cleared.
     */
    public static void requestWithUserAgent(Activity activity,
                                            AsyncHttpClient requestClient) {
        requestClient.setUserAgent(AppUtils.loadString(activity, "User_Agent", ""));
        requestClient.clearCredentialsProvider();
        requestClient.removeAllHeaders();
    }

    /**
     * Reads a flag under a PrefKeys key; false when it was never saved.
     */
    public static boolean isAdsRemoved(Context context) {
        return loadBoolean(context, PrefKeys.KEY_ADS_REMOVED, false);
    }

    /**
     * Reads the stored flag twice, once for the error-level log line and once for the result.
     */
    public static boolean isAdViewDisabled(Context context) {
        Log.e(logTag, "IsAdViewDisabled:- " + context + " "
                + loadBoolean(context, PrefKeys.KEY_AD_VIEW_DISABLED, false));

        return loadBoolean(context, PrefKeys.KEY_AD_VIEW_DISABLED, false);
    }

    /**
     * True when ads may show by elapsed days: both the stored last-update date, or a fixed default
     * date when none is saved, and today are formatted as dd-MM-yyyy, converted to yyyy-MM-dd and
     * passed to daysBetween.
     */
    public static boolean shouldShowAdByDays(Context context) {
        String last_user_update_date = AppUtils.loadString(context,
                "last_user_ad_update_date", "01-01-2016");
        String today_date = AppUtils.formatDate(new Date().getTime(),
                "dd-MM-yyyy");
        last_user_update_date = AppUtils.convertDateFormat(
                last_user_update_date, "dd-MM-yyyy", "yyyy-MM-dd");
        today_date = AppUtils.convertDateFormat(today_date, "dd-MM-yyyy",
                "yyyy-MM-dd");
        int days_between_last_update_and_today = AppUtils.daysBetween(
                last_user_update_date, today_date);
        // A show_ad_after_days of 0, also the value when unset, always allows ads; otherwise the
        // gap must be strictly greater, e.g. setting 3 with a gap of 4 gives true and a gap of 3
        // gives false. A failed conversion yields "" and a gap of 0, so a positive setting then
        // gives false.
        if (AppUtils.loadInt(context, "show_ad_after_days", 0) == 0) {
            return true;
        } else if (days_between_last_update_and_today >
                AppUtils.loadInt(context, "show_ad_after_days", 0)) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Returns 2 or 1 by weighted chance from the two stored ratios. With the defaults 100 and 0
     * the draw is 1 to 100 and never above 100, so the result is always 1; with 70 and 30, draws
     * 71 to 100 return 2, about 30.5 percent because randomBetween gives the top value 1.5 times
     * the weight.
     */
    public static int pickAdNetwork(Context context) {
        int google_ratio = AppUtils.loadInt(context, "google_ad_ratio", 100);
        int facebook_ratio = AppUtils.loadInt(context, "facebook_ad_ratio", 0);
        // If both ratios are 0 the call is randomBetween(1, 0), which returns 0, and 0 is not
        // above 0, so the result is 1.
        int randNum = AppUtils.randomBetween(1, (google_ratio + facebook_ratio));
        if (randNum > google_ratio) {
            return 2;
        }
        return 1;
    }

    /**
     * Returns null instead of throwing when the asset cannot be loaded, so callers must check
     * before setting the typeface.
     */
    public static Typeface loadMediumFont(Context ctx) {
        Typeface typeface = null;
        try {
            typeface = Typeface.createFromAsset(ctx.getAssets(),
                    "fonts/Roboto-Medium.ttf");
            return typeface;
        } catch (Exception e) {
            return typeface;
        }
    }

    /**
     * Only mobile and Wi-Fi are checked, through the deprecated per-type NetworkInfo lookup; any
     * other transport, a missing service or an exception gives false.
     */
    public static boolean isNetworkAvailable(Context context) {
        try {
            ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(
                    Context.CONNECTIVITY_SERVICE);
            if (connectivityManager != null) {
                NetworkInfo mobileInfo = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
                NetworkInfo wifiInfo = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
                // Mobile is tested first and wins when connected or connecting; Wi-Fi is consulted
                // only when mobile is absent or down.
                if (mobileInfo == null || !mobileInfo.isConnectedOrConnecting()) {
                    return wifiInfo != null && wifiInfo.isConnectedOrConnecting();
                }
                return true;
            }
        } catch (Exception e) {
        }
        return false;
    }

    public static Typeface loadRegularFont(Context ctx) {
        Typeface typeface = null;
        try {
            typeface = Typeface.createFromAsset(ctx.getAssets(),
                    "fonts/Roboto-Regular.ttf");
            return typeface;
        } catch (Exception e) {
            return typeface;
        }
    }

    // To get Device ID
    public static String getDeviceId(Context context) {
        // Reads Settings.Secure.ANDROID_ID and substitutes the fixed text "No DeviceId" for null,
        // empty or an exception, so callers always get a non-null string.
        String deviceId = "No DeviceId";
        try {
            deviceId = Settings.Secure.getString(context.getContentResolver(),
                    Settings.Secure.ANDROID_ID);
            if (deviceId == null)
                deviceId = "No DeviceId";
            if (deviceId.length() <= 0)
                deviceId = "No DeviceId";
        } catch (Exception e) {
            deviceId = "No DeviceId";
        }
        return deviceId;

    }

    /**
     * Looks up this package's own info with no flags and returns the integer versionCode, or 0
     * when the lookup throws.
     */
    public static int getVersionCode(Context context) {
        try {

            PackageManager manager = context.getPackageManager();
            PackageInfo info = manager.getPackageInfo(
                    context.getPackageName(), 0);
            return info.versionCode;
        } catch (Exception e) {
            return 0;

        }

    }

    /**
     * Width in pixels from the resources' display metrics, or 480 when they cannot be read.
     */
    public static int getScreenWidth(Context context) {
        try {
            return context.getResources().getDisplayMetrics().widthPixels;
        } catch (Exception e) {
            return 480;
        }

    }

    /**
     * Adds one to the stored notification_generate_count; the read and the write are separate
     * calls, so concurrent callers can lose an increment.
     */
    public static void incrementNotificationCount(Context context) {
        int count = AppUtils.loadInt(context,
                "notification_generate_count", 0);
        AppUtils.saveInt(context, "notification_generate_count", (count + 1));
    }

    /**
     * Starts a new progress-ad cycle: zeroes both progress counters and stores a random threshold,
     * e.g. interstitial_position 7 (the default) gives 5 to 7, and a position of 3 or less gives 1
     * to the position.
     */
    public static void resetProgressAdCounter(Context context) {

        int InterstitialPosition = AppUtils.loadInt(context, "interstitial_position", 7);

        AppUtils.saveInt(context, "progress_ad_counter", 0);
        AppUtils.saveInt(context, "ad_counter_progress", 0);

        if (InterstitialPosition > 3) {
            AppUtils.saveInt(context, "progress_ad_count", randomBetween(InterstitialPosition - 2, InterstitialPosition));
        } else {
            AppUtils.saveInt(context, "progress_ad_count", randomBetween(1, InterstitialPosition));
        }
    }

    /**
     * Advances both progress counters together; shouldShowProgressAd reads them later, so this is
     * called before the check for each counted event.
     */
    public static void incrementProgressAdCounter(Context context) {
        int counter = AppUtils.loadInt(context, "progress_ad_counter", 0);
        AppUtils.saveInt(context, "progress_ad_counter", (counter + 1));

        int counter_progress = AppUtils.loadInt(context, "ad_counter_progress",
                0);
        AppUtils.saveInt(context, "ad_counter_progress", (counter_progress + 1));
    }

    /**
     * Decides a progress ad from three stored counters in fixed order; the first matching rule
     * wins. Example with position 7 after a reset that drew threshold 5: on the fifth increment
     * ad_counter_progress is 5, rules one and two fail, rule three matches and returns true,
     * raising the threshold to 8 so it cannot match again until another threshold is drawn.
     */
    public static boolean shouldShowProgressAd(Context context) {
        try {
            int progress_ad_counter = AppUtils.loadInt(context,
                    "progress_ad_counter", 0);
            int InterstitialPosition = AppUtils.loadInt(context, "interstitial_position", 7);
            int ad_counter_progress = AppUtils.loadInt(context, "ad_counter_progress", 0);
            // When progress_ad_count was never stored, the threshold defaults to the position
            // itself.
            int progress_ad_count = AppUtils.loadInt(context, "progress_ad_count", InterstitialPosition);

            // Exact match on the position shows an ad and draws a new threshold, but zeroes only
            // progress_ad_counter; ad_counter_progress is zeroed only by resetProgressAdCounter.
            if (ad_counter_progress == InterstitialPosition) {
                AppUtils.saveInt(context, "progress_ad_counter", 0);
                if (InterstitialPosition > 3) {
                    AppUtils.saveInt(context, "progress_ad_count", randomBetween(InterstitialPosition - 2, InterstitialPosition));
                } else {
                    AppUtils.saveInt(context, "progress_ad_count", randomBetween(1, InterstitialPosition));
                }
                return true;
            }

            // progress_ad_counter reaching the position ends the cycle without an ad and draws a
            // new threshold.
            if (progress_ad_counter >= InterstitialPosition) {
                AppUtils.saveInt(context, "progress_ad_counter", 0);
                if (InterstitialPosition > 3) {

                    AppUtils.saveInt(context, "progress_ad_count", randomBetween(InterstitialPosition - 2, InterstitialPosition));
                } else {

                    AppUtils.saveInt(context, "progress_ad_count", randomBetween(1, InterstitialPosition));
                }
                return false;
            }

            // Re-reads ad_counter_progress rather than using the local copy; the value is the same
            // since nothing above saved that key on this path.
            if (AppUtils.loadInt(context, "ad_counter_progress", 0) >= progress_ad_count) {
                AppUtils.saveInt(context, "progress_ad_count", InterstitialPosition + 1);
                return true;
            }
            return false;
        } catch (Exception e) {
            return false;
        }

    }

    /**
     * Advances both rotate counters together; shouldShowRotateAd reads them in a later call.
     */
    public static void incrementRotateAdCounter(Context context) {
        int counter = AppUtils.loadInt(context, "rotate_ad_counter", 0);
        AppUtils.saveInt(context, "rotate_ad_counter", (counter + 1));

        int counter_rotate = AppUtils.loadInt(context, "ad_counter_rotate",
                0);
        AppUtils.saveInt(context, "ad_counter_rotate", (counter_rotate + 1));
    }

    /**
     * Same three ordered rules as shouldShowProgressAd on rotate keys and rotate_position, except
     * each rule that fires also zeroes ad_counter_rotate. Example with position 7 and no stored
     * threshold: at 7 increments rule one returns true and zeroes both counters; a drawn threshold
     * of 6 then returns true after 6 more through rule three; one more increment brings
     * rotate_ad_counter to 7, and rule two zeroes both and returns false.
     */
    public static boolean shouldShowRotateAd(Context context) {
        try {
            int rotate_ad_counter = AppUtils.loadInt(context,
                    "rotate_ad_counter", 0);
            int InterstitialPosition = AppUtils.loadInt(context, "rotate_position", 7);
            int ad_counter_rotate = AppUtils.loadInt(context, "ad_counter_rotate", 0);
            int rotate_ad_count = AppUtils.loadInt(context, "rotate_ad_count", InterstitialPosition);

            // Exact match on the position: both counters restart at 0 and a threshold is drawn, 5
            // to 7 for position 7.
            if (ad_counter_rotate == InterstitialPosition) {
                AppUtils.saveInt(context, "rotate_ad_counter", 0);
                AppUtils.saveInt(context, "ad_counter_rotate", 0);
                if (InterstitialPosition > 3) {
                    AppUtils.saveInt(context, "rotate_ad_count", randomBetween(InterstitialPosition - 2, InterstitialPosition));
                } else {
                    AppUtils.saveInt(context, "rotate_ad_count", randomBetween(1, InterstitialPosition));
                }
                return true;
            }

            // The slower counter reaching the position closes the cycle without an ad; both
            // counters restart and a new threshold is drawn.
            if (rotate_ad_counter >= InterstitialPosition) {
                AppUtils.saveInt(context, "rotate_ad_counter", 0);
                AppUtils.saveInt(context, "ad_counter_rotate", 0);
                if (InterstitialPosition > 3) {

                    AppUtils.saveInt(context, "rotate_ad_count", randomBetween(InterstitialPosition - 2, InterstitialPosition));
                } else {

                    AppUtils.saveInt(context, "rotate_ad_count", randomBetween(1, InterstitialPosition));
                }
                return false;
            }

            // Threshold reached: the shorter counter restarts and the threshold becomes position +
            // 1, unreachable for that counter until the cycle closes and a new one is drawn.
            if (AppUtils.loadInt(context, "ad_counter_rotate", 0) >= rotate_ad_count) {
                AppUtils.saveInt(context, "ad_counter_rotate", 0);
                AppUtils.saveInt(context, "rotate_ad_count", InterstitialPosition + 1);
                return true;
            }
            return false;
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Deletes the file when present, then asks the application to refresh the gallery entry for
     * it.
     */
    public static void deleteFileAndRefreshGallery(Context appctx, File file) {

        try {
            // The delete result is ignored; only an exception here skips the gallery refresh.
            if (file.exists()) {
                file.delete();
            }

        } catch (Exception e1) {
            return;
        }
        try {

            // The cast requires the application object to be MyApplication; a failed cast or
            // refresh is swallowed.
            MyApplication app = (MyApplication) appctx.getApplicationContext();
            app.refreshdeleteGallery(file);
        } catch (Exception e) {

        }
    }


    /**
     * Asks the MyApplication instance to refresh the gallery for the file; any failure, including
     * a failed cast, is swallowed.
     */
    public static void refreshGallery(Context appctx, File file) {
        try {
            MyApplication app = (MyApplication) appctx.getApplicationContext();
            app.refreshGallery(file);
        } catch (Exception e) {

        }
    }

    /**
     * Wraps the activity in a light theme matching the API level: a no-title light theme before
     * Honeycomb, the Holo light dialog theme without action bar from Honeycomb on.
     */
    @SuppressLint("NewApi")
    public static ContextThemeWrapper createDialogThemeWrapper(Activity activity) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
            return new ContextThemeWrapper(activity, android.R.style.Theme_Light_NoTitleBar);
        } else {
            return new ContextThemeWrapper(activity, android.R.style.Theme_Holo_Light_Dialog_NoActionBar);
        }
    }


    /**
     * Only MEDIA_MOUNTED counts; a read-only mount or no external storage gives false.
     */
    private static boolean isStorageReady() {
        String state = Environment.getExternalStorageState();
        if (state.equals(Environment.MEDIA_MOUNTED)) {
            return true;
        }
        return false;
    }

    /**
     * True when any entry's absolute path contains string. The directory part of the path is
     * matched too, so a string that occurs in the folder path matches the first entry listed.
     */
    public static boolean hasFileContaining(String string) {

        File appDir = new File(Environment.getExternalStorageDirectory(),"Learn How To Draw Tattoo");
        if (appDir.isDirectory()) {
            File[] files = appDir.listFiles();
            for (int i = 0; i < files.length; i++) {

                String file_path = files[i].getAbsolutePath();

                // Returns on the first hit; File.listFiles gives no ordering guarantee, so which
                // entry matches first is not fixed.
                if (file_path.contains(string)) {

                    return true;
                }

            }
        }


        return false;
    }

    /**
     * Same scan as hasFileContaining but returns the first matching absolute path, or null when
     * the folder is missing or nothing matches.
     */
    public static String findFilePath(String string) {

        File appDir = new File(Environment.getExternalStorageDirectory(),"Learn How To Draw Tattoo");
        if (appDir.isDirectory()) {
            File[] files = appDir.listFiles();
            for (int i = 0; i < files.length; i++) {

                String file_path = files[i].getAbsolutePath();

                if (file_path.contains(string)) {

                    return file_path;
                }

            }
        }


        return null;
    }

    /**
     * Counts '_' characters; listImageFiles uses it to accept only names with exactly two.
     */
    private static int countUnderscores(String path) {
        int count = 0;
        for (int i = 0; i < path.length(); i++) {
            if (path.charAt(i) == '_')
                count++;
        }
        return count;
    }

    /**
     * Builds ImageData entries from saved files named with exactly two underscores and returns
     * them newest first; the list is empty when storage is not mounted or the folder is missing.
     */
    public static ArrayList<ImageData> listImageFiles() {
        ArrayList<ImageData> imageDataList = new ArrayList<ImageData>();

        if (isStorageReady()) {
            // Reads from PrefKeys.STORAGE_PATH, whereas hasFileContaining and findFilePath build
            // the folder from the external storage root.
            File appDir = new File(PrefKeys.STORAGE_PATH,"Learn How To Draw Tattoo");
            if (appDir.isDirectory()) {
                File[] files = appDir.listFiles();
                for (int i = 0; i < files.length; i++) {

                    ImageData imageData = new ImageData();
                    String image_path = files[i].getAbsolutePath();

                    if (image_path.contains("Learn How To Draw Tattoo")) {
                        String file_name = files[i].getName();

                        // expected file name: <type>_<id>_<file>.jpg
                        int count_underscores = countUnderscores(file_name);
                        // Exactly two underscores guarantee three parts from split with limit 3,
                        // e.g. "img_42_cat.jpg" gives id "42" and file "cat.jpg"; names with more
                        // underscores are skipped.
                        if (count_underscores == 2) {
                            String[] parts = file_name.split("_", 3);
                            String file_id = parts[1];
                            String g_file = parts[2];
                            // replace removes every ".jpg" occurrence, not just the suffix, so
                            // "cat.jpg" becomes "cat", and other extensions stay in the file name.
                            g_file = g_file.replace(".jpg", "");
                            if (file_id != null && g_file != null) {
                                imageData.id = file_id;
                                imageData.file = g_file;
                                imageData.sdcardPath = files[i].getAbsolutePath();
                                imageData.lastModified = files[i].lastModified();
                                imageDataList.add(imageData);
                            }
                        }
                    }
                }
                // Sorted by lastModified so the newest file comes first; equal times compare as 0.
                Collections.sort(imageDataList, new Comparator() {

                    public int compare(Object v1, Object v2) {
                        long value1 = ((ImageData) v1).lastModified;
                        long value2 = ((ImageData) v2).lastModified;
                        // newest first
                        return value1 < value2 ? 1 : value1 == value2 ? 0 : -1;
                    }
                });
            }
        }
        return imageDataList;
    }

    /**
     * Lists files whose names begin with the folder name from a folder under the public Pictures
     * directory, creating it when absent and falling back to a folder at the external storage root
     * when that creation fails; results are newest first.
     */
    public static ArrayList<FrameData> listFrameFiles() {
        ArrayList<FrameData> imageDataList = new ArrayList<FrameData>();
        boolean isFileValid = true;
        String file_path = Environment.getExternalStorageDirectory().getAbsolutePath();
        File path_to_read = new File(Environment.getExternalStoragePublicDirectory(Environment
                .DIRECTORY_PICTURES), "Learn How To Draw Tattoo");

        File appDir = path_to_read;


        // isFileValid ends true when the chosen folder already exists or mkdirs succeeded; only a
        // failed creation of both folders leaves it false and the list empty.
        if (!appDir.exists()) {
            isFileValid = appDir.mkdirs();
            if (!isFileValid) {
                // fall back to the root of the external storage
                appDir = new File(file_path, "Learn How To Draw Tattoo");
                if (!appDir.exists()) {
                    isFileValid = appDir.mkdirs();
                } else {
                    isFileValid = true;
                }

            } else {
                isFileValid = true;
            }
        }
        else {
            isFileValid = true;
        }


        if (isFileValid) {

            if (appDir.isDirectory()) {
                File[] files = appDir.listFiles();
                for (int i = 0; i < files.length; i++) {

                    FrameData imageData = new FrameData();
                    String image_path = files[i].getAbsolutePath();
                    String file_name = files[i].getName();
                    if (image_path.contains("Learn How To Draw Tattoo")) {
                        // A file qualifies only when its own name starts with the folder name;
                        // other files in the folder are ignored.
                        if (file_name.startsWith("Learn How To Draw Tattoo")) {

                            imageData.sdcardPath = files[i].getAbsolutePath();
                            imageData.lastModified = files[i].lastModified();
                            imageDataList.add(imageData);
                        }
                    }
                }
                // Newest first by lastModified, the same order as listImageFiles.
                Collections.sort(imageDataList, new Comparator() {
                    public int compare(Object v1, Object v2) {
                        long value1 = ((FrameData) v1).lastModified;
                        long value2 = ((FrameData) v2).lastModified;
                        // newest first
                        return value1 < value2 ? 1 : value1 == value2 ? 0 : -1;
                    }
                });
            }
        }
        return imageDataList;
    }

    /**
     * Returns an integer from start to end inclusive, but not uniformly: round(start +
     * r*(end-start+1)) for r in [0,1), capped at end. For 5 to 7 the raw value is in [5,8), so 5
     * comes from [5,5.5), 6 from [5.5,6.5) and 7 from [6.5,8), weights 0.5, 1 and 1.5.
     */
    public static int randomBetween(int start, int end) {
        int random = Math.round((float) (start + Math.random() * (end - start + 1)));
        // The cap folds values rounded past end back onto end, which is why end gets the extra
        // weight; when end is below start the result is end, e.g. randomBetween(1, 0) gives 0.
        if (random >= end)
            random = end;
        return random;
    }

    /**
     * Joins the trimmed ids with commas, then removes every remaining space, e.g. ids " 12 " and
     * "3 4" give "12,34"; an empty list gives "" and a null id throws.
     */
    public static String joinImageIds(ArrayList<ImageData> imageDataList) {
        StringBuilder sb = new StringBuilder();
        for (ImageData item : imageDataList) {
            if (sb.length() > 0) {
                sb.append(",");
            }
            sb.append(item.id.trim());
        }

        return sb.toString().replace(" ", "");
    }

    /**
     * Returns epoch milliseconds for add_day days from now at a random minute between 06:01 and
     * 18:59 local time, seconds and milliseconds zeroed. With add_day 0 the time can lie earlier
     * today, in the past; PrefKeys.DEFAULT_SCHEDULE_TIME is returned if anything throws.
     */
    public static long getScheduleTime(int add_day) {
        long scheduleTime = PrefKeys.DEFAULT_SCHEDULE_TIME;
        try {
            Calendar calendar1 = Calendar.getInstance();
            calendar1.add(Calendar.DAY_OF_YEAR, add_day);
            // random time of day between 6 and 18 o'clock
            int rand_hour = randomBetween(6, 18);
            int rand_min = randomBetween(1, 59);
            calendar1.set(Calendar.HOUR_OF_DAY, rand_hour);
            calendar1.set(Calendar.MINUTE, rand_min);
            calendar1.set(Calendar.SECOND, 0);
            calendar1.set(Calendar.MILLISECOND, 0);
            Date date1 = calendar1.getTime();
            scheduleTime = date1.getTime();

        } catch (Exception e) {
        }
        return scheduleTime;

    }

    /**
     * Cancels both alarm kinds in separate try blocks, so a failure cancelling the one-shot alarm
     * still lets the repeating alarm be cancelled.
     */
    public static void cancelAlarms(Context context) {
        try {
            AlarmReceiver alarm = new AlarmReceiver();
            alarm.cancelAlarm(context);
        } catch (Exception e) {

        }

        try {
            AlarmReceiver alarm = new AlarmReceiver();
            alarm.cancelRepeatingAlarm(context);
        } catch (Exception e) {

        }
    }

    /**
     * Whole days from startDate to endDate, both in yyyy-MM-dd and parsed in the default time
     * zone; a parse failure gives 0 and an end before start gives a negative count.
     */
    public static int daysBetween(String startDate, String endDate) {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd",
                Locale.US);
        try {
            Date start = sdf.parse(startDate);
            Date end = sdf.parse(endDate);
            if (start != null && end != null) {
                // Integer division truncates toward zero, e.g. three days apart is 259,200,000 ms
                // / 86,400,000 = 3; a span crossing a daylight-saving change that is one hour
                // short of whole days truncates one day lower.
                return (int) ((end.getTime() - start.getTime()) / (1000 * 60 * 60 * 24));
            }
        } catch (Exception e) {
        }
        return 0;

    }

    /**
     * Reparses date with oldFormat and prints it with newFormat, both in the default locale; a
     * parse failure returns "". SimpleDateFormat is lenient by default, so an out-of-range day
     * such as 32 rolls into the next month instead of failing.
     */
    public static String convertDateFormat(String date, String oldFormat,
                                           String newFormat) {
        SimpleDateFormat dateFormat = new SimpleDateFormat(oldFormat,
                Locale.getDefault());
        String result = "";
        try {
            Date oldDate = dateFormat.parse(date);
            SimpleDateFormat newDateFormat = new SimpleDateFormat(newFormat,
                    Locale.getDefault());
            result = newDateFormat.format(oldDate);
        } catch (Exception e) {
            return result;
        }

        return result;

    }

    /**
     * Formats epoch milliseconds with the pattern in the default locale and time zone; an invalid
     * pattern throws while the formatter is built, before the try, so it reaches the caller.
     */
    public static String formatDate(long time_long, String format) {
        SimpleDateFormat dateFormat = new SimpleDateFormat(format,
                Locale.getDefault());
        String result = "";
        try {

            result = dateFormat.format(new Date(time_long));
        } catch (Exception e) {
            return result;
        }

        return result;

    }

    /**
     * Counts installed applications without FLAG_SYSTEM, or returns 0 when the query throws;
     * updated system apps keep that flag and are not counted.
     */
    public static int countUserApps(Context context) {
        try {
            int count = 0;
            List<ApplicationInfo> packages = context.getPackageManager()
                    .getInstalledApplications(
                            PackageManager.GET_META_DATA);

            for (ApplicationInfo packageInfo : packages) {
                if ((packageInfo.flags & ApplicationInfo.FLAG_SYSTEM) == 0) {
                    count++;
                }
            }
            return count;
        } catch (Exception e) {

            return 0;
        }

    }

    /**
     * Same MEDIA_MOUNTED test as isStorageReady, used by the external space helpers.
     */
    private static boolean isExternalStorageMounted() {
        String state = Environment.getExternalStorageState();
        if (state.equals(Environment.MEDIA_MOUNTED)) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Free space of the data partition as available blocks times block size, formatted by
     * formatFileSize, or "" on any error.
     */
    public static String getInternalFreeSpace() {
        try {
            String availableSpaceStr = "";
            File dataDir = Environment.getDataDirectory();
            StatFs statFs = new StatFs(dataDir.getPath());
            long blockSize = statFs.getBlockSize();
            long availableBlock = statFs.getAvailableBlocks();
            // Both factors are long, so the product does not overflow int for large partitions.
            availableSpaceStr = formatFileSize(availableBlock * blockSize);
            return availableSpaceStr;
        } catch (Exception e) {
            return "";
        }

    }

    /**
     * Total size of the data partition from the block count, formatted the same way; "" on
     * failure.
     */
    public static String getInternalTotalSpace() {
        String totalSpaceStr = "";
        try {
            File dataDir = Environment.getDataDirectory();
            StatFs statFs = new StatFs(dataDir.getPath());
            long blockSize = statFs.getBlockSize();
            long totalBlock = statFs.getBlockCount();
            totalSpaceStr = formatFileSize(totalBlock * blockSize);
        } catch (Exception e) {
            return totalSpaceStr;
        }
        return totalSpaceStr;
    }

    /**
     * Free space of external storage, or "" when it is not mounted or StatFs fails.
     */
    public static String getExternalFreeSpace() {
        String availableSpaceStr = "";
        try {
            if (!isExternalStorageMounted()) {
                return "";
            }
            File dataDir = Environment.getExternalStorageDirectory();
            StatFs statFs = new StatFs(dataDir.getPath());
            long blockSize = statFs.getBlockSize();
            long availableBlock = statFs.getAvailableBlocks();
            availableSpaceStr = formatFileSize(availableBlock * blockSize);
        } catch (Exception e) {
            return availableSpaceStr;
        }
        return availableSpaceStr;
    }

    /**
     * Total size of external storage, or "" when it is not mounted or the query fails.
     */
    public static String getExternalTotalSpace() {
        String totalSpaceStr = "";
        try {
            if (!isExternalStorageMounted()) {
                return totalSpaceStr;
            }
            File dataDir = Environment.getExternalStorageDirectory();
            StatFs statFs = new StatFs(dataDir.getPath());
            long blockSize = statFs.getBlockSize();
            long totalBlock = statFs.getBlockCount();
            totalSpaceStr = formatFileSize(totalBlock * blockSize);
        } catch (Exception e) {

        }
        return totalSpaceStr;
    }

    /**
     * Scales bytes down by 1024 at most twice and groups digits by thousands, e.g. 5,368,709,120
     * bytes gives 5,242,880 KB, then 5120 MB, printed "5,120MB"; 2048 gives "2KB"; values under
     * 1024 get no unit, so 500 prints "500".
     */
    private static String formatFileSize(long fileSize) {
        String formatFileSize = "";
        try {
            String sizeUnit = null;
            if (fileSize >= 1024) {
                sizeUnit = "KB";
                fileSize = fileSize / 1024;
                if (fileSize >= 1024) {
                    sizeUnit = "MB";
                    fileSize = fileSize / 1024;
                }
            }
            StringBuilder retStr = new StringBuilder(Long.toString(fileSize));
            // Inserts commas from the right every three digits; index stops above 0 so no comma
            // leads, e.g. "5120" gets one comma at position 1.
            int index = retStr.length() - 3;
            while (index > 0) {
                retStr.insert(index, ',');
                index -= 3;
            }
            if (sizeUnit != null)
                retStr.append(sizeUnit);
            formatFileSize = retStr.toString();
        } catch (Exception e2) {
            return formatFileSize;
        }

        return formatFileSize;
    }

    /**
     * Returns the absolute path of the app folder under PrefKeys.STORAGE_PATH, creating it when
     * needed, or "" when storage is not mounted, write permission is missing or the folder still
     * does not exist.
     */
    @SuppressWarnings("deprecation")
    public static String ensureAppDirectory(final Activity act, boolean showScanDialog) {
        String appDirPath = "";
        if (!isStorageReady()) {

            return "";
        }
        // checkCallingOrSelfPermission reports the permission state only; without write permission
        // nothing is created and "" is returned.
        boolean isWriterGranted = (act.checkCallingOrSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED);
        if (isWriterGranted) {

            File appDir = new File(PrefKeys.STORAGE_PATH, "Learn How To Draw Tattoo");

            if (!appDir.exists()) {
                appDir.mkdirs();
            }

            File folder = new File(PrefKeys.STORAGE_PATH, "Learn How To Draw Tattoo");
            if (!folder.exists()) {
                folder.mkdirs();
            }

            File checkDir = new File(PrefKeys.STORAGE_PATH, "Learn How To Draw Tattoo");
            // The path is set only after the folder exists, so a failed mkdirs leaves appDirPath
            // as "".
            if (checkDir.exists()) {
                appDirPath = checkDir.getAbsolutePath();
            }

            // the storage root exists but the folder could not be created: offer a media rescan
            if (new File(PrefKeys.STORAGE_PATH).exists() && !checkDir.exists() && showScanDialog) {

                try {
                    AlertDialog.Builder builder = new AlertDialog.Builder(createDialogThemeWrapper(act));
                    builder.setMessage(R.string.sdcard_scan_message);
                    builder.setCancelable(true);
                    builder.setPositiveButton(R.string.btn_sdcard_scan, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            try {
                                if (dialog != null) {
                                    dialog.dismiss();
                                }
                                Intent offmediscan = new Intent(
                                        "android.intent.action.ACTION_REQUEST_SHUTDOWN");
                                offmediscan.putExtra("android.intent.extra.KEY_CONFIRM",
                                        true);
                                offmediscan.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                act.startActivityForResult(offmediscan, PrefKeys.REQUEST_SDCARD_SCAN);
                            } catch (Exception e) {
                                AppGlobals.logException(act, "CreateDir",
                                        e);
                            }
                        }
                    });
                    builder.setNegativeButton(R.string.btn_cancel, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            if (dialog != null) {
                                try {
                                    dialog.dismiss();
                                } catch (Exception e2) {
                                    return;
                                }
                            }
                        }
                    });
                    AlertDialog alert = builder.create();
                    alert.show();
                    // Button colours are set after show() because AlertDialog creates its buttons
                    // only when shown; an unparsable APP_COLOR_THEME throws from parseColor and is
                    // swallowed after the dialog is already visible.
                    int theme_color = Color.parseColor(loadString(act,
                                    "APP_COLOR_THEME",
                                    "#424242"));
                    alert.getButton(DialogInterface.BUTTON_NEGATIVE).setTextColor(theme_color);
                    alert.getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(theme_color);

                } catch (Exception e) {

                }
            }

        }
        return appDirPath;

    }


    /**
     * Delegates to the MyApplication instance; a failed cast or toast is swallowed.
     */
    public static void showToast(Activity acti, String msg_string) {
        try {

            MyApplication app = (MyApplication) acti
                    .getApplicationContext();
            app.showToast(acti, msg_string);
        } catch (Exception e) {

        }
    }

    /**
     * Shows a long toast whose context is themed like createDialogThemeWrapper; the variable is
     * written before show(), so the unused warning suppression has no effect on behaviour.
     */
    public static void showToastMessage(Context context, String err) {
        @SuppressWarnings("unused")
        Toast _sToast;
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {


            _sToast = Toast.makeText(
                    new ContextThemeWrapper(context,
                            android.R.style.Theme_Light_NoTitleBar), err,
                    Toast.LENGTH_LONG);
            _sToast.show();
        } else {

            _sToast = Toast
                    .makeText(
                            new ContextThemeWrapper(
                                    context,
                                    android.R.style.Theme_Holo_Light_Dialog_NoActionBar),
                            err, Toast.LENGTH_LONG);
            _sToast.show();
        }
    }

    /**
     * Unlike initImageLoader, it calls init without checking isInited and uses RGB_565, two bytes
     * per pixel instead of four. The first attempt adds a disk cache on the external app folder
     * or, failing that, the app's internal cache directory; if anything in it throws, the second
     * attempt configures without an explicit disk cache.
     */
    public static ImageLoader initImageLoaderSafe(
            Context context) {
        ImageLoader imageLoader = null;
        try {
            String CACHE_DIR = Environment.getExternalStorageDirectory()
                    .getAbsolutePath() + "/Learn How To Draw Tattoo";
            File cacheDir = null;
            // The external folder is tried only when storage is mounted and write permission is
            // granted; otherwise cacheDir stays null.
            if (Environment.MEDIA_MOUNTED
                    .equals(Environment.getExternalStorageState())) {
                if (context.checkCallingOrSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
                    cacheDir = new File(Environment.getExternalStorageDirectory()
                            , CACHE_DIR);
                }
            }

            // use the internal cache when the external folder is not usable
            if (cacheDir == null || !cacheDir.exists() && !cacheDir.mkdirs()) {
                // && binds tighter than ||, so the internal cache directory is used when cacheDir
                // is null, or missing and mkdirs fails.
                cacheDir = context.getCacheDir();
            }

            DisplayImageOptions.Builder db = new DisplayImageOptions.Builder();
            db.cacheOnDisk(true);
            db.cacheInMemory(true);
            db.imageScaleType(ImageScaleType.EXACTLY);
            // Unlike initImageLoader, views keep their old image until the new one is loaded, and
            // EXIF orientation is not applied.
            db.resetViewBeforeLoading(false);
            DisplayImageOptions defaultOptions = db
                    .bitmapConfig(Bitmap.Config.RGB_565)
                    .build();
            ImageLoaderConfiguration.Builder cb = new ImageLoaderConfiguration.Builder(
                    context);

            cb.defaultDisplayImageOptions(defaultOptions);
            // create ImageLoader configuration with associated options and
            // initialize ImageLoader utility
            ImageLoaderConfiguration config = cb.diskCache(new UnlimitedDiskCache(cacheDir))
                    .memoryCache(new WeakMemoryCache()).build();
            imageLoader = ImageLoader.getInstance();
            imageLoader.init(config);
            return imageLoader;
        } catch (Exception e) {

        }
        // fall back to a configuration without a disk cache
        try {
            // No diskCache is set here, so the library default disk cache applies, while
            // cacheOnDisk still enables disk caching per request.
            DisplayImageOptions.Builder db = new DisplayImageOptions.Builder();
            db.cacheOnDisk(true);
            db.imageScaleType(ImageScaleType.EXACTLY);
            db.cacheInMemory(true);
            db.resetViewBeforeLoading(false);
            DisplayImageOptions defaultOptions = db
                    .bitmapConfig(Bitmap.Config.RGB_565)
                    .build();
            ImageLoaderConfiguration.Builder cb = new ImageLoaderConfiguration.Builder(
                    context);

            cb.defaultDisplayImageOptions(defaultOptions);

            ImageLoaderConfiguration config = cb.memoryCache(new WeakMemoryCache()).build();
            imageLoader = ImageLoader.getInstance();
            imageLoader.init(config);
        } catch (Exception e) {

        }
        // Null only when both attempts throw before getInstance is assigned; a failure after that
        // still returns the instance, configured or not.
        return imageLoader;
    }
}
