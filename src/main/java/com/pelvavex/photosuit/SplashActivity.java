/*
 * Shows a splash screen, seeds default settings into the app's stored preferences on first run,
 * and after a delay opens DashActivity when a network is available, or shows a connection alert
 * when it is not. Separately, when the stored LAST_META_DATE is empty or differs from today's
 * "dd-MM-yyyy" string, checkConnection runs 2000 ms later and UpdateAppData posts a request.
 * MyUpdateAppDataResponseHandler then writes ad IDs, ratios, positions and update flags into
 * preferences and AdConfig. The shared handler, the startApp runnable and the isStartApp flag tie
 * the two paths together: once the dashboard has been launched, update and service notices are
 * sent as a local broadcast 4000 ms later instead of being shown here.
 */
package com.pelvavex.photosuit;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AlertDialog;
import android.util.Base64;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.WindowManager;

import com.android.objects.ResponceData;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.pelvavex.photosuit.api.EncodedStrings;
import com.pelvavex.photosuit.api.RequestFactory;
import com.pelvavex.photosuit.api.StringDecoder;
import com.pelvavex.photosuit.util.AdConfig;
import com.pelvavex.photosuit.util.AdManager;
import com.pelvavex.photosuit.util.AppUtils;
import com.pelvavex.photosuit.util.CrashHandler;
import com.pelvavex.photosuit.util.PrefKeys;

import java.lang.reflect.Type;
import java.security.MessageDigest;
import java.util.Date;

/**
 * The alert object used throughout is not declared in this class, so by Java's rules it comes from
 * the LocalBaseActivity chain; every call on it is wrapped so that a failure to show or dismiss
 * never stops startup.
 */
public class SplashActivity extends LocalBaseActivity {

    private String          TAG                  = SplashActivity.class.getSimpleName();
    private AlertDialog     materialDialog;
    /**
     * Milliseconds initTab waits before startApp runs; a return from the SD card scan uses 1000
     * instead.
     */
    private long            splash_delay         = 3000;
    /**
     * Created while the activity is being constructed, so posted runnables run on that thread's
     * looper; removeCallbacks before each post keeps at most one pending copy of checkConnection
     * and of startApp.
     */
    Handler                 handler              = new Handler();

    /**
     * Connectivity is checked again when this fires, 2000 ms after onCreate; if offline nothing is
     * requested, LAST_META_DATE stays unchanged, and the next launch tries again.
     */
    Runnable checkConnection = new Runnable() {
        @Override
        public void run() {
            if (AppUtils.isNetworkAvailable(getActivity())) {
                UpdateAppData();
                LoadBothInterstitalAd();
            }
        }
    };

    /**
     * Starts as portrait and is replaced in onCreate with the current configuration's orientation,
     * then updated in onConfigurationChanged.
     */
    int screenOrientation = Configuration.ORIENTATION_PORTRAIT;
    /**
     * Lets initTab call checkForClearCache only once per activity instance, even though
     * DisplayBaseonConfiguration reruns initTab on every rotation.
     */
    boolean isinitInApp = false;
    /**
     * Set just before DashActivity is started; the response handler reads it to choose between a
     * delayed broadcast and showing a dialog or message on this screen.
     */
    boolean isStartApp = false;

    /**
     * Stores 1 under "notification_open" when the launch intent carries "notify_open" and 0
     * otherwise; an intent with no extras leaves the previous value untouched.
     */
    private void getIntentData() {
        if (getIntent() != null && getIntent().getExtras() != null) {
            if (getIntent().hasExtra("notify_open")) {
                AppUtils.saveInt(getActivity(), "notification_open", 1);
            } else {
                AppUtils.saveInt(getActivity(), "notification_open", 0);
            }

        }

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Logs a base64 SHA digest of each signing certificate under the tag "KeyHash:"; any
        // failure is printed and startup continues.
        try {
            PackageInfo info = getPackageManager().getPackageInfo(getPackageName(), PackageManager.GET_SIGNATURES);
            for (Signature signature : info.signatures) {
                MessageDigest md = MessageDigest.getInstance("SHA");
                md.update(signature.toByteArray());
                Log.d("KeyHash:", Base64.encodeToString(md.digest(), Base64.DEFAULT));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // An empty LAST_META_DATE means no config response has yet been accepted, because only
        // onSuccess writes it. These defaults are therefore rewritten on every launch until a
        // request succeeds, and the server response then overwrites them.
        if (AppUtils.loadString(getActivity(), "LAST_META_DATE", "").equals("")) {

            AppUtils.saveString(getActivity(), "APP_COLOR_THEME", "#424242");
            AppUtils.saveBoolean(getActivity(), PrefKeys.KEY_SERVICE_DISABLED, false);
            AppUtils.saveBoolean(getActivity(), PrefKeys.KEY_AD_DISABLED, false);

            AppUtils.saveInt(getActivity(), "notification_open", 0);
            AppUtils.saveInt(getActivity(), "show_ad_after_days", 0);
            AppUtils.saveBoolean(getActivity(), "reload_ad_view", false);
            AppUtils.saveInt(getActivity(), "google_ad_ratio", 100);
            AppUtils.saveInt(getActivity(), "facebook_ad_ratio", 0);
            AppUtils.saveBoolean(getActivity(), "rotate_data", true);
            AppUtils.saveBoolean(getActivity(), "show_progress", true);
            AppUtils.saveInt(getActivity(), "PROGRESS_DELAY", 1000);


            // These four values are seeded only while the stored value is 0 or absent, so a
            // non-zero value from an earlier response survives the reseeding above.
            if (AppUtils.loadInt(getActivity(), "rate_us_count", 0) == 0) {
                AppUtils.saveInt(getActivity(), "rate_us_count", 5);
            }

            if (AppUtils.loadInt(getActivity(), "interstitial_position", 0) == 0) {
                AppUtils.saveInt(getActivity(), "interstitial_position", 7);
            }
            if (AppUtils.loadInt(getActivity(), "direct_position", 0) == 0) {
                AppUtils.saveInt(getActivity(), "direct_position", 5);
            }
            if (AppUtils.loadInt(getActivity(), "rotate_position", 0) == 0) {
                AppUtils.saveInt(getActivity(), "rotate_position", 7);
            }

            // Removing before posting keeps a single pending fetch.
            handler.removeCallbacks(checkConnection);
            handler.postDelayed(checkConnection, 2000);

        } else {
            // After a first success the fetch runs at most once per calendar day: if the stored
            // date string equals today's formatted string, no request is scheduled.
            if (!AppUtils.loadString(getActivity(), "LAST_META_DATE", "").equals(AppUtils.formatDate(new Date().getTime(), "dd-MM-yyyy"))) {
                handler.removeCallbacks(checkConnection);
                handler.postDelayed(checkConnection, 2000);
            }
        }

        // Runs after the first-run seeding, so a notification launch's 1 is not overwritten by the
        // seeded 0.
        getIntentData();

        // get screen dimension
        try {
            // Stores a string such as " (1080 X 1920 Dpi-480)"; last_user_ad_update_date is
            // written only when it is still empty, and any exception here is ignored.
            DisplayMetrics displayMetrics = new DisplayMetrics();
            getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
            String screenInformation = " (" + displayMetrics.widthPixels + " X " + displayMetrics.heightPixels + " Dpi-" + displayMetrics.densityDpi + ")";
            AppUtils.saveString(getActivity(), "screen_information", screenInformation);
            if (AppUtils.loadString(getActivity(), "last_user_ad_update_date", "").length() == 0) {
                AppUtils.saveString(getApplicationContext(), "last_user_ad_update_date", AppUtils.formatDate(new Date().getTime(), "dd-MM-yyyy"));
            }
        } catch (Exception e) {
        }

        // get screen dimension
        try {
            DisplayMetrics displayMetrics = new DisplayMetrics();
            getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
            String screenInformation = " (" + displayMetrics.widthPixels + " X " + displayMetrics.heightPixels + " Dpi-" + displayMetrics.densityDpi + ")";
            AppUtils.saveString(getActivity(), "screen_information", screenInformation);
            if (AppUtils.loadString(getActivity(), "last_user_ad_update_date", "").length() == 0) {
                AppUtils.saveString(getApplicationContext(), "last_user_ad_update_date", AppUtils.formatDate(new Date().getTime(), "dd-MM-yyyy"));
            }
        } catch (Exception e) {
        }

        // Installed here, so only uncaught exceptions thrown after this point, on any thread,
        // reach CrashHandler.
        Thread.setDefaultUncaughtExceptionHandler(new CrashHandler(getActivity()));

        // The app directory is created only when the inherited permission check passes; otherwise
        // startup continues without it.
        if (canReadWritePermission())
            AppUtils.ensureAppDirectory(getActivity(), false);

        // increment app open counter
        if (AppUtils.loadInt(getActivity(), "app_open_count", 0) != -1) {
            int count = AppUtils.loadInt(getActivity(), "app_open_count", 0) + 1;
            AppUtils.saveInt(getActivity(), "app_open_count", count);
        }
        // Orientation is read before DisplayBaseonConfiguration so the fullscreen flag matches the
        // current screen; that call also schedules startApp through initTab.
        screenOrientation = getResources().getConfiguration().orientation;
        DisplayBaseonConfiguration();
        checkForClearCache();
    }

    /**
     * Counts the days between the stored last_user_update and today, with both strings converted
     * from dd-MM-yyyy to yyyy-MM-dd for daysBetween. If more than 7 days have passed, the image
     * loader's disk and memory caches are cleared and today is saved. For example, 8 days clears
     * the caches, while exactly 7 does not. The date is saved only when clearing completes without
     * an exception, so a failure is retried on the next call.
     */
    public void checkForClearCache() {
        String lastModifiedDate = AppUtils.loadString(getApplicationContext(), "last_user_update", "01-01-2016");
        String currentDateString = AppUtils.formatDate(new Date().getTime(), "dd-MM-yyyy");
        int diff = AppUtils.daysBetween(AppUtils.convertDateFormat(lastModifiedDate, "dd-MM-yyyy", "yyyy-MM-dd"), AppUtils.convertDateFormat(currentDateString, "dd-MM-yyyy", "yyyy-MM-dd"));
        if (diff > 7) {
            try {
                ImageLoader imageLoader = ImageLoader.getInstance();
                if (imageLoader != null) {
                    imageLoader.clearDiskCache();
                    imageLoader.clearDiskCache();
                    imageLoader.clearMemoryCache();
                    AppUtils.saveString(getApplicationContext(), "last_user_update", AppUtils.formatDate(new Date().getTime(), "dd-MM-yyyy"));
                }
            } catch (Exception e) {
            }
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        // Dismisses any open alert and records the new orientation; other orientation values keep
        // the old one. Rebuilding the layout re-enters initTab, which removes and re-posts
        // startApp, so each rotation restarts the full splash_delay countdown.
        super.onConfigurationChanged(newConfig);
        try {
            alert.dismissDialog();
        } catch (Exception e) {
        }
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            screenOrientation = Configuration.ORIENTATION_LANDSCAPE;
        } else if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
            screenOrientation = Configuration.ORIENTATION_PORTRAIT;
        }
        DisplayBaseonConfiguration();
    }

    /**
     * Landscape adds the fullscreen window flag and portrait clears it; both use the same layout,
     * and initTab runs in every case.
     */
    private void DisplayBaseonConfiguration() {

        if (screenOrientation == Configuration.ORIENTATION_LANDSCAPE) {
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
            setContentView(R.layout.activity_splash);
        } else {
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            setContentView(R.layout.activity_splash);
        }
        initTab();
    }

    /**
     * When online, the launch is scheduled. When offline, only an alert is shown and nothing is
     * scheduled, so the launch is attempted again only after a rotation or a return from the SD
     * card scan.
     */
    private void initTab() {

        if (!isinitInApp) {
            isinitInApp = true;
            checkForClearCache();
        }

        if (AppUtils.isNetworkAvailable(getActivity())) {
            startApplication(splash_delay);
        } else {
            try {
                alert.showAlert(getActivity(), getString(R.string.connection_title), getString(R.string.connection_not_available));
            } catch (Exception e) {
            }
        }

    }




    /**
     * Removing the pending runnable first means repeated calls leave one launch queued, and the
     * delay counts from the latest call.
     */
    private void startApplication(long delay) {
        handler.removeCallbacks(startApp);
        handler.postDelayed(startApp, delay);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        try {
            alert.dismissDialog();
        } catch (Exception e) {
        }
        // 9824 is the request code used to start DashActivity. When it returns, the splash passes
        // the same code back as its result and closes. The SD card scan retries the launch after
        // 1000 ms.
        if (requestCode == 9824) {
            overridePendingTransition(R.anim.fadein, R.anim.fadeout);
            setResult(9824);
            finish();
        } else if (requestCode == PrefKeys.REQUEST_SDCARD_SCAN) {
            startApplication(1000);
        }

    }




    /**
     * Connectivity is checked again when this fires, because the network can drop during the
     * splash delay. When offline, the connection alert replaces any open one and no retry is
     * scheduled.
     */
    public Runnable startApp = new Runnable() {

        @Override
        public void run() {
            try {
                alert.dismissDialog();
            } catch (Exception e) {
            }

            if (AppUtils.isNetworkAvailable(getActivity())) {

                // Resetting to 0 before incrementCommonCounter gives every launch the same
                // starting value.
                AppUtils.saveInt(getActivity(), "Common_Counter", 0);
                AppUtils.incrementCommonCounter(getActivity());
                // Set before DashActivity starts, so a response arriving later is broadcast to the
                // dashboard instead of shown on this hidden screen.
                isStartApp = true;

                Intent intent = new Intent(SplashActivity.this, DashActivity.class);
                startActivityForResult(intent, 9824);
                overridePendingTransition(R.anim.fadein, R.anim.fadeout);

            } else {
                try {
                    alert.dismissDialog();
                    alert.showAlert(getActivity(), getString(R.string.connection_title), getString(R.string.connection_not_available));
                } catch (Exception e) {
                }
            }
        }
    };

    @Override
    public void onBackPressed() {
        try {
            handler.removeCallbacks(startApp);
        } catch (Exception ex) {
        }
        finish();
    }

    @Override
    public void onDestroy() {
        try {
            // Cancels a pending launch so DashActivity is not started from a destroyed activity.
            handler.removeCallbacks(startApp);
        } catch (Exception ex) {
        }
        super.onDestroy();
    }

    /**
     * Dismisses the dialog only if it is showing, then cancels it and drops the reference; any
     * exception is ignored, and a null dialog makes this do nothing.
     */
    private void dismissAlertDialog() {
        try {
            if (materialDialog != null) {
                if (materialDialog.isShowing())
                    materialDialog.dismiss();
                materialDialog.cancel();
                materialDialog = null;
            }
        } catch (Exception e) {
        }
    }


    /**
     * Builds the request parameters through RequestFactory and uses a fresh client with no
     * credentials or headers, whose user agent is the stored "User_Agent" value (empty by
     * default). The post goes to the decoded base URL plus the decoded path, and the result
     * arrives asynchronously in MyUpdateAppDataResponseHandler. An exception while setting up is
     * dropped, so no request is sent and the date check repeats on the next launch.
     */
    public void UpdateAppData() {
        if (AppUtils.isNetworkAvailable(getActivity())) {
            try {
                RequestParams params = RequestFactory.buildRequestParams(getActivity());
                AsyncHttpClient httpRequestClient = new AsyncHttpClient();
                httpRequestClient.clearCredentialsProvider();
                httpRequestClient.removeAllHeaders();
                httpRequestClient.setUserAgent(AppUtils.loadString(getActivity(), "User_Agent", ""));
                httpRequestClient.post(getActivity(), new StringDecoder().getBaseUrl() + StringDecoder.decode(new String(EncodedStrings.UPDATE_APP_DATA)), params, new MyUpdateAppDataResponseHandler());
            }catch (Exception e1){

            }
        }


    }

    /**
     * Turns the config response into stored preferences and static AdConfig IDs, and decides
     * whether an update or service notice goes to the dashboard or to this screen.
     */
    private class MyUpdateAppDataResponseHandler extends AsyncHttpResponseHandler {

        @Override
        public void onStart() {
            super.onStart();
        }

        @Override
        public void onSuccess(final int statusCode, cz.msebera.android.httpclient.Header[] headers, byte[] responseBody) {
            try {

                String currentDateString = AppUtils.formatDate(new Date().getTime(), "dd-MM-yyyy");
                AppUtils.saveString(getApplicationContext(), "LAST_META_DATE", currentDateString);
                final String response = new String(responseBody, "UTF-8");
                if (response.length() > 0) {

                    Log.e(TAG, "UpdateAppData response:" + response);
                    // Reset on every non-empty response, whatever its statuscode.
                    AppUtils.saveInt(getActivity(), "notification_generate_count", 0);

                    Type type = new TypeToken<ResponceData>() {
                    }.getType();
                    Gson gson = new Gson();
                    ResponceData responceData = gson.fromJson(response, type);

                    // The raw response is kept under "updateappdata", and the service flag is
                    // cleared, undoing any earlier statuscode 3.
                    if (responceData != null && (responceData.statuscode == 1 || responceData.statuscode == 2)) {

                        AppUtils.saveString(getActivity(), "updateappdata", response);
                        AppUtils.saveBoolean(getActivity(), PrefKeys.KEY_SERVICE_DISABLED, false);

                        if (responceData.disabled_ad == 1) {
                            AppUtils.saveBoolean(getActivity(), PrefKeys.KEY_AD_DISABLED, true);
                        } else {
                            AppUtils.saveBoolean(getActivity(), PrefKeys.KEY_AD_DISABLED, false);
                        }

                        // When meta_values is absent, only the ad-disabled flag and the raw
                        // response are updated.
                        if (responceData.meta_values != null) {

                            // An empty ID keeps both the stored preference and the current
                            // AdConfig value; a non-empty one replaces both.
                            if (!responceData.meta_values.admob_ad_id.banner.equals("")) {
                                AppUtils.saveString(getActivity(), PrefKeys.KEY_ADMOB_BANNER, responceData.meta_values.admob_ad_id.banner);
                                AdConfig.admobBannerId = responceData.meta_values.admob_ad_id.banner;
                            }
                            if (!responceData.meta_values.fb_ad_id.banner.equals("")) {
                                AppUtils.saveString(getActivity(), PrefKeys.KEY_FB_BANNER, responceData.meta_values.fb_ad_id.banner);
                                AdConfig.fbBannerId = responceData.meta_values.fb_ad_id.banner;
                            }
                            if (!responceData.meta_values.admob_ad_id.interstitial.equals("")) {
                                AppUtils.saveString(getActivity(), PrefKeys.KEY_ADMOB_INTERSTITIAL, responceData.meta_values.admob_ad_id.interstitial);
                                AdConfig.admobInterstitialId = responceData.meta_values.admob_ad_id.interstitial;
                            }
                            if (!responceData.meta_values.fb_ad_id.interstitial.equals("")) {
                                AppUtils.saveString(getActivity(), PrefKeys.KEY_FB_INTERSTITIAL, responceData.meta_values.fb_ad_id.interstitial);
                                AdConfig.fbInterstitialId = responceData.meta_values.fb_ad_id.interstitial;
                            }

                            AppUtils.saveInt(getActivity(), "google_ad_ratio", responceData.meta_values.ad_ratio.google_ad_ratio);
                            AppUtils.saveInt(getActivity(), "facebook_ad_ratio", responceData.meta_values.ad_ratio.facebook_ad_ratio);

                            // If the server sends 100 for the facebook ratio but either AdConfig
                            // ID for it is empty, the split is forced to 100 for google and 0 for
                            // facebook. For example, a ratio of 100 with an empty fbBannerId
                            // becomes 100/0. A ratio of 50 is left as sent, even with empty IDs.
                            if ((AdConfig.fbBannerId.equals("") || AdConfig.fbInterstitialId.equals("")) && responceData.meta_values.ad_ratio.facebook_ad_ratio == 100) {
                                AppUtils.saveInt(getActivity(), "google_ad_ratio", 100);
                                AppUtils.saveInt(getActivity(), "facebook_ad_ratio", 0);
                            }

                            Log.e(TAG, "onSuccess: ----rate us count::" + responceData.meta_values.rate_us_count);
                            AppUtils.saveInt(getActivity(), "rate_us_count", responceData.meta_values.rate_us_count);
                            AppUtils.saveInt(getActivity(), "PROGRESS_DELAY", responceData.meta_values.progress_delay);
                            // The server value is inverted: 1 stores false, and any other value
                            // stores true.
                            if (responceData.meta_values.rotate_data == 1) {
                                AppUtils.saveBoolean(getActivity(), "rotate_data", false);
                            } else {
                                AppUtils.saveBoolean(getActivity(), "rotate_data", true);
                            }

                            Log.e(TAG, "onSuccess: show progress : " + responceData.meta_values.show_progress);
                            if (responceData.meta_values.show_progress == 1) {
                                AppUtils.saveBoolean(getActivity(), "show_progress", true);
                            } else {
                                AppUtils.saveBoolean(getActivity(), "show_progress", false);
                            }


                            // Anything other than 1 turns reload off and also cancels any
                            // scheduled ad reload through AdManager.
                            if (responceData.meta_values.reload_ad_view == 1) {
                                AppUtils.saveBoolean(getActivity(), "reload_ad_view", true);
                            } else {
                                AppUtils.saveBoolean(getActivity(), "reload_ad_view", false);
                                AdManager.cancelAdReload(getActivity());
                            }

                            // Position strings are parsed as integers, and null or empty values
                            // fall back to 7, 5, 7 and 0 respectively. A non-numeric string throws
                            // NumberFormatException, which the outer catch logs; settings already
                            // saved stay, and all later steps are skipped.
                            if (responceData.meta_values.interstitial_position != null && responceData.meta_values.interstitial_position.length() > 0) {
                                int intposition = Integer.parseInt(responceData.meta_values.interstitial_position);
                                AppUtils.saveInt(getActivity(), "interstitial_position", intposition);
                            } else {
                                AppUtils.saveInt(getActivity(), "interstitial_position", 7);
                            }

                            if (responceData.meta_values.direct_position != null && responceData.meta_values.direct_position.length() > 0) {
                                int intDirectPostion = Integer.parseInt(responceData.meta_values.direct_position);
                                AppUtils.saveInt(getActivity(), "direct_position", intDirectPostion);
                            } else {
                                AppUtils.saveInt(getActivity(), "direct_position", 5);
                            }

                            if (responceData.meta_values.rotate_position != null && responceData.meta_values.rotate_position.length() > 0) {
                                int intRotatePosition = Integer.parseInt(responceData.meta_values.rotate_position);
                                AppUtils.saveInt(getActivity(), "rotate_position", intRotatePosition);
                            } else {
                                AppUtils.saveInt(getActivity(), "rotate_position", 7);
                            }

                            if (responceData.meta_values.show_ad_after_days != null && responceData.meta_values.show_ad_after_days.length() > 0) {
                                int showAdAfterDays = Integer.parseInt(responceData.meta_values.show_ad_after_days);
                                AppUtils.saveInt(getActivity(), "show_ad_after_days", showAdAfterDays);
                            } else {
                                AppUtils.saveInt(getActivity(), "show_ad_after_days", 0);
                            }

                            // The update mode and URL are stored even when no prompt follows.
                            AppUtils.saveInt(getActivity(), "update_app", responceData.meta_values.update_app);
                            AppUtils.saveString(getActivity(), "update_url", responceData.meta_values.update_url);

                            // A prompt follows only for mode 1 or 2, and only when the server's
                            // current_version_code is greater than the installed version code.
                            if (responceData.meta_values.update_app == 1 || responceData.meta_values.update_app == 2) {

                                //Check App Update
                                if (responceData.meta_values.current_version_code > AppUtils.getVersionCode(getActivity())) {

                                    // Once the dashboard is running, the raw response is broadcast
                                    // 4000 ms later with action "<package>.UPDATE_ACTION" and
                                    // extra "<package>.SPLASH_DATA". Otherwise,
                                    // "isshowupdateDialog" is set and the dialog is shown on this
                                    // screen.
                                    if (isStartApp) {
                                        try {
                                            new Handler().postDelayed(new Runnable() {
                                                @Override
                                                public void run() {
                                                    try {
                                                        Bundle bundle = new Bundle();
                                                        bundle.putString(getActivity().getPackageName() + ".SPLASH_DATA", response);
                                                        Intent intent = new Intent();
                                                        intent.setAction(getActivity().getPackageName() + ".UPDATE_ACTION");
                                                        intent.putExtras(bundle);
                                                        LocalBroadcastManager.getInstance(getActivity()).sendBroadcast(intent);
                                                    } catch (Exception ex) {
                                                        ex.printStackTrace();
                                                    }
                                                }

                                            }, 4000);

                                        } catch (Exception dx) {
                                            dx.printStackTrace();
                                        }

                                    } else {
                                        AppUtils.saveBoolean(getActivity(), "isshowupdateDialog", true);
                                        alert.showUpdateDialog(getActivity(), responceData.meta_values.update_app, responceData.meta_values.update_url);
                                    }
                                }

                            }
                        }
                    } else if (responceData != null && responceData.statuscode == 3) {
                        // Marks the service disabled and cancels any queued fetch; the notice then
                        // follows the same split, a delayed broadcast after launch or a message
                        // here.
                        AppUtils.saveBoolean(getActivity(), PrefKeys.KEY_SERVICE_DISABLED, true);
                        handler.removeCallbacks(checkConnection);
                        if (isStartApp) {
                            try {
                                new Handler().postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        try {
                                            Bundle bundle = new Bundle();
                                            bundle.putString(getActivity().getPackageName() + ".SPLASH_DATA", response);
                                            Intent intent = new Intent();
                                            intent.setAction(getActivity().getPackageName() + ".UPDATE_ACTION");
                                            intent.putExtras(bundle);
                                            LocalBroadcastManager.getInstance(getActivity()).sendBroadcast(intent);
                                        } catch (Exception ex) {
                                            ex.printStackTrace();
                                        }
                                    }

                                }, 4000);

                            } catch (Exception dx) {
                                Log.e(TAG, "onSuccess: catch:::" + dx.getMessage());
                                dx.printStackTrace();
                            }

                        } else {
                            alert.showMessage(getActivity(), getString(R.string.no_service_available));
                        }

                    }
                }
            } catch (Exception ex) {
                // A parse or save failure is only logged; LAST_META_DATE stays saved, so no retry
                // happens until the next day.
                Log.e(TAG, "onSuccess: catch:::" + ex.getMessage());
            }
        }

        @Override
        public void onFinish() {
            super.onFinish();

        }

        @Override
        public void onFailure(int statusCode, cz.msebera.android.httpclient.Header[] headers, byte[] responseBody, Throwable error) {
            // failures are ignored; cached settings stay in use
        }
    }



    /**
     * Adds nothing to the superclass behavior.
     */
    @Override
    protected void onResume() {
        super.onResume();
    }


}
