/*
 * Runs DownloadThread against a local CameraServer, logging every message as it is sent to the
 * handler. It checks saved files, the order of result codes, progress values and which URLs were
 * asked for. Across the tests the expected codes are 6 after each item is saved, with arg1 1 for
 * DCIM items and 0 for MOVIE ones and arg2 the item's position. Then comes 1 after a batch of two
 * or 2 after a single item, 4 when a fetch fails, 5 when space is short, and 7 last except in the
 * low-space case.
 */
package com.alririx.chac_dvr.ccadk.util;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;

import com.alririx.chac_dvr.CCkit.model.MediaFile;
import com.alririx.chac_dvr.CameraServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowStatFs;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Random;
import java.util.stream.Collectors;

import static com.alririx.chac_dvr.CCkit.cckit.CCKitUnit.PHOTO_DIR;
import static com.alririx.chac_dvr.CCkit.cckit.CCKitUnit.VIDEO_DIR;

@RunWith(RobolectricTestRunner.class)
public class DownloadThreadTest {

    private CameraServer cam;
    private final List<String> log = new ArrayList<>();
    private DownloadThread thread;
    private boolean stopOnProgress;

    @Before
    public void setUp() throws Exception {
        cam = new CameraServer();
        // Registers ample space, 1 << 20 blocks in each count, so the space check passes unless a
        // test lowers it.
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 1 << 20, 1 << 20, 1 << 20);
    }

    @After
    public void tearDown() {
        cam.close();
    }

    @Test
    public void downloadsPhotoAndVideoWithThumbnail() throws Exception {
        byte[] jpg = bytes(3000), mov = bytes(12000);
        // A 500-byte P1.JPG is placed first so the test shows that the download replaces an
        // existing file.
        File photo = new File(PHOTO_DIR, "P1.JPG"), video = new File(VIDEO_DIR, "2024_A.MOV");
        photo.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(photo)) {
            out.write(bytes(500));
        }
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
        cam.files.put("/DCIM/P1.JPG", jpg);
        cam.files.put("/MOVIE/A_HI.MOV", mov);
        // The item's path names A_LO.MOV, yet the saved video is expected to hold the A_HI.MOV
        // bytes, and the thumbnail query goes to A_LO.MOV.
        cam.files.put("/MOVIE/A_LO.MOV", png.toByteArray());
        run(file("/DCIM/P1.JPG", "P1.JPG", 3, 3000), file("/MOVIE/A_LO.MOV", "2024_A.MOV", 8, 12000));
        File thumb = new File(VIDEO_DIR, "2024_A.jpg");
        // The thumbnail appears only after main-looper work, so this polls for up to 100 x 50 ms =
        // 5 s and runs that work each time.
        for (int i = 0; i < 100 && !thumb.exists(); i++) {
            Thread.sleep(50);
            shadowOf(getMainLooper()).idle();
        }
        assertArrayEquals(jpg, Files.readAllBytes(photo.toPath()));
        assertArrayEquals(mov, Files.readAllBytes(video.toPath()));
        assertEquals(Arrays.asList("6,1,3", "6,0,8", "1,0,0", "7,0,0"), codes());
        // index counts from 1 within all: the first item reached 100 percent, and some progress
        // came for the second.
        assertTrue(log.contains("0,100,1,2"));
        assertTrue(log.stream().anyMatch(s -> s.startsWith("0,") && s.endsWith(",2,2")));
        // The thumbnail request is the item's own path with the query custom=1&cmd=4001 added.
        assertTrue(cam.asked.contains("/MOVIE/A_LO.MOV?custom=1&cmd=4001"));
        assertNotNull(BitmapFactory.decodeFile(thumb.getPath()));
    }

    @Test
    public void oneItemEndsWithTwoAndThumbnailTakesFullName() throws Exception {
        cam.files.put("/MOVIE/B.AVI", bytes(2000));
        MediaFile f = file("/MOVIE/B.AVI", "2024_B.AVI", 4, 2000);
        f.bitmap = Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888);
        run(f);
        assertEquals(Arrays.asList("6,0,4", "2,0,0", "7,0,0"), codes());
        // The thumbnail takes fullName's stem with .jpg, so 2024_B.AVI gives 2024_B.jpg.
        assertTrue(new File(VIDEO_DIR, "2024_B.jpg").length() > 0);
    }

    @Test
    public void skipsUnsafeNameAndGoesOn() throws Exception {
        cam.files.put("/DCIM/X.JPG", bytes(100));
        MediaFile bad = file("/DCIM/X.JPG", "", 1, 100);
        bad.name = "../X.JPG";
        // Both items share one path, so the skip goes by name: ../X.JPG would leave PHOTO_DIR, and
        // it is neither fetched nor reported.
        run(bad, file("/DCIM/X.JPG", "", 2, 100));
        assertEquals(Arrays.asList("6,1,2", "1,0,0", "7,0,0"), codes());
        assertEquals(1, cam.asked.size());
        assertFalse(new File(PHOTO_DIR, "../X.JPG").exists());
        assertTrue(new File(PHOTO_DIR, "X.JPG").exists());
    }

    @Test
    public void serverErrorEndsWithFourAndRemovesFile() throws Exception {
        cam.files.put("/DCIM/G.JPG", bytes(100));
        // M.JPG is not served, so its fetch gets 404. No 6 follows for it, the batch ends with 4
        // instead of 1, and no partial M.JPG stays.
        run(file("/DCIM/G.JPG", "", 1, 100), file("/DCIM/M.JPG", "", 2, 100));
        assertEquals(Arrays.asList("6,1,1", "4,0,0", "7,0,0"), codes());
        assertTrue(new File(PHOTO_DIR, "G.JPG").exists());
        assertFalse(new File(PHOTO_DIR, "M.JPG").exists());
    }

    @Test
    public void lowSpaceSendsFiveAndDownloadsNothing() throws Exception {
        // 10 available blocks, against setUp's 1 << 20, leave too little room; 5 and then 1 are
        // expected before any request is made.
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 100, 10, 10);
        cam.files.put("/DCIM/L.JPG", bytes(100));
        run(file("/DCIM/L.JPG", "", 1, 100), file("/DCIM/L.JPG", "", 2, 100));
        assertEquals(Arrays.asList("5,0,0", "1,0,0"), codes());
        assertTrue(cam.asked.isEmpty());
        assertFalse(new File(PHOTO_DIR, "L.JPG").exists());
    }

    @Test
    public void stopThreadStopsTheBatch() throws Exception {
        stopOnProgress = true;
        cam.files.put("/DCIM/S1.JPG", bytes(5000));
        cam.files.put("/DCIM/S2.JPG", bytes(5000));
        run(file("/DCIM/S1.JPG", "", 1, 5000), file("/DCIM/S2.JPG", "", 2, 5000));
        assertTrue(codes().isEmpty());
        // Only S1 was asked for, its partial file is removed, and no code message is sent at all.
        assertEquals(1, cam.asked.size());
        assertFalse(new File(PHOTO_DIR, "S1.JPG").exists());
    }

    /** A camera file at path; name is the last path segment, size is given in bytes. */
    private MediaFile file(String path, String fullName, int position, int bytes) {
        MediaFile f = new MediaFile();
        f.path = "http://" + cam.host() + path;
        f.name = path.substring(path.lastIndexOf('/') + 1);
        f.fullName = fullName;
        f.position = position;
        f.size = bytes / 1048576f;
        return f;
    }

    /** Runs the thread, logging each message as it is sent: "0,percent,index,all" or "what,arg1,arg2". */
    private void run(MediaFile... files) throws Exception {
        Handler handler = new Handler(getMainLooper()) {
            @Override
            public boolean sendMessageAtTime(Message m, long at) {
                Bundle b = m.getData();
                log.add(m.what == 0 ? "0," + b.getInt("percent") + "," + b.getInt("index") + "," + b.getInt("all")
                        : m.what + "," + m.arg1 + "," + m.arg2);
                if (m.what == 0 && stopOnProgress) {
                    thread.stopThread();
                }
                return super.sendMessageAtTime(m, at);
            }
        };
        thread = new DownloadThread(handler, new ArrayList<>(Arrays.asList(files)));
        thread.start();
        thread.join(10000);
        shadowOf(getMainLooper()).idle();
    }

    private List<String> codes() {
        return log.stream().filter(s -> !s.startsWith("0,")).collect(Collectors.toList());
    }

    private static byte[] bytes(int n) {
        byte[] b = new byte[n];
        // Seeded with n, so content is fixed per size, and the 3000-byte download differs from the
        // 500-byte file it replaces.
        new Random(n).nextBytes(b);
        return b;
    }
}
