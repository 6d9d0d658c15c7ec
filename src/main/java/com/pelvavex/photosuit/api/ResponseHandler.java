/*
 * Base for loopj response handlers: success and failure are forwarded unchanged to
 * onSuccessResponce and onFailureResponce, which subclasses implement.
 */
package com.pelvavex.photosuit.api;

import android.app.Activity;

import com.loopj.android.http.AsyncHttpResponseHandler;

import cz.msebera.android.httpclient.Header;

/**
 * Response handler that calls back on the activity's main thread and hands loopj's results to
 * onSuccessResponce / onFailureResponce.
 */
public abstract class ResponseHandler extends AsyncHttpResponseHandler {

    public ResponseHandler(Activity activity) {
        // Handing loopj the activity's main looper makes it deliver the callbacks on the UI
        // thread, so subclasses may touch views.
        super(activity.getMainLooper());
    }

    @Override
    public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
        onSuccessResponce(statusCode, headers, responseBody);
    }

    @Override
    public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
        onFailureResponce(statusCode, headers, responseBody, error);
    }

    public abstract void onSuccessResponce(int statusCode, Header[] headers, byte[] responseBody);

    public abstract void onFailureResponce(int statusCode, Header[] headers, byte[] responseBody, Throwable error);
}
