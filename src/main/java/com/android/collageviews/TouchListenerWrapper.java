package com.android.collageviews;

import android.view.MotionEvent;
import android.view.View;

/**
 * Passes every touch event of a view to a TouchCallback and consumes it.
 */
public class TouchListenerWrapper implements View.OnTouchListener {
    private final TouchCallback callback;

    public TouchListenerWrapper(TouchCallback callback) {
        this.callback = callback;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        callback.callback(v, event);
        return true;
    }
}
