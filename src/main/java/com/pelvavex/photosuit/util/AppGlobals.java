/*
 * Logging helpers: logError forwards to logException, which writes the exception with its message
 * through Log.e.
 */
package com.pelvavex.photosuit.util;

import android.content.Context;
import android.util.Log;

public class AppGlobals {

    public static void logException(Context context, String tag, Exception e) {
        Log.e(tag, String.valueOf(e.getMessage()), e);
    }

    public static void logError(Context context, String tag, Exception e) {
        logException(context, tag, e);
    }
}
