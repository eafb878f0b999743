/*
 * The tests drive MainActivity through ActivityController: launch stores the source in the
 * "live_url" preference, creates the activity, takes its live view and counts every error callback
 * before calling start and resume. frames() writes a small .y4m file to use as a source that
 * opens. idle advances Robolectric's main looper clock, so retry delays of several seconds run at
 * once.
 */
package com.mx.obnolin.live.api.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.ViewGroup;

import android.preference.PreferenceManager;

import com.alririx.chac_dvr.MainActivity;
import com.alririx.chac_dvr.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * The launcher's live view: a .y4m stream plays and its frames reach the surface; a source that
 * can't be opened is retried by the launcher until the fifth failure in a row stops it.
 */
@RunWith(RobolectricTestRunner.class)
public class MxLiveVideoViewTest {

    /**
     * It has no "://", so it is opened as a local file, and no file exists at that path.
     */
    private static final String BAD = "/nonexistent/live.yuv";
    /**
     * It is never reset, so the counts in the asserts add up across a test.
     */
    private final AtomicInteger errors = new AtomicInteger();
    private MxLiveVideoView view;

    private ActivityController<MainActivity> launch(String url) {
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putString("live_url", url).commit();
        ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class).create();
        view = c.get().findViewById(R.id.live_view);
        // Set after create but before start and resume, so the first failed attempt is counted
        // too.
        view.setErrorListener((a1, a2, msg) -> errors.incrementAndGet());
        return c.start().resume();
    }

    /** A YUV4MPEG2 stream of three 8x4 I420 frames. */
    private static File frames() throws Exception {
        File f = File.createTempFile("live", ".y4m");
        // W8 H4 gives 8x4 frames; each I420 frame is 8*4 luma bytes plus two 4*2 chroma planes =
        // 32 + 16 = 48 bytes, here all NUL characters.
        StringBuilder s = new StringBuilder("YUV4MPEG2 W8 H4 F25:1 C420jpeg\n");
        for (int i = 0; i < 3; i++) {
            s.append("FRAME\n").append(new String(new char[8 * 4 * 3 / 2]));
        }
        // ISO-8859-1 turns each char into exactly one byte, so every frame body stays 48 bytes.
        Files.write(f.toPath(), s.toString().getBytes(StandardCharsets.ISO_8859_1));
        return f;
    }

    private static void idle(int ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    @Test
    public void playsY4mStreamIntoSurfaceUntilPaused() throws Exception {
        ActivityController<MainActivity> c = launch(frames().getPath());
        idle(0);
        ViewGroup box = view.findViewById(R.id.surface_container);
        assertTrue(view.isPlaying());
        assertEquals(1, box.getChildCount());
        MxGLSurfaceView surface = (MxGLSurfaceView) box.getChildAt(0);
        // The frame width is set from another thread, so this polls up to 100 times 20 ms instead
        // of idling the looper.
        for (int i = 0; i < 100 && surface.getFrameWidth() == 0; i++) {
            Thread.sleep(20);
        }
        assertEquals(8, surface.getFrameWidth());
        c.pause();
        // Pausing the activity removes the surface from the container.
        assertEquals(0, box.getChildCount());
        assertEquals(0, errors.get());
    }

    @Test
    public void recoveryAfterAnErrorKeepsOneSurfaceAndNoRetry() throws Exception {
        launch(frames().getPath());
        idle(0);
        // Read by reflection so the test can check that recovering after onError reuses this
        // player and doesn't make a new one.
        Object player = ReflectionHelpers.getField(view, "mUcamPlayer");
        view.onError(0, 0, "lost");
        view.onPlaying();
        // Long enough in looper time for any retry scheduled by the onError call to have run.
        idle(3000);
        assertSame(player, ReflectionHelpers.getField(view, "mUcamPlayer"));
        assertEquals(1, ((ViewGroup) view.findViewById(R.id.surface_container)).getChildCount());
    }

    @Test
    public void retriesFourTimesStopsOnFifthAndPlayingResetsCount() throws Exception {
        launch(BAD);
        idle(6000);
        assertEquals(4, errors.get());
        view.setDataSource(frames().getPath());
        idle(2000);
        assertTrue(view.isPlaying());
        // Playing resets the failure count, so this new run of failures adds five more errors, 4 +
        // 5 = 9, and stops at the fifth.
        view.setDataSource(BAD);
        view.start();
        idle(20000);
        assertEquals(9, errors.get());
    }

    @Test
    public void stopAfterReleaseDropsThePendingRetry() {
        ActivityController<MainActivity> c = launch(BAD);
        idle(20000);
        assertEquals(5, errors.get());
        // After the pause, resume makes one fresh attempt (5 to 6 errors); after the second pause,
        // no retry fires within 20 s.
        c.pause().resume();
        idle(0);
        assertEquals(6, errors.get());
        c.pause();
        idle(20000);
        assertEquals(6, errors.get());
    }
}
