// Stand-in for the Facebook Audience Network InterstitialAd (the SDK is not served here; it never loads).
package com.facebook.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class InterstitialAd implements Ad {
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final String placementId;
    private InterstitialAdListener listener;
    private final Runnable noFill = () -> {
        if (listener != null) listener.onError(this, new AdError("No fill"));
    };

    public InterstitialAd(Context context, String placementId) {
        this.placementId = placementId;
    }

    public void setAdListener(InterstitialAdListener listener) {
        this.listener = listener;
    }

    public void loadAd() {
        handler.removeCallbacks(noFill);
        handler.post(noFill);
    }

    public boolean isAdLoaded() {
        return false;
    }

    /** Nothing is ever loaded, so there is nothing to show. */
    public void show() {
    }

    /** A destroyed ad reports nothing more. */
    public void destroy() {
        handler.removeCallbacks(noFill);
    }
}
