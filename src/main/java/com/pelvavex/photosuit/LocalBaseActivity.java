/*
 * Shows ads around the app's screens and offers shared helpers for permissions, progress dialogs
 * and shared image lists. A banner is placed in a LinearLayout. It is either an AdMob or Facebook
 * banner, with one fallback to the other network if the first fails, or a view supplied by
 * AdManager, depending on the "reload_ad_view" preference. Banner loading runs through delayed
 * Handler runnables: startLoadAdd(int) posts startLoadAdd, which calls loadAdd, which either loads
 * the banner or keeps polling through waitforloadAD until AdManager is ready. Interstitials are
 * requested on every onResume, and processDirectAd or onDownloadInterstitalAD show one, always
 * ending in OnAdsListner.onAdsDismissed once the flow is done. The flags isAdloaded, isRetry and
 * isHide are shared by the loaders, listeners and runnables, and the lifecycle methods pause,
 * resume and destroy the ad views and clear the pending callbacks.
 */
package com.pelvavex.photosuit;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.Display;
import android.view.View;
import android.widget.LinearLayout;

import com.android.progressview.MaterialProgressDialog;
import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.InterstitialAd;
import com.facebook.ads.InterstitialAdListener;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.pelvavex.photosuit.dialog.AlertHelper;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.pelvavex.photosuit.util.AdConfig;
import com.pelvavex.photosuit.util.AdManager;
import com.pelvavex.photosuit.util.AppGlobals;
import com.pelvavex.photosuit.util.AppUtils;
import com.pelvavex.photosuit.util.PrefKeys;

import java.util.ArrayList;

public class LocalBaseActivity extends AppCompatActivity {
    /**
     * Uses the runtime class name, so each subclass logs under its own name.
     */
    public String TAG = getClass().getName();
    public AlertHelper alert = new AlertHelper();
    /**
     * Created without a Looper while the activity is constructed, so it posts to the main thread;
     * every delayed ad step and show in this class runs through it.
     */
    public Handler handler = new Handler();
    /**
     * True only while a first-attempt banner load is pending. The banner listeners read it and
     * clear it, so one failure causes at most one switch to the other network.
     */
    private boolean isRetry = false;
    public ImageLoader imageLoader;
    protected LinearLayout addLayout;
    /**
     * Stays null until LoadAdFbInterstitial runs. Each load replaces it with a new instance.
     */
    InterstitialAd fbInterstitialAd;
    /**
     * Stays null until LoadGoogleInterstital runs. The null checks in the show methods depend on
     * this.
     */
    com.google.android.gms.ads.InterstitialAd googleInterstitialAd;
    /**
     * Static, so the list is shared by every activity instance and outlives a single activity.
     * addImageArray appends to it.
     */
    public static ArrayList<String> imageArray = new ArrayList<>();
    /**
     * Static like imageArray and shared across activities. Nothing in this class reads or writes
     * it.
     */
    public static ArrayList<String> imageArrayRedo = new ArrayList<>();
    /**
     * Any exception is swallowed. imageLoader stays null if initImageLoaderSafe throws, or set but
     * not resumed if resume throws.
     */
    public void initImageLoader(){
        try {
            imageLoader = AppUtils.initImageLoaderSafe(getActivity());
            imageLoader.resume();
        }catch (Exception e){
        }
    }
    /**
     * Two modes, chosen by "reload_ad_view". When it is true, an SDK banner load starts only if no
     * AdMob banner exists or the last load was not reported loaded. When it is false, the layout's
     * contents are swapped for AdManager's view.
     */
    protected void loadBannerAd() {
        if (!AppUtils.isNetworkAvailable(getActivity())) return;
        // addLayout is set by startLoadAdd(int) or by the banner loaders. Until one of them runs,
        // this method does nothing.
        if (addLayout == null) return;
        try {
            if(AppUtils.loadBoolean(getActivity(),"reload_ad_view",false)) {
                // A Facebook banner leaves mAdmobAdView null, so while one is active this
                // condition holds and a new load starts even when isAdloaded is true.
                if(mAdmobAdView== null || !isAdloaded) {
                    // Network 1 gives AdMob, 2 gives Facebook, and any other value falls back to
                    // AdMob. isFirst=true allows one fallback to the other network.
                    int type = AppUtils.pickAdNetwork(getApplicationContext());
                    if (type == 1) {
                        loadGoogleBannerAdd(true);
                    } else if (type == 2) {
                        loadFacebookBannerAdd(true);
                    } else {
                        loadGoogleBannerAdd(true);//default
                    }
                }
            }else {
                // Clearing the layout first keeps at most one ad view in it when this runs again.
                addLayout.removeAllViews();
                addLayout.setVisibility(View.VISIBLE);
                View iv = AdManager.getAdView(getActivity());
                addLayout.addView(iv);
            }
        } catch (Exception ignore) {
        }
    }
    private com.facebook.ads.AdView mFbAdView;
    private AdView mAdmobAdView;
    private ProgressDialog progressDialog;
    /**
     * isFirst picks both the size and the retry rule. The first attempt uses BANNER_320_50 on
     * phones and the fallback uses BANNER_HEIGHT_50, while tablets get BANNER_HEIGHT_90 either
     * way. Only a first attempt may fall back to AdMob on error.
     */
    public void loadFacebookBannerAdd(boolean isFirst){

        try {
            // Reset here and set to true only by adFacebookListener.onAdLoaded.
            isAdloaded = false;
            isRetry = isFirst;
            // If the layout has no R.id.adLayout, the lookup gives null. setLayerType then throws
            // inside the inner try, and the null check further down skips attaching the banner.
            if(addLayout==null) {
                addLayout = (LinearLayout) findViewById(R.id.adLayout);

                try {
                    // Software rendering applies on API 21 exactly or on a model name containing
                    // "nexus". startLoadAdd(int) uses API 21 or later instead.
                    boolean isLollipop = Build.VERSION.SDK_INT == Build.VERSION_CODES.LOLLIPOP;
                    boolean isNexus = Build.MODEL.toLowerCase().contains("nexus");
                    if (isLollipop || isNexus)
                        addLayout.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
                } catch (Exception ex) {

                }
            }
            // A missing is_tablet resource throws Resources.NotFoundException. The catch below
            // handles it and the load is skipped. Other exceptions propagate to the caller.
            boolean isTab = getResources().getBoolean(R.bool.is_tablet);
            if(isFirst){
                //banner(placement id, banner size)
                mFbAdView = new com.facebook.ads.AdView(getActivity(), AppUtils.loadString(getActivity(),PrefKeys.PREF_FACEBOOK_BANNER_ID,AdConfig.FB_BANNER_AD_UNIT_ID), isTab ? com.facebook.ads.AdSize.BANNER_HEIGHT_90 : com.facebook.ads.AdSize.BANNER_320_50);

            }else  mFbAdView = new com.facebook.ads.AdView(getActivity(), AppUtils.loadString(getActivity(),PrefKeys.PREF_FACEBOOK_BANNER_ID,AdConfig.FB_BANNER_AD_UNIT_ID), isTab ? com.facebook.ads.AdSize.BANNER_HEIGHT_90 : com.facebook.ads.AdSize.BANNER_HEIGHT_50);
            // The listener is attached before loadAd, so no load result comes in without it.
            mFbAdView.setAdListener(adFacebookListener);

            mFbAdView.loadAd();
            if (addLayout != null) {
                addLayout.removeAllViews();
                addLayout.addView(mFbAdView);
                // Only GONE is switched back to VISIBLE. An INVISIBLE layout, as left by
                // clearAdView(false), stays invisible.
                if(addLayout.getVisibility() == View.GONE)addLayout.setVisibility(View.VISIBLE);
            }
        }catch (Resources.NotFoundException ignored){}

    }

    /**
     * The AdMob version of loadFacebookBannerAdd: BANNER for a first attempt and SMART_BANNER for
     * the fallback. It has no try block of its own, so exceptions reach the caller, which is
     * loadBannerAd or the Facebook listener, and both of those catch.
     */
    private void loadGoogleBannerAdd(boolean isFirst) {
        isAdloaded = false;
        isRetry = isFirst;
        if(addLayout==null) {
            addLayout = (LinearLayout) findViewById(R.id.adLayout);

            try {
                boolean isLollipop = Build.VERSION.SDK_INT == Build.VERSION_CODES.LOLLIPOP;
                boolean isNexus = Build.MODEL.toLowerCase().contains("nexus");
                if (isLollipop || isNexus)
                    addLayout.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
            } catch (Exception ex) {
            }
        }
        mAdmobAdView = new AdView(getActivity());
        // The unit ID comes from the PREF_ADMOB_BANNER_ID preference, with
        // AdConfig.BANNER_AD_UNIT_ID as the default.
        mAdmobAdView.setAdUnitId(AppUtils.loadString(getActivity(),PrefKeys.PREF_ADMOB_BANNER_ID,AdConfig.BANNER_AD_UNIT_ID));
        if(isFirst){
            mAdmobAdView.setAdSize(AdSize.BANNER);
        }else mAdmobAdView.setAdSize(AdSize.SMART_BANNER);
        mAdmobAdView.setAdListener(adGoogleListener);
        // Requests from the three listed test devices are marked as test requests.
        AdRequest adRequest = new AdRequest.
                Builder().
                addTestDevice(AdConfig.ADMOB_TESTDEV_ID).
                addTestDevice(AdConfig.ADMOB_TESTDEV_ID2).
                addTestDevice(AdConfig.ADMOB_TESTDEV_ID3).build();
        mAdmobAdView.loadAd(adRequest);
        if (addLayout != null) {
            addLayout.removeAllViews();
            addLayout.addView(mAdmobAdView);
            if(addLayout.getVisibility() == View.GONE)addLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * One listener instance is shared by every AdMob banner. Trace: the first AdMob load fails
     * while isRetry is true, so Facebook is loaded with isFirst=false and isRetry becomes false.
     * If Facebook then fails too, no further load is made.
     */
    private AdListener adGoogleListener = new AdListener() {
        @Override
        public void onAdFailedToLoad(int errorCode) {
            super.onAdFailedToLoad(errorCode);
            try {
                isAdloaded = false;
                // The failed view is destroyed and nulled. The null then makes loadBannerAd's
                // guard allow a new load next time.
                if(mAdmobAdView!=null){
                    mAdmobAdView.destroy();
                    mAdmobAdView = null;
                }

                // falls back to the Facebook banner once
                if(isRetry){
                    isRetry = false;
                    loadFacebookBannerAdd(false);
                }
            } catch (Exception ignore) {
            }
        }

        @Override
        public void onAdLoaded() {
            super.onAdLoaded();
            try {
                // This is what lets rotateAd start the hide/show cycle for this banner.
                isAdloaded = true;
            } catch (Exception ignore) {
            }
        }

        @Override
        public void onAdOpened() {
            super.onAdOpened();
        }
    };
    /**
     * Mirrors adGoogleListener: an error destroys the Facebook view and, on a first attempt only,
     * falls back to one AdMob load.
     */
    com.facebook.ads.AdListener adFacebookListener = new com.facebook.ads.AdListener() {

        @Override
        public void onError(Ad fbAd, AdError adError) {
            try {
                isAdloaded = false;
                if(mFbAdView!=null){
                    mFbAdView.destroy();
                    mFbAdView = null;
                }
                // falls back to the AdMob banner once
                if (isRetry) {
                    isRetry = false;
                    loadGoogleBannerAdd(false);

                }
            } catch (Exception ignore) {
            }
        }

        @Override
        public void onAdLoaded(Ad fbAd) {
            try {
                // This sets the same flag as the AdMob listener, so isAdloaded means that the
                // latest banner loaded, on either network.
                isAdloaded = true;
            } catch (Exception ignore) {
            }
        }

        @Override
        public void onAdClicked(Ad fbAd) {
        }

        @Override
        public void onLoggingImpression(Ad fbAd) {
        }
    };
    /**
     * Returns this activity typed as FragmentActivity. Every helper call in the class uses it as
     * the context.
     */
    public FragmentActivity getActivity(){
        return this;
    }

    /**
     * Posted 1.5 s after startLoadAdd(int). Network availability is checked again here because it
     * may have changed during the delay.
     */
    protected Runnable startLoadAdd = new Runnable() {
        @Override
        public void run() {
            if (AppUtils.isNetworkAvailable(getActivity())) {
                loadAdd();
            }
        }
    };
    /**
     * The polling step. loadAdd posts it again every 1.5 s while AdManager is not ready. The loop
     * stops once AdManager is ready, when the network drops (loadAdd returns before posting), or
     * when a removeCallbacks clears it.
     */
    protected Runnable waitforloadAD = new Runnable() {

        @Override
        public void run() {
            loadAdd();
        }
    };
    /**
     * Set by the banner listeners, and by loadAdd in AdManager mode, where no listener reports.
     * rotateAd does nothing while it is false.
     */
    protected boolean isAdloaded = false;

    /**
     * Three branches. In SDK banner mode the banner loads at once. A ready AdManager gets its view
     * shown and a delayed show. Otherwise the layout is hidden and AdManager is initialized and
     * polled.
     */
    protected void loadAdd() {
        if (!AppUtils.isNetworkAvailable(getActivity())) {
            return;
        }

        // Cancels any pending poll first, so at most one waitforloadAD is queued.
        handler.removeCallbacks(waitforloadAD);
        if (AppUtils.loadBoolean(getActivity(), "reload_ad_view", false)) {
            loadBannerAd();
        }
        else if(AdManager.isReady(getActivity())){
            loadBannerAd();
            // Set by hand because the AdManager view has no load listener here.
            isAdloaded=true;
            handler.removeCallbacks(hideUnhideAd);
            // Runs hideUnhideAd once after 3 s. With isHide set to true, that run only makes the
            // banner visible.
            isHide = true;
            handler.postDelayed(hideUnhideAd, 3000L);
        }else {
            isAdloaded=false;
            if(addLayout!=null && addLayout.getVisibility() == View.VISIBLE){
                addLayout.setVisibility(View.GONE);
            }
            // Initialize runs again on each poll pass. Example: AdManager becomes ready after 2 s,
            // so the pass at 1.5 s is not ready and posts again, and the pass at 3.0 s shows the
            // banner.
            AdManager.initialize(getActivity());
            handler.postDelayed(waitforloadAD, 1500);
        }
    }

    /**
     * Entry point for banner ads, called from onResume with R.id.adLayout. resource is used only
     * while addLayout is still null.
     */
    public void startLoadAdd(int resource) {
        // rotate_data decides whether hideUnhideAd only shows the banner or also hides it.
        setHideUnhideStop(AppUtils.loadBoolean(getActivity(),"rotate_data",false));
        if (addLayout == null) {
            addLayout = (LinearLayout) findViewById(resource);

            try {
                boolean isLollipopOrLater = Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP;
                boolean isNexus = Build.MODEL.toLowerCase().contains("nexus");
                if (isLollipopOrLater || isNexus) {
                    addLayout.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
                }
            } catch (Exception ignore) {
            }
        }

        try {
            // When either gate fails, removeAd cancels all pending ad runnables and clears the
            // layout, so nothing posted before keeps running.
            if (!AppUtils.shouldShowAdByDays(getActivity())) {
                removeAd();
                return;
            }

            if (AppUtils.isAdsRemoved(getActivity()) || AppUtils.isAdViewDisabled(getActivity()) || !AppUtils.isNetworkAvailable(
                    getActivity())) {
                removeAd();
                return;
            }

            // Removing before posting keeps a single pending startLoadAdd, even when onResume
            // calls this repeatedly.
            handler.removeCallbacks(startLoadAdd);
            handler.postDelayed(startLoadAdd,
                    1500L);
        } catch (Exception ignore) {

        }
    }
    /**
     * When true, the next hideUnhideAd run shows the banner and stops. When false, the next run
     * hides it and schedules a show 3 s later.
     */
    protected boolean isHide = true;
    /**
     * Copied from the "rotate_data" preference by startLoadAdd(int) and rotateAd.
     */
    protected boolean isHideUnhideStop = false;
    protected void setHideUnhideStop(boolean value){
        this.isHideUnhideStop = value;
    }
    // toggles the banner between shown and hidden every 3 seconds unless stopped
    protected Runnable hideUnhideAd = new Runnable() {
        @Override
        public void run() {
            // When stopped, each run just makes the banner visible and schedules nothing more.
            if(isHideUnhideStop){

                isHide = false;
                if(addLayout!=null && addLayout.getVisibility()==View.GONE){
                    addLayout.setVisibility(View.VISIBLE);
                }
                return;

            }else if(!isHide){

                // Trace from rotateAd: isHide=false, so this run hides the banner, sets isHide to
                // true and posts again. The run 3 s later takes the last branch, shows the banner,
                // and posts nothing further.
                isHide = true;

                if(addLayout!=null && addLayout.getVisibility()==View.VISIBLE){
                    addLayout.setVisibility(View.GONE);
                }

                handler.postDelayed(hideUnhideAd,3000L);

            }else {

                isHide = false;

                if(addLayout!=null && addLayout.getVisibility()==View.GONE){
                    addLayout.setVisibility(View.VISIBLE);

                }
            }


        }
    };
    /**
     * Counts each call, and only when shouldShowRotateAd allows it does it hide the loaded banner
     * for 3 s. It needs both a layout and a loaded banner.
     */
    public void rotateAd() {
        try {
            if(addLayout!=null && isAdloaded) {
                AppUtils.incrementRotateAdCounter(getActivity());
                if (AppUtils.shouldShowRotateAd(getActivity())) {

                    setHideUnhideStop(AppUtils.loadBoolean(getActivity(),"rotate_data",false));
                    // isHide=false makes the first run take the hide branch. Removing before
                    // posting ensures only one chain of hide and show runs.
                    isHide = false;
                    handler.removeCallbacks(hideUnhideAd);
                    handler.post(hideUnhideAd);
                }
            }
        } catch (Exception ignore) {
        }
    }
    /**
     * Cancels every pending ad runnable. In SDK banner mode ("reload_ad_view" true) the layout is
     * left untouched. Otherwise it is emptied and set to GONE, or to INVISIBLE, which keeps its
     * space, when isGone is false. No ad view is destroyed here.
     */
    public void clearAdView(boolean isGone) {
        try {
            handler.removeCallbacks(startLoadAdd);
            handler.removeCallbacks(waitforloadAD);
            handler.removeCallbacks(hideUnhideAd);
        } catch (Exception ignore) {
        }
        try {
            if (!AppUtils.loadBoolean(getActivity(), "reload_ad_view", false)) {
                if (addLayout != null) {
                    addLayout.removeAllViews();
                    if(isGone){
                        if(addLayout.getVisibility()==View.VISIBLE)addLayout.setVisibility(View.GONE);
                    }else {
                        if(addLayout.getVisibility()==View.VISIBLE)addLayout.setVisibility(View.INVISIBLE);
                    }
                }
            }
        } catch (Exception ignore) {
        }
    }
    /**
     * Cancels the runnables and clears the layout, then releases AdManager and the AdMob banner.
     * If the first block throws, it returns before any of the releases.
     */
    public void removeAd() {
        try {
            handler.removeCallbacks(startLoadAdd);
            handler.removeCallbacks(waitforloadAD);
            handler.removeCallbacks(hideUnhideAd);

            if (addLayout != null) {
                addLayout.removeAllViews();
                if(addLayout.getVisibility()==View.VISIBLE)addLayout.setVisibility(View.GONE);
            }

        }catch (Exception ignore){
            return;
        }
        try {
            // AdManager is destroyed only when it is both enabled and ready. The Facebook banner
            // reference is left for onDestroy.
            if (AdManager.isEnabled(getActivity())) {
                if(AdManager.isReady(getActivity())){
                    AdManager.destroy(getActivity());
                }
            }
            isAdloaded = false;
            if(mAdmobAdView!=null){
                mAdmobAdView.destroy();
                mAdmobAdView = null;
            }

        } catch (Exception ignore) {
        }
    }
    @Override
    protected void onStart() {
        super.onStart();
    }
    @Override
    protected void onStop() {
        super.onStop();
    }
    /**
     * Each resume requests an interstitial. The banner flow restarts here only when AdManager is
     * enabled and ready. The log calls mark which steps ran.
     */
    @Override
    protected void onResume() {
        super.onResume();
        LoadBothInterstitalAd();

        Log.e(TAG,"0");
        try {
            if (AdManager.isEnabled(getActivity()) && AdManager.isReady(getActivity())) {
                AdManager.resume(getActivity());
                Log.e(TAG,"1");
                startLoadAdd(R.id.adLayout);
            }
            // A paused AdMob banner is resumed whatever mode was used to load it.
            if(mAdmobAdView!=null){
                Log.e(TAG,"2");
                mAdmobAdView.resume();
            }
        } catch (Exception ex) {
        }
    }
    @Override
    protected void onPause() {
        // The ads are paused before super.onPause, mirroring onResume, which resumes them after
        // super.
        try {
            if (AdManager.isEnabled(getActivity()) && AdManager.isReady(getActivity())) {
                AdManager.pause(getActivity());
            }
            if(mAdmobAdView!=null){
                mAdmobAdView.pause();
            }
        }catch (Exception ignore){}
        super.onPause();
    }
    @Override
    protected void onDestroy() {
        // The handler is cleared before the views are destroyed, so no queued runnable touches a
        // destroyed ad or a dismissed dialog.
        try {
            handler.removeCallbacks(startLoadAdd);
            handler.removeCallbacks(waitforloadAD);
            handler.removeCallbacks(hideUnhideAd);
            // The delayed interstitial shows are posted as anonymous runnables, and their
            // progress dialog may still be showing.
            handler.removeCallbacksAndMessages(null);
            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
            Log.e(TAG,"Desttoy");
            if(mAdmobAdView!=null){
                mAdmobAdView.destroy();
                mAdmobAdView = null;
            }
            if(mFbAdView!=null){
                mFbAdView.destroy();
                mFbAdView = null;
            }
        }catch (Exception e){}
        // This call is outside the try block, so an exception here is not swallowed.
        if (fbInterstitialAd != null) {
            fbInterstitialAd.destroy();
        }
        super.onDestroy();
    }
    /**
     * processAd updates the counters before rotateAd reads its own counter. The fade transition
     * has to come right after finish to replace the default exit animation.
     */
    @Override
    public void onBackPressed() {
        processAd();
        rotateAd();
        getActivity().finish();
        overridePendingTransition(R.anim.fadein, R.anim.fadeout);
    }
    /**
     * Set when a Google failure led to a Facebook interstitial being shown, and cleared when that
     * interstitial is displayed.
     */
    private boolean isFromGoogle = false;
    /**
     * Set when a Facebook error led to a Google interstitial being shown, and cleared when it
     * opens.
     */
    private boolean isFromFB = false;
    /**
     * Precondition: progressDialog must already exist. Callers create it with initProgressDialog
     * just before. The ad is shown after the "PROGRESS_DELAY" preference in ms, 1000 by default.
     * If the ad is no longer loaded by then, a new load starts instead.
     */
    public void ShowGoogleAdAfterDelay() {
        try {
            if (googleInterstitialAd != null) {

                progressDialog.show();

                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (googleInterstitialAd != null && googleInterstitialAd.isLoaded()) {
                            googleInterstitialAd.show();
                        } else {
                            LoadGoogleInterstital();
                        }
                    }
                }, AppUtils.loadInt(getActivity(),"PROGRESS_DELAY",1000));
            }

        } catch (Exception e) {

        }
    }

    /**
     * Facebook version of ShowGoogleAdAfterDelay, with the same progressDialog precondition and
     * the same delay preference.
     */
    public void ShowFBAdAfterDelay() {
        try {
            if (fbInterstitialAd != null) {
                progressDialog.show();
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (fbInterstitialAd != null && fbInterstitialAd.isAdLoaded()) {
                            fbInterstitialAd.show();
                        } else {

                            LoadAdFbInterstitial();
                        }
                    }
                }, AppUtils.loadInt(getActivity(),"PROGRESS_DELAY",1000));

            }
        } catch (Exception e) {

        }
    }

    /**
     * Runs the interstitial flow before a screen continues. Every early exit calls onAdsDismissed
     * and applies the fade transition. When an ad is shown, its close listener makes those calls.
     * Any exception is swallowed, and if it is thrown before a path reaches onAdsDismissed, the
     * caller gets no callback.
     */
    public void processDirectAd(final Activity activity, final LocalBaseActivity.OnAdsListner onAdsListner) {
        try {



            if (AppUtils.isAdViewDisabled(activity) ||
                    !AppUtils.isNetworkAvailable(getActivity())) {
                onAdsListner.onAdsDismissed();
                overridePendingTransition(R.anim.fadein, R.anim.fadeout);
                return;
            }
            // Both are null only before any interstitial load was requested, so there is nothing
            // to show.
            if (googleInterstitialAd == null && fbInterstitialAd == null) {
                onAdsListner.onAdsDismissed();
                overridePendingTransition(R.anim.fadein, R.anim.fadeout);
                return;
            }
            if (googleInterstitialAd != null) {
                // This replaces any listener set earlier on this object, including the one from
                // LoadGoogleInterstital. It stays until the next call replaces it.
                googleInterstitialAd.setAdListener(new AdListener() {
                    @Override
                    public void onAdClosed() {
                        super.onAdClosed();
                        Log.e(TAG,"onAdClosed");
                        // Resetting the progress counter on close restarts the count that the
                        // "progress_ad_count" gate below compares against.
                        AppUtils.resetProgressAdCounter(activity);
                        onAdsListner.onAdsDismissed();
                        overridePendingTransition(R.anim.fadein, R.anim.fadeout);
                    }

                    @Override
                    public void onAdOpened() {
                        super.onAdOpened();
                        if (progressDialog != null && progressDialog.isShowing()) {
                            progressDialog.dismiss();
                        }
                        if (isFromFB) {
                            isFromFB = false;
                        }
                        Log.e(TAG,"onAdOpened");
                    }

                    @Override
                    public void onAdFailedToLoad(int errorCode) {
                        super.onAdFailedToLoad(errorCode);
                        Log.e(TAG,"onAdFailedToLoad: googlw");
                        // Reads the current field value, which a later LoadGoogleInterstital may
                        // have replaced with a new instance.
                        if (!googleInterstitialAd.isLoaded()) {
                            // If Google's pending load fails, a loaded Facebook ad is shown
                            // instead. Otherwise a Facebook load is requested.
                            if (fbInterstitialAd != null && fbInterstitialAd.isAdLoaded()) {
                                isFromGoogle = true;
                                fbInterstitialAd.show();
                            } else {
                                LoadAdFbInterstitial();
                            }
                        } else {
                            googleInterstitialAd.show();
                        }
                    }

                    @Override
                    public void onAdLoaded() {
                        super.onAdLoaded();
                        Log.e(TAG,"onAdLoaded");
                    }
                });
            }

            if (fbInterstitialAd != null) {

                // Like the Google listener, this replaces the listener set in
                // LoadAdFbInterstitial.
                fbInterstitialAd.setAdListener(new InterstitialAdListener() {
                    @Override
                    public void onError(Ad ad, AdError adError) {
                        Log.e(TAG, "onError: fb" + adError.getErrorMessage());
                        // A Facebook error shows a loaded Google ad if there is one. Otherwise it
                        // requests a Google load.
                        if (googleInterstitialAd != null && googleInterstitialAd.isLoaded()) {
                            isFromFB = true;
                            googleInterstitialAd.show();
                        } else {
                            Log.e(TAG, "onerror fb ...load google");
                            LoadGoogleInterstital();
                        }
                    }

                    @Override
                    public void onAdLoaded(Ad ad) {
                        Log.e(TAG, "ProcessDir fb");
                    }

                    @Override
                    public void onAdClicked(Ad ad) {

                    }

                    @Override
                    public void onInterstitialDisplayed(Ad ad) {
                        if (progressDialog != null && progressDialog.isShowing()) {
                            progressDialog.dismiss();
                        }
                        if (isFromGoogle) {
                            isFromGoogle = false;
                        }
                    }

                    @Override
                    public void onInterstitialDismissed(Ad ad) {
                        // Closing a Facebook ad resets the same counter as closing a Google one,
                        // then hands control back.
                        AppUtils.resetProgressAdCounter(activity);
                        onAdsListner.onAdsDismissed();
                        overridePendingTransition(R.anim.fadein, R.anim.fadeout);
                    }

                    @Override
                    public void onLoggingImpression(Ad ad) {

                    }
                });
            }


            // Checked after the listeners are attached, so even a forbidden call leaves the new
            // listeners on both ads.
            if (AppUtils.loadBoolean(activity, PrefKeys.PREF_FORBIDDEN_APPOPEN,
                    false)) {
                onAdsListner.onAdsDismissed();
                overridePendingTransition(R.anim.fadein, R.anim.fadeout);
                return;
            }

            // Null-safe: an interstitial that was never created counts as not loaded.
            boolean isGoogleInterstitialLoaded = googleInterstitialAd != null ?
                    googleInterstitialAd.isLoaded() :
                    false;
            boolean isFBInterstitialAdLoaded = fbInterstitialAd != null ?
                    fbInterstitialAd.isAdLoaded() :
                    false;


            boolean isGoogle = false;
            boolean isInterstitalLoaded = false;
            // Google wins whenever it is loaded, whatever pickAdNetwork returns. Facebook is
            // used only when Google has nothing ready.
            if (isGoogleInterstitialLoaded) {
                isGoogle = true;
                isInterstitalLoaded = true;
            } else if (isFBInterstitialAdLoaded) {
                isGoogle = false;
                isInterstitalLoaded = true;
            }

            if (isInterstitalLoaded) {
                // only every "progress_ad_count"-th time an interstitial is shown
                if (AppUtils.loadInt(activity, "progress_ad_count", 1) >AppUtils.loadInt(activity,"ad_counter_progress",0)) {

                    // With progress_ad_count 3, counter values 0 to 2 come here and skip the ad.
                    // At 3 or more the ad is shown, and closing it calls resetProgressAdCounter.
                    onAdsListner.onAdsDismissed();
                    // The transition applies to whatever activity change the caller makes in
                    // onAdsDismissed.
                    overridePendingTransition(R.anim.fadein, R.anim.fadeout);
                    return;
                }

                // With "show_progress" set, a fresh dialog is created first, because the delayed
                // show methods need progressDialog to exist. Without it, the ad is shown at once.
                if (AppUtils.loadBoolean(activity, "show_progress",
                        false)) {


                    progressDialog = initProgressDialog();
                    if (isGoogle) {
                        if (isGoogleInterstitialLoaded) {
                            ShowGoogleAdAfterDelay();
                        }
                    } else {

                        if (isFBInterstitialAdLoaded) {
                            ShowFBAdAfterDelay();
                        }
                    }


                } else {

                    // onAdsDismissed is not called on this path until the shown ad's close
                    // listener fires.
                    if (isGoogle) {
                        if (isGoogleInterstitialLoaded) {
                            googleInterstitialAd.show();
                        }
                    } else {
                        if (isFBInterstitialAdLoaded) {
                            fbInterstitialAd.show();
                        }
                    }
                }
            } else {
                // Nothing ready: a load starts for the next call, and the flow goes on at once
                // without an ad.
                LoadBothInterstitalAd();
                onAdsListner.onAdsDismissed();
                overridePendingTransition(R.anim.fadein, R.anim.fadeout);
            }

        } catch (Exception e) {
        }
    }

    /**
     * Same flow as processDirectAd, but it applies no transition and reloads an interstitial after
     * each close. It picks the network by pickAdNetwork. When either interstitial is null it
     * calls onAdsDismissed directly.
     */
    public void onDownloadInterstitalAD(final Activity activity, final
    LocalBaseActivity.OnAdsListner onAdsListner) {
        try {


            if (AppUtils.isAdViewDisabled(activity) ||
                    !AppUtils.isNetworkAvailable(getActivity())) {
                onAdsListner.onAdsDismissed();
                return;
            }
            // This method works only when both interstitial objects exist. Otherwise it goes
            // straight to the final else.
            if (googleInterstitialAd != null && fbInterstitialAd != null) {

                googleInterstitialAd.setAdListener(new AdListener() {
                    @Override
                    public void onAdClosed() {
                        super.onAdClosed();

                        AppUtils.resetProgressAdCounter(activity);
                        LoadBothInterstitalAd();
                        onAdsListner.onAdsDismissed();
                    }

                    @Override
                    public void onAdOpened() {
                        super.onAdOpened();
                        // Dismissed whether or not it is showing, which is harmless for a dialog
                        // that is not showing.
                        if (progressDialog != null) {
                            progressDialog.dismiss();
                        }
                        if (isFromFB) {
                            isFromFB = false;
                        }
                    }

                    @Override
                    public void onAdFailedToLoad(int errorCode) {
                        super.onAdFailedToLoad(errorCode);
                        // Unlike processDirectAd, this starts no Facebook load when neither ad is
                        // available.
                        if (!googleInterstitialAd.isLoaded()) {
                            if (fbInterstitialAd != null && fbInterstitialAd.isAdLoaded()) {
                                isFromGoogle = true;
                                fbInterstitialAd.show();
                            }
                        } else {
                            googleInterstitialAd.show();
                        }
                    }

                    @Override
                    public void onAdLoaded() {
                        super.onAdLoaded();
                    }
                });


                fbInterstitialAd.setAdListener(new InterstitialAdListener() {
                    @Override
                    public void onError(Ad ad, AdError adError) {
                        // If Google has nothing loaded, a Facebook error here does nothing
                        // further.
                        if (googleInterstitialAd != null && googleInterstitialAd.isLoaded()) {
                            isFromFB = true;
                            googleInterstitialAd.show();
                        }
                    }

                    @Override
                    public void onAdLoaded(Ad ad) {

                    }

                    @Override
                    public void onAdClicked(Ad ad) {

                    }

                    @Override
                    public void onInterstitialDisplayed(Ad ad) {
                        if (progressDialog != null) {
                            progressDialog.dismiss();
                        }
                        if (isFromGoogle) {
                            isFromGoogle = false;
                        }
                    }

                    @Override
                    public void onInterstitialDismissed(Ad ad) {
                        AppUtils.resetProgressAdCounter(activity);
                        LoadBothInterstitalAd();
                        onAdsListner.onAdsDismissed();

                    }

                    @Override
                    public void onLoggingImpression(Ad ad) {

                    }
                });


                // PREF_FORBIDDEN_APPOPEN is read after the listeners are attached, so even a
                // forbidden call leaves them in place.
                if (AppUtils.loadBoolean(activity, PrefKeys.PREF_FORBIDDEN_APPOPEN,
                        false)) {
                    onAdsListner.onAdsDismissed();
                    return;
                }

                // Trace: with type 2, Facebook not loaded and Google loaded, isGoogle and
                // isInterstitalLoaded become true and Google is shown. With type 1, Google not
                // loaded and Facebook loaded, isGoogle stays false and Facebook is shown. Unlike
                // processDirectAd, no counter gate applies.
                int adType = AppUtils.pickAdNetwork(getApplicationContext());

                boolean isGoogleInterstitialLoaded = googleInterstitialAd.isLoaded();
                boolean isFBInterstitialAdLoaded = fbInterstitialAd.isAdLoaded();

                boolean isGoogle = false;
                boolean isInterstitalLoaded = false;
                if (adType == 1) {
                    isInterstitalLoaded = googleInterstitialAd.isLoaded();
                    if (isInterstitalLoaded) {
                        isGoogle = true;
                    } else {
                        isInterstitalLoaded = fbInterstitialAd.isAdLoaded();
                    }
                } else if (adType == 2) {
                    isInterstitalLoaded = fbInterstitialAd.isAdLoaded();
                    if (isInterstitalLoaded) {
                        isGoogle = false;
                    } else {
                        isGoogle = true;
                        isInterstitalLoaded = googleInterstitialAd.isLoaded();
                    }
                } else {    //default google

                    isInterstitalLoaded = googleInterstitialAd.isLoaded();
                    if (isInterstitalLoaded) {
                        isGoogle = true;
                    } else {
                        isInterstitalLoaded = fbInterstitialAd.isAdLoaded();
                    }
                }

                if (isInterstitalLoaded) {

                    // Same show path as in processDirectAd. The dialog is created before the
                    // delayed show methods run.
                    if (AppUtils.loadBoolean(activity, "show_progress",
                            false)) {

                        progressDialog = initProgressDialog();
                        if (isGoogle) {
                            if (isGoogleInterstitialLoaded) {
                                ShowGoogleAdAfterDelay();
                            }
                        } else {
                            if (isFBInterstitialAdLoaded) {
                                ShowFBAdAfterDelay();
                            }
                        }

                    } else {

                        if (isGoogle) {
                            if (isGoogleInterstitialLoaded) {
                                googleInterstitialAd.show();
                            }
                        } else {
                            if (isFBInterstitialAdLoaded) {
                                fbInterstitialAd.show();
                            }
                        }
                    }

                } else {
                    // Nothing is ready, so a new load starts and the caller continues at once.
                    LoadBothInterstitalAd();
                    onAdsListner.onAdsDismissed();
                }

            } else {
                onAdsListner.onAdsDismissed();
            }

        } catch (Exception e) {
        }
    }

    /**
     * Requests one interstitial per call, picked by pickAdNetwork: 2 loads Facebook, and 1 or any
     * other value loads Google. Each loader returns early if its ad is already loaded.
     */
    public void LoadBothInterstitalAd() {
            int adType = AppUtils.pickAdNetwork(
                    getApplicationContext());
            if (adType == 1) {
                LoadGoogleInterstital();
            } else if (adType == 2) {
                LoadAdFbInterstitial();
            } else {    //default google
                LoadGoogleInterstital();
            }
    }

    /**
     * Counts one ad opportunity, only when the day gate passes, ads are not removed or disabled,
     * and the network is up. onBackPressed calls it before rotateAd.
     */
    public void processAd() {
        try {
            if (AppUtils.shouldShowAdByDays(getActivity())) {

                if (!AppUtils.isAdsRemoved(getActivity()) && !AppUtils.isAdViewDisabled(getActivity()) && AppUtils.isNetworkAvailable(
                        getActivity())) {
                    AppUtils.incrementCommonCounter(getActivity());
                    AppUtils.incrementProgressAdCounter(getActivity());
                    AppUtils.shouldShowProgressAd(getActivity());
                }
            }
        } catch (Exception ignore) {
        }
    }
    public void LoadGoogleInterstital() {
        try {

            // A loaded ad that has not been shown is kept and not replaced. Anything else, whether
            // never created, still loading, or already shown, is replaced by a new instance.
            if (googleInterstitialAd!=null && googleInterstitialAd.isLoaded()) {
                return;
            }
            Log.e(TAG,"LoadGoogleInterstital: "+AppUtils.loadString(getActivity(),PrefKeys.ADMOB_STATIC_ID,AdConfig.INTERSTITIAL_AD_UNIT_ID));
            googleInterstitialAd = new com.google.android.gms.ads.InterstitialAd(this);
            // The unit ID comes from the ADMOB_STATIC_ID preference, with
            // AdConfig.INTERSTITIAL_AD_UNIT_ID as the default.
            googleInterstitialAd.setAdUnitId(AppUtils.loadString(getActivity(),PrefKeys.ADMOB_STATIC_ID,AdConfig.INTERSTITIAL_AD_UNIT_ID));
            AdRequest adRequest = new AdRequest.Builder()
                    .build();
            googleInterstitialAd.loadAd(adRequest);
            // A no-op listener. processDirectAd and onDownloadInterstitalAD replace it when they
            // run.
            googleInterstitialAd.setAdListener(new AdListener() {
                @Override
                public void onAdLoaded() {
                }


            });
        } catch (Exception e) {
        }

    }
    public void LoadAdFbInterstitial() {
        try {
            // A loaded Facebook ad is kept. Otherwise a new instance replaces the old one.
            if (fbInterstitialAd!=null && fbInterstitialAd.isAdLoaded()) {
                return;
            }


            fbInterstitialAd = new InterstitialAd(this, AppUtils.loadString(getActivity(),PrefKeys.FACEBOOK_STATIC_ID,AdConfig.FB_INTERSTITIAL_AD_UNIT_ID));


            fbInterstitialAd.loadAd();
            fbInterstitialAd.setAdListener(new InterstitialAdListener() {

                @Override
                public void onInterstitialDisplayed(Ad ad) {
                }

                @Override
                public void onInterstitialDismissed(Ad ad) {
                }

                @Override
                public void onError(Ad ad, AdError adError) {
                    // If Facebook fails and no flow has replaced this listener, a Google
                    // interstitial is requested instead.
                    LoadGoogleInterstital();
                }

                @Override
                public void onAdLoaded(Ad ad) {
                }

                @Override
                public void onAdClicked(Ad ad) {
                }

                @Override
                public void onLoggingImpression(Ad ad) {
                }
            });
        } catch (Exception e) {

        }
    }

    /**
     * Callback for the end of an interstitial flow, whether an ad was shown and closed or the flow
     * was skipped.
     */
    public interface OnAdsListner {
        void onAdsDismissed();
    }
    /**
     * Any dialog already showing is dismissed first, so at most one is visible. The new one is
     * returned without being shown. With "rotate_data" set, the user cannot cancel it.
     */
    public ProgressDialog initProgressDialog() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
        progressDialog = new ProgressDialog(AppUtils.createDialogThemeWrapper(getActivity()));
        progressDialog.setMessage(getString(R.string.please_wait));
        progressDialog.setTitle("");
        progressDialog.setIndeterminate(true);
        if (AppUtils.loadBoolean(getActivity(), "rotate_data", false)) {
            progressDialog.setCancelable(false);
        } else {
            progressDialog.setCancelable(true);
        }
        return progressDialog;
    }

    /**
     * Decides how to ask for storage access. It requests WRITE if a rationale is due for it, or
     * READ if one is due for that. If neither is and it is the first call, it saves the flag and
     * requests both. Otherwise it offers the app's settings page. Example: a fresh install has no
     * rationale and firstTime is true, so both are requested. After a permanent denial, both
     * checks return false and firstTime is false, so the dialog appears. RQC_PERMISSION comes back
     * in onRequestPermissionsResult.
     */
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    public void openReadWritePermissionDialog(final int RQC_PERMISSION) {
        boolean firstTime = AppUtils.loadBoolean(getActivity(), "firstTimePermission",
                true);
        if(ActivityCompat.shouldShowRequestPermissionRationale(getActivity(), Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            ActivityCompat.requestPermissions(getActivity(), new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                    RQC_PERMISSION);
        }else if(ActivityCompat.shouldShowRequestPermissionRationale(getActivity(), Manifest.permission.READ_EXTERNAL_STORAGE)) {
            ActivityCompat.requestPermissions(getActivity(),
                    new String[]{Manifest.permission.READ_EXTERNAL_STORAGE},
                    RQC_PERMISSION);
        } else if (firstTime) {
            AppUtils.saveBoolean(getActivity(), "firstTimePermission",
                    false);
            ActivityCompat.requestPermissions(getActivity(),
                    new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE,Manifest.permission.READ_EXTERNAL_STORAGE},
                    RQC_PERMISSION);
        } else {
            final AlertHelper alert = this.alert;
            final Activity activity = getActivity();
            try {
                // Any earlier dialog held by alert is closed first, so two never stack.
                alert.dismissDialog();
                AlertDialog.Builder builder = new AlertDialog.Builder(activity, R.style.MyAlertDialogStyle);
                builder.setMessage(String.format(activity.getString(R.string.allow_permission_read_write),
                        activity.getString(R.string.app_name)));
                builder.setCancelable(false);
                builder.setPositiveButton(R.string.btn_allow, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int which) {
                        alert.dismissDialog();
                        // the permission can only be granted from the app's settings page now
                        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                                Uri.fromParts("package", activity.getPackageName(), null));
                        activity.startActivity(intent);
                    }
                });
                builder.setNegativeButton(R.string.btn_deny, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int which) {
                        alert.dismissDialog();
                    }
                });
                alert.dialog = builder.create();
                alert.dialog.show();
                // The button colors can be set only after show(), since AlertDialog buttons do not
                // exist before then. A badly formed "APP_COLOR_THEME" value makes parseColor
                // throw, and the catch leaves the dialog shown with its default colors.
                int color = Color.parseColor(AppUtils.loadString(activity, "APP_COLOR_THEME", "#424242"));
                alert.dialog.getButton(DialogInterface.BUTTON_NEGATIVE).setTextColor(color);
                alert.dialog.getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(color);
            } catch (Exception ignore) {
            }
        }


    }
    /**
     * Runtime permissions start at API 23, so older devices are treated as granted. On newer ones
     * both READ and WRITE must be granted.
     */
    public boolean canReadWritePermission() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M)
            return true;

        return (ContextCompat.checkSelfPermission(getActivity(),
                Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED && ContextCompat.checkSelfPermission(getActivity(),
                Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED);
    }

    /**
     * Created on the first setProgress(true) and then reused. setProgress(false) closes it without
     * releasing it.
     */
    MaterialProgressDialog materialProgressDialog;
    /**
     * true shows the loader, tinted with "APP_COLOR_THEME" (default "#424242"), and false closes
     * it if one exists. Failures are logged through AppGlobals.logError rather than thrown.
     */
    public void setProgress(boolean value) {
        try {
            if (value) {
                if (materialProgressDialog == null) {
                    materialProgressDialog = new MaterialProgressDialog(getActivity());
                }

                int color = Color.parseColor(
                        AppUtils.loadString(getActivity(), "APP_COLOR_THEME",
                                "#424242"));
                materialProgressDialog.setLoaderColor(color);
                materialProgressDialog.run();
            } else {
                if(materialProgressDialog!=null)materialProgressDialog.ClosePD();
            }
        } catch (Exception ex) {
            AppGlobals.logError(getActivity(), TAG, ex);
        }
    }
    /**
     * Appends to the static list shared by all activities. The parameter has the same name as the
     * field, so the field is qualified with the class name.
     */
    public void addImageArray(String imageArray){
        LocalBaseActivity.imageArray.add(imageArray);
    }

    /**
     * Classifies the default display by comparing its width and height. Only landscape returns 2,
     * and portrait and square both return 1, which match the values of ORIENTATION_PORTRAIT and
     * ORIENTATION_LANDSCAPE. Example: 1080x1920 is portrait and gives 1, 1920x1080 gives 2, and an
     * equal width and height gives 1.
     */
    public int getScreenOrientation(){
        Display display = getActivity().getWindowManager().getDefaultDisplay(); int orientation = Configuration.ORIENTATION_UNDEFINED;
        if(display.getWidth() == display.getHeight())
            orientation = Configuration.ORIENTATION_SQUARE;
        else{
            if(display.getWidth() < display.getHeight())
                orientation = Configuration.ORIENTATION_PORTRAIT;
            else orientation = Configuration.ORIENTATION_LANDSCAPE;
        }
        if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
            return 2;
        } else return 1;
    }
}
