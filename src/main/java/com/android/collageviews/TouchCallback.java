/*
 * Callback contract that receives a view's touch events, used by TouchListenerWrapper.
 */
package com.android.collageviews;

import android.view.MotionEvent;
import android.view.View;

public interface TouchCallback {
    void callback(View v, MotionEvent event);
}
