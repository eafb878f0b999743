/*
 * Logs info and error messages to logcat, all under the one tag CCKit.
 */
package com.alririx.chac_dvr.CCkit.util;

import android.util.Log;

public class CCLog {

    private static final String TAG = "CCKit";

    public static void i(String msg) {
        Log.i(TAG, msg);
    }

    public static void e(String msg) {
        Log.e(TAG, msg);
    }
}
