/*
 * Multiplies available blocks by block size as longs, then divides by 1024 twice; integer division
 * drops the rest, so 1.9 MB of free space reports as 1.
 */
package com.alririx.chac_dvr.CCkit.util;

import android.os.Environment;
import android.os.StatFs;

public class LocalUtil {

    /**
     * Free space on external storage in MB.
     */
    public static long getAvailableExternalMemorySize() {
        StatFs stat = new StatFs(Environment.getExternalStorageDirectory().getPath());
        return stat.getAvailableBlocksLong() * stat.getBlockSizeLong() / 1024 / 1024;
    }
}
