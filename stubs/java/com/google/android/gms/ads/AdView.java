// Stand-in for the AdMob SDK's banner AdView (the SDK is not served here; it never fills).
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

public class AdView extends View {
    private final Handler handler = new Handler(Looper.getMainLooper());
    private AdListener listener;
    private String adUnitId;
    private AdSize adSize;
    private boolean loading;
    // 3 is AdMob's "no fill" error code.
    private final Runnable noFill = () -> {
        loading = false;
        if (listener != null) listener.onAdFailedToLoad(3);
    };

    public AdView(Context context) {
        super(context);
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public void setAdSize(AdSize adSize) {
        this.adSize = adSize;
    }

    public void setAdListener(AdListener listener) {
        this.listener = listener;
    }

    public void loadAd(AdRequest request) {
        loading = true;
        handler.removeCallbacks(noFill);
        handler.post(noFill);
    }

    public boolean isLoading() {
        return loading;
    }

    /** A destroyed view reports nothing more. */
    public void destroy() {
        loading = false;
        handler.removeCallbacks(noFill);
    }

    /** Nothing is ever shown, so there is no refresh to resume or pause. */
    public void resume() {
    }

    public void pause() {
    }
}
