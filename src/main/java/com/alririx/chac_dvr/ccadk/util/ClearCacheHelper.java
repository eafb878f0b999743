/*
 * Measures and clears the app's cache directories. getTotalCacheSize and getTotalCache both add
 * the internal cache directory to the external cache directory (the latter only when external
 * storage is mounted) using the recursive getFolderSize. The first formats the byte total with a
 * unit that scales to its size (getFormatSize); the second always formats it in MB (formatMB).
 * clearAllCache removes those directories plus the external files directory through the recursive
 * deleteDir, and reports fixed progress milestones to a listener.
 */
package com.alririx.chac_dvr.ccadk.util;

import android.content.Context;
import android.os.Environment;

import java.io.File;
import java.math.BigDecimal;

/**
 * Clear cache
 */
public class ClearCacheHelper {

    /**
     * Returns a unit-scaled string; for example, a total of 1,572,864 bytes becomes 1536 KB, then
     * 1.5 MB, which is below 1 GB, so the result is "1.50MB".
     */
    public static String getTotalCacheSize(Context context) throws Exception {
        long cacheSize = getFolderSize(context.getCacheDir());
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            cacheSize += getFolderSize(context.getExternalCacheDir());
        }
        return getFormatSize(cacheSize);
    }

    /**
     * Sums the same directories as getTotalCacheSize but never switches units, so 524,288 bytes
     * reads "0.50MB" rather than "512.00KB".
     */
    public static String getTotalCache(Context context) throws Exception {
        long cacheSize = getFolderSize(context.getCacheDir());
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            cacheSize += getFolderSize(context.getExternalCacheDir());
        }
        return formatMB(cacheSize);
    }

    /**
     * Receives the progress values from clearAllCache; these are fixed milestones, not measured
     * amounts of deleted data.
     */
    public interface isFinishedListener {
        void onFinishProgress(int percent);
    }

    /**
     * The listener must be non-null because it is called unconditionally. When storage is mounted
     * it receives 20, 40, 50, 80 and 100; otherwise it receives 20, 40 and 100. In both cases the
     * last value is 100. deleteDir also removes each directory itself, not just its contents.
     */
    public static void clearAllCache(Context context, isFinishedListener listener) {
        deleteDir(context.getCacheDir());
        listener.onFinishProgress(20);
        listener.onFinishProgress(40);
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            deleteDir(context.getExternalCacheDir());
            listener.onFinishProgress(50);
            deleteDir(context.getExternalFilesDir(null));
            listener.onFinishProgress(80);
            listener.onFinishProgress(100);
        } else {
            listener.onFinishProgress(100);
        }
    }


    /**
     * delete files
     */
    private static boolean deleteDir(File dir) {
        // Deletes depth-first because File.delete fails on a non-empty directory. The first child
        // that fails to delete stops the walk and returns false, leaving the remaining entries. A
        // null dir counts as success, and a plain file is simply deleted.
        if (dir != null && dir.isDirectory()) {
            String[] children = dir.list();
            if (children != null) {
                for (String child : children) {
                    boolean success = deleteDir(new File(dir, child));
                    if (!success) {
                        return false;
                    }
                }
            }
        }
        return dir == null || dir.delete();
    }

    /**
     * Empties dir with the same recursive delete but never deletes dir itself; it returns true
     * when dir is null, is not a directory, or has been fully emptied.
     */
    private static boolean deleteThumbnail(File dir) {
        if (dir != null && dir.isDirectory()) {
            String[] children = dir.list();
            if (children != null) {
                for (String child : children) {
                    boolean success = deleteDir(new File(dir, child));
                    if (!success) {
                        return false;
                    }
                }
            }
        }
        return true;
    }

    /**
     * read folder size
     *
     */
    public static long getFolderSize(File file) throws Exception {
        // Adds up file lengths recursively; directory entries contribute only their contents.
        // listFiles returns null for a non-directory or unreadable path, which adds nothing. If an
        // exception is thrown (for example, for a null file), it is printed and the sum reached so
        // far is returned.
        long size = 0;
        try {
            File[] fileList = file.listFiles();
            if (fileList != null) {
                for (File f : fileList) {
                    // if the file is folder, continue iterator
                    size = f.isDirectory() ? size + getFolderSize(f) : size + f.length();
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        return size;
    }

    /**
     * convert file size to proper value
     */
    public static String getFormatSize(double size) {
        // Each step divides by 1024 and stops at the first unit in which the value is below 1024.
        // Anything under 1024 bytes shows as "0.00KB". The doubles pass through Double.toString so
        // that half-up rounding to two places works on the printed decimal.
        double kiloByte = size / 1024;
        if (kiloByte < 1) {
            return "0.00KB";
        }
        double megaByte = kiloByte / 1024;
        if (megaByte < 1) {
            BigDecimal result1 = new BigDecimal(Double.toString(kiloByte));
            return result1.setScale(2, BigDecimal.ROUND_HALF_UP).toPlainString() + "KB";
        }
        double gigaByte = megaByte / 1024;
        if (gigaByte < 1) {
            BigDecimal result2 = new BigDecimal(Double.toString(megaByte));
            return result2.setScale(2, BigDecimal.ROUND_HALF_UP).toPlainString() + "MB";
        }
        double teraBytes = gigaByte / 1024;
        if (teraBytes < 1) {
            BigDecimal result3 = new BigDecimal(Double.toString(gigaByte));
            return result3.setScale(2, BigDecimal.ROUND_HALF_UP).toPlainString() + "GB";
        }
        BigDecimal result4 = new BigDecimal(teraBytes);
        return result4.setScale(2, BigDecimal.ROUND_HALF_UP).toPlainString() + "TB";
    }
    /**
     * Bytes to MB
     */
    public static String formatMB(double size) {
        // Divides by 1024 twice, then rounds half-up to two places; for example, 1,048,576 bytes
        // gives "1.00MB".
        String cacheFormatSize = Double.toString(((size/1024)/1024));
        BigDecimal result4 = new BigDecimal(cacheFormatSize);
        return result4.setScale(2, BigDecimal.ROUND_HALF_UP).toPlainString() + "MB";
    }
}
