/*
 * Runs the home screen: two tiles open the tattoo ideas and how-to-draw sections, and other
 * handlers rate, share, send feedback, open the privacy policy and exit. Opening a section first
 * checks read/write permission; if it is missing, it requests it with a request code, and
 * onRequestPermissionsResult replays the same click once that code returns with permission
 * granted. When online, a section starts only from processDirectAd's dismissal callback. The
 * stored ints app_open_count and rate_us_count drive a rate-us dialog posted three seconds after
 * creation, and a stored -1 in app_open_count switches it off.
 */
package com.pelvavex.photosuit;

import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.app.wallpaper.DashboardActivity;
import com.pelvavex.howtodraw.AllCategoryListActivity;
import com.pelvavex.photosuit.util.AdConfig;
import com.pelvavex.photosuit.util.AdManager;
import com.pelvavex.photosuit.util.AppUtils;
import com.pelvavex.photosuit.util.ExitHelper;
import com.pelvavex.photosuit.util.PrefKeys;

import java.util.List;

public class DashActivity extends LocalBaseActivity {

    private LinearLayout lyIdeas,lyStart;
    private TextView tvpolicy,tvtitle;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Window features must be requested before setContentView adds content, or Android throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dash_activity);
        tvtitle = (TextView) findViewById(R.id.tvtitle);
        lyIdeas = (LinearLayout) findViewById(R.id.lyIdeas);
        lyStart = (LinearLayout) findViewById(R.id.lyStart);
        tvtitle.setTypeface(Typeface.createFromAsset(getAssets(), "fonts/Drawing_Guides.ttf"));

        // show tatoo Ideas
        lyIdeas.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                OnClickTatooIdes();
            }
        });

        // show howto draw
        lyStart.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                OnClickHowtodraw();
            }
        });

        // Ads are initialised and loaded only when a network is available; offline the screen
        // works without them.
        if (AppUtils.isNetworkAvailable(getActivity())) {
            AdManager.initAds(getActivity());
            startLoadAdd(R.id.adLayout);
        }
        // Removing any pending copy first keeps this runnable from being queued twice on the
        // handler; it then runs after 3000 ms.
        handler.removeCallbacks(showRateUsDialog);
        handler.postDelayed(showRateUsDialog, 3000);
        tvpolicy = (TextView) findViewById(R.id.tvpolicy);
        // ORing in UNDERLINE_TEXT_FLAG adds an underline while keeping the view's existing paint
        // flags.
        tvpolicy.setPaintFlags(tvpolicy.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
        tvpolicy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(DashActivity.this, PrivacyPolicy.class);
                startActivity(intent);
            }
        });
    }

    // shows the rate-us dialog once the app has been opened often enough
    Runnable showRateUsDialog = new Runnable() {
        @Override
        public void run() {
            Log.e(TAG, "run: ------::" + AppUtils.loadInt(getActivity(), "app_open_count", 0));
            // -1 means the user already chose to rate, so the check ends before looking at the
            // network.
            if (AppUtils.loadInt(getActivity(), "app_open_count", 0) == -1)
                return;
            if (AppUtils.isNetworkAvailable(getActivity())) {
                Log.e(TAG, "run: " + AppUtils.loadInt(getActivity(), "app_open_count", 0) + " " + AppUtils.loadInt(getActivity(), "rate_us_count", 0));
                // The dialog shows once the open count reaches the threshold: with app_open_count
                // 5 and rate_us_count 5 it shows, with 4 it does not; with neither key stored,
                // both default to 0, and 0 >= 0 shows it.
                if (AppUtils.loadInt(getActivity(), "app_open_count", 0) >= AppUtils.loadInt(getActivity(), "rate_us_count", 0)) {
                    rateusDialog();
                }
            } else {
                Log.e(TAG, "run: ********");
            }
        }
    };

    public void rateusDialog() {
        try {
            final Dialog rateUsDialog = new Dialog(AppUtils.createDialogThemeWrapper(getActivity()));
            rateUsDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // All dialog setup sits inside this check, so without a window nothing is shown.
            if (rateUsDialog.getWindow() != null) {
                rateUsDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
                // Full-screen layout on a transparent background lets dialog_rate_us fill the
                // screen and draw its own backdrop.
                rateUsDialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
                final View dialogView = getLayoutInflater().inflate(R.layout.dialog_rate_us, null);
                TextView tvRateNow = (TextView) dialogView.findViewById(R.id.txt_save);
                tvRateNow.setTypeface(AppUtils.loadMediumFont(getActivity()));
                TextView tvLater = (TextView) dialogView.findViewById(R.id.txt_later);
                tvLater.setTypeface(AppUtils.loadMediumFont(getActivity()));
                tvLater.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // "Later" resets the count to 0, so the dialog returns only after the
                        // stored count again reaches rate_us_count.
                        AppUtils.saveInt(getActivity(), "app_open_count", 0);
                        if (rateUsDialog != null) {
                            rateUsDialog.dismiss();
                        }
                    }
                });
                tvRateNow.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        try {
                            if (rateUsDialog != null) {
                                rateUsDialog.dismiss();
                            }
                            // -1 is stored before the rating page opens, so the timed check
                            // returns early on every later run.
                            AppUtils.saveInt(getActivity(), "app_open_count", -1);
                           AdConfig.rateApp(getActivity());
                        } catch (Exception e) {
                        }
                    }
                });
                rateUsDialog.setContentView(dialogView);
                rateUsDialog.show();
            }
        } catch (Exception e) {
        }
    }

    // go to howtodraw images activity
    public void OnClickHowtodraw() {
        // Request code 494 links this permission request to the replay in
        // onRequestPermissionsResult, and it is reused for the activity launch.
        if (!canReadWritePermission()) {
            openReadWritePermissionDialog(494);
            return;
        }
        try {
            final Intent intent = new Intent(getActivity(), AllCategoryListActivity.class);
            // Online, the section starts only from onAdsDismissed, after the ad step ends; offline
            // it starts at once. onActivityResult clears progress on return.
            if (AppUtils.isNetworkAvailable(getActivity())) {
                processDirectAd(getActivity(), new OnAdsListner() {
                    @Override
                    public void onAdsDismissed() {
                        startActivityForResult(intent, 494);
                    }
                });
            } else {
                startActivityForResult(intent, 494);
            }
        } catch (Exception ex) {
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        Log.e(TAG, "onResume: ------"+AppUtils.loadBoolean(getActivity(),PrefKeys.SHARD_PREF_SERVICE_IS_DEVICE_BAND_TEMP,false) );
        // While this stored flag is true, the no-service message is shown on every resume.
        if (AppUtils.loadBoolean(getActivity(),PrefKeys.SHARD_PREF_SERVICE_IS_DEVICE_BAND_TEMP,false)) {
            alert.showMessage(getActivity(), getString(R.string.no_service_available));
        }

        try {
            // The update dialog gets the stored update_app int and update_url string, which
            // default to 0 and empty; any exception is printed and resume continues.
            if (AppUtils.loadBoolean(getActivity(), "isshowupdateDialog", false))
                alert.showUpdateDialog(getActivity(), AppUtils.loadInt(getActivity(), "update_app", 0), AppUtils.loadString(getActivity(), "update_url", ""));
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }
    public void OnClickTatooIdes() {
        // Same flow as OnClickHowtodraw, with PrefKeys.RESULTCODE_PERMISSION_TATTOO as the
        // permission request code and the activity request code.
        if (!canReadWritePermission()) {
            openReadWritePermissionDialog(PrefKeys.RESULTCODE_PERMISSION_TATTOO);
            return;
        }
        try {
            final Intent intent = new Intent(getActivity(), DashboardActivity.class);
            if (AppUtils.isNetworkAvailable(getActivity())) {
                processDirectAd(getActivity(), new OnAdsListner() {
                    @Override
                    public void onAdsDismissed() {
                        startActivityForResult(intent, PrefKeys.RESULTCODE_PERMISSION_TATTOO);
                    }
                });
            } else {
                startActivityForResult(intent, PrefKeys.RESULTCODE_PERMISSION_TATTOO);
            }
        } catch (Exception ex) {
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // The request code picks which click to replay. If permission is still denied, nothing
        // happens until the user taps again. If 494 and the PrefKeys code were equal, only the
        // first branch would ever run.
        if (requestCode == 494) {
            if (canReadWritePermission()) {
                OnClickHowtodraw();
            }
        } else if (requestCode == PrefKeys.RESULTCODE_PERMISSION_TATTOO) {
            if (canReadWritePermission()) {
                OnClickTatooIdes();
            }
        }
    }
    public void onClickRateUs(View view) {
        try {
            if (!AppUtils.isNetworkAvailable(getActivity())) {
                AppUtils.showToastMessage(getActivity(), getString(R.string.connection_not_available));
                return;
            }
            // As with the dialog's "Rate now", -1 switches the timed rate-us check off before the
            // rating page opens.
            AppUtils.saveInt(getActivity(), "app_open_count", -1);
            setProgress(true);
            AdConfig.rateApp(getActivity());
        } catch (Exception e) {
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Progress switched on before a launch, such as a section or the feedback email with code
        // 108, is switched off when any result comes back.
        setProgress(false);
    }

    @Override
    public void onBackPressed() {
        setProgress(false);
        // The first press registers with ExitHelper and shows a toast; once ExitHelper reports the
        // exit confirmed, the activity sets RESULT_OK and finishes.
        if (ExitHelper.isExitConfirmed()) {
            setResult(RESULT_OK);
            finish();
        } else {
            ExitHelper.registerBackPress();
            Toast.makeText(getActivity(), getString(R.string.exit_msg), Toast.LENGTH_SHORT).show();
        }
    }
    public void onClickShareApp(View view) {
        try {
            if (!AppUtils.isNetworkAvailable(getActivity())) {
                AppUtils.showToastMessage(getActivity(), getString(R.string.connection_not_available));
                return;
            }
            setProgress(true);
            AdConfig.shareApp(getActivity());
        } catch (Exception e) {
        }
    }
    public void onClickFeedback(View view) {
        try {
            if (!AppUtils.isNetworkAvailable(getActivity())) {
                AppUtils.showToastMessage(getActivity(), getString(R.string.connection_not_available));
                return;
            }
            setProgress(true);
            final String subject = "Feedback for " + getString(R.string.app_name) + " downloaded from " + "Google Play Store";
            Intent email = new Intent(Intent.ACTION_SEND);
            email.setType("text/plain");
            email.putExtra(Intent.EXTRA_EMAIL, new String[]{getString(R.string.support_address)});
            email.putExtra(Intent.EXTRA_SUBJECT, subject);
            final PackageManager packageManager = getPackageManager();
            List<ResolveInfo> resolveInfos = packageManager.queryIntentActivities(email, 0);
            // prefer a Gmail client when one is installed
            ResolveInfo best = null;
            // The loop keeps the last matching entry, so with several mail apps the final match in
            // the list wins; with no match the intent stays implicit and the system resolves it.
            for (final ResolveInfo info : resolveInfos) {
                if (info.activityInfo.packageName.endsWith(".gm") || info.activityInfo.name.toLowerCase().contains("gmail"))
                    best = info;
            }
            if (best != null)
                email.setClassName(best.activityInfo.packageName, best.activityInfo.name);
            startActivityForResult(email, 108);
        } catch (Exception e) {
            // Any failure, such as no activity to handle the email intent, switches progress back
            // off because onActivityResult will not run.
            setProgress(false);
        }
    }
}
