/*
 * Sends each debug line to Logcat and to LogManager, which appends it to its file only while
 * logging is on.
 */
package com.valmeza.livingdetection.util;

import android.util.Log;

public class MyLog {
    private static final String TAG = "EsLivingDetection";

    public static void debug(String msg) {
        Log.d(TAG, msg);
        LogManager.write(msg);
    }
}
