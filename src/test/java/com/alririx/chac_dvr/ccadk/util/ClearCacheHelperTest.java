/*
 * Checks ClearCacheHelper against real files in Robolectric's app folders: the cache totals, their
 * unit formatting, and a full clear with progress reports.
 */
package com.alririx.chac_dvr.ccadk.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.content.Context;
import android.os.Environment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ClearCacheHelperTest {

    /**
     * Creates missing folders first, then writes size zero bytes.
     */
    private static File write(File dir, String name, int size) throws IOException {
        dir.mkdirs();
        File file = new File(dir, name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(new byte[size]);
        }
        return file;
    }

    @Test
    public void countsBothCachesThenClearsThemToHundred() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        File inner = write(new File(context.getCacheDir(), "thumbs"), "a.jpg", 1024 * 1024);
        File outer = write(context.getExternalCacheDir(), "b.jpg", 1536 * 1024);
        File kept = write(context.getExternalFilesDir(null), "c.jpg", 10);

        // Before external storage reports mounted, only the 1 MB internal file is counted.
        assertEquals("1.00MB", ClearCacheHelper.getTotalCacheSize(context));
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // Once storage is mounted the external cache is added: 1024 KB + 1536 KB = 2560 KB, shown
        // as 2.50MB.
        assertEquals("2.50MB", ClearCacheHelper.getTotalCacheSize(context));
        assertEquals("2.50MB", ClearCacheHelper.getTotalCache(context));

        List<Integer> progress = new ArrayList<>();
        // Every progress value reported is collected, but only the last one, 100, is checked.
        ClearCacheHelper.clearAllCache(context, progress::add);
        assertEquals(100, (int) progress.get(progress.size() - 1));
        assertFalse(inner.exists());
        assertFalse(outer.exists());
        // c.jpg lies in the external files folder, not a cache folder, yet it is expected gone as
        // well.
        assertFalse(kept.exists());
        assertEquals("0.00KB", ClearCacheHelper.getTotalCacheSize(context));
        // An empty total formats as KB from getTotalCacheSize but as MB from getTotalCache.
        assertEquals("0.00MB", ClearCacheHelper.getTotalCache(context));
    }

    @Test
    public void picksTheUnitBySize() {
        // There is no bytes unit under 1 KB: 1023 bytes shows as 0.00KB.
        assertEquals("0.00KB", ClearCacheHelper.getFormatSize(1023));
        assertEquals("1.50KB", ClearCacheHelper.getFormatSize(1536));
        assertEquals("1.00GB", ClearCacheHelper.getFormatSize(1024.0 * 1024 * 1024));
        assertEquals("2.00TB", ClearCacheHelper.getFormatSize(2.0 * 1024 * 1024 * 1024 * 1024));
    }
}
