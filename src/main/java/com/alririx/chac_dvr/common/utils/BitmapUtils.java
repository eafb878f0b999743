package com.alririx.chac_dvr.common.utils;

import android.os.Environment;

public class BitmapUtils {

    /**
     * The root of external storage, under which the DVRphoto and DVRvideo folders live.
     */
    public static String getSDPath() {
        return Environment.getExternalStorageDirectory().getAbsolutePath();
    }
}
