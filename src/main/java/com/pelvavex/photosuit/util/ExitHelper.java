package com.pelvavex.photosuit.util;

import android.os.SystemClock;

/**
 * "Press back twice to exit": the second press within EXIT_INTERVAL of the first confirms.
 */
public class ExitHelper {
    private static final long EXIT_INTERVAL = 2000;
    private static long lastBackPress;

    public static boolean isExitConfirmed() {
        return lastBackPress != 0 && SystemClock.elapsedRealtime() - lastBackPress < EXIT_INTERVAL;
    }

    public static void registerBackPress() {
        lastBackPress = SystemClock.elapsedRealtime();
    }
}
