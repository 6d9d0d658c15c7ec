// Stand-in for the Facebook Audience Network banner AdView (the SDK is not served here; it never fills).
package com.facebook.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

public class AdView extends View implements Ad {
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final String placementId;
    private final AdSize adSize;
    private AdListener listener;
    private final Runnable noFill = () -> {
        if (listener != null) listener.onError(this, new AdError("No fill"));
    };

    public AdView(Context context, String placementId, AdSize adSize) {
        super(context);
        this.placementId = placementId;
        this.adSize = adSize;
    }

    public void setAdListener(AdListener listener) {
        this.listener = listener;
    }

    public void loadAd() {
        handler.removeCallbacks(noFill);
        handler.post(noFill);
    }

    /** A destroyed view reports nothing more. */
    public void destroy() {
        handler.removeCallbacks(noFill);
    }
}
