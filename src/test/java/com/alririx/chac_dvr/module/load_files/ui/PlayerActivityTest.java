/*
 * Drives PlayerActivity under Robolectric with its main looper paused, so idle(ms) advances the
 * clock and runs whatever falls due. The MediaPlayer is reached through the private mVideoView
 * field. The tests cover the buttons, the seek bar, end and error exits, full screen, touch
 * gestures, the choice of source and the stored language.
 */
package com.alririx.chac_dvr.module.load_files.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.media.AudioManager;
import android.os.Looper;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.alririx.chac_dvr.R;
import com.alririx.chac_dvr.common.utils.BitmapUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;
import org.videolan.libvlc.MediaPlayer;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class PlayerActivityTest {

    private ActivityController<PlayerActivity> c;
    private PlayerActivity a;
    private MediaPlayer p;
    /**
     * Down time shared by every event of one gesture.
     */
    private long down;

    @Test
    public void playsFileWithControlsUntilEnd() throws Exception {
        // 65_000_000 shows as 01:05, that is 65,000 ms, so video_time is read as microseconds.
        String f = start(65_000_000);
        assertEquals(f, text(R.id.video_title));
        assertIcon(R.id.iv_play, R.drawable.video_pause);
        idle(10_000);
        SeekBar bar = a.findViewById(R.id.seekbar);
        // After 10 s the time reads 10 or 11 seconds. The bar, 0 to 100 over 65 s, is at least 10
        // / 65 of the way, which is step 15.
        assertTrue(text(R.id.tv_time), text(R.id.tv_time).matches("00:1[01]/01:05"));
        assertTrue(bar.getProgress() >= 15);
        // The control bar is hidden after 10 s without touches.
        assertEquals(View.GONE, a.findViewById(R.id.control_bottom).getVisibility());
        click(R.id.iv_play);
        assertIcon(R.id.iv_play, R.drawable.video_play);
        long t = p.getTime();
        idle(3000);
        // While paused, the player's time does not move over 3 s.
        assertEquals(t, p.getTime());
        click(R.id.iv_play);
        assertTrue(p.isPlaying());
        assertIcon(R.id.iv_play, R.drawable.video_pause);
        // Pausing the activity pauses the player and shows the play icon; resuming plays again.
        c.pause();
        assertFalse(p.isPlaying());
        assertIcon(R.id.iv_play, R.drawable.video_play);
        c.resume();
        assertTrue(p.isPlaying());
        click(R.id.player_forward);
        // Each bar step is 650 ms (65 s / 100), and the expected time is the bar's position plus
        // 15 s.
        assertEquals(bar.getProgress() * 650 + 15_000, p.getTime());
        // Runs posted updates so the bar shows the jump before backward reads it.
        idle(0);
        click(R.id.play_backward);
        assertEquals(bar.getProgress() * 650 - 15_000, p.getTime());
        SeekBar.OnSeekBarChangeListener l = shadowOf(bar).getOnSeekBarChangeListener();
        l.onStartTrackingTouch(bar);
        bar.setProgress(50);
        // While dragging, the text follows the bar: 50 x 650 = 32,500 ms shows as 00:32.
        assertEquals("00:32/01:05", text(R.id.tv_time));
        l.onStopTrackingTouch(bar);
        assertEquals(32_500, p.getTime());
        idle(31_000);
        assertFalse(a.isFinishing());
        idle(2000);
        // 32.5 s + 31 s = 63.5 s is short of 65 s; 2 s more passes the end, which finishes the
        // activity with the complete toast.
        assertTrue(a.isFinishing());
        assertEquals("Video complete", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void missingFileFinishesWithError() throws Exception {
        a = Robolectric.buildActivity(PlayerActivity.class,
                new Intent().putExtra("video_play", "/no/such.mp4")).setup().get();
        for (int i = 0; i < 300 && !a.isFinishing(); i++) {
            Thread.sleep(10);
            idle(0);
        }
        assertTrue(a.isFinishing());
        assertEquals("Video error", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void fullScreenAndBackToPortrait() throws Exception {
        start(0);
        int w = a.getResources().getDisplayMetrics().widthPixels;
        click(R.id.iv_is_fullscreen);
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE, a.getRequestedOrientation());
        assertIcon(R.id.iv_is_fullscreen, R.drawable.not_fullscreen);
        // In landscape the window height is the portrait screen width.
        assertEquals(w, p.getVLCVout().windowHeight);
        a.onBackPressed();
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, a.getRequestedOrientation());
        assertIcon(R.id.iv_is_fullscreen, R.drawable.play_fullscreen);
        assertEquals(w, p.getVLCVout().windowWidth);
        // Back from full screen returns to portrait instead of leaving; the second back then
        // finishes.
        assertFalse(a.isFinishing());
        a.onBackPressed();
        assertTrue(a.isFinishing());
    }

    @Test
    public void swipesSeekAndSetVolumeAndBrightnessOnlyInFullScreen() throws Exception {
        start(65_000_000);
        idle(20_000);
        long t = p.getTime();
        swipe(10, 300, 310, 300, 15);
        touch(MotionEvent.ACTION_UP, 310, 300);
        assertTrue(p.getTime() - t < 1000);
        click(R.id.iv_is_fullscreen);
        t = p.getTime();
        swipe(10, 300, 310, 300, 15);
        long played = p.getTime() - t;
        assertTrue(played < 1000);
        assertEquals(View.VISIBLE, a.findViewById(R.id.tv_fast).getVisibility());
        // During a full-screen swipe the preview shows the target, about 3 s past the 20 s
        // position, while the player keeps its own time.
        assertEquals("00:23/01:05", text(R.id.tv_fast));
        touch(MotionEvent.ACTION_UP, 310, 300);
        // The 300 px rightward swipe seeks 3000 ms, within 100 ms, applied on finger up, after
        // which the preview hides.
        assertEquals(t + played + 3000, p.getTime(), 100);
        assertEquals(View.GONE, a.findViewById(R.id.tv_fast).getVisibility());
        swipe(300, 300, 300, 100, 10);
        assertEquals("10%", text(R.id.tv_control));
        assertIcon(R.id.iv_control_img, R.drawable.volume_icon);
        AudioManager am = a.getSystemService(AudioManager.class);
        // A 200 px upward swipe at x 300 sets the music stream to a tenth of its maximum, shown as
        // 10%.
        assertEquals(am.getStreamMaxVolume(AudioManager.STREAM_MUSIC) / 10,
                am.getStreamVolume(AudioManager.STREAM_MUSIC));
        touch(MotionEvent.ACTION_UP, 300, 100);
        swipe(10, 100, 10, 300, 10);
        assertEquals("96%", text(R.id.tv_control));
        assertIcon(R.id.iv_control_img, R.drawable.lightness_icon);
        // A 200 px downward swipe at x 10 sets brightness to 245 of 255, which shows as 96%.
        assertEquals(245 / 255f, a.getWindow().getAttributes().screenBrightness, 1e-6);
        idle(1000);
        // The volume and brightness panel is hidden 1 s later.
        assertEquals(View.GONE, a.findViewById(R.id.control_center).getVisibility());
    }

    @Test
    public void picksTheSourceByTagPhoneAndCameraKind() {
        set("camera_host", "127.0.0.1");
        set("camera_kind", "2");
        // Camera kind 2 adds port 8080 and looks under /mnt/extsd: SOS_1.MP4 goes to the sos
        // folder, and A.MP4 to video.
        assertEquals("http://127.0.0.1:8080/mnt/extsd/sos/SOS_1.MP4", title(0, "SOS_1.MP4"));
        assertEquals("http://127.0.0.1:8080/mnt/extsd/video/A.MP4", title(0, "A.MP4"));
        set("camera_kind", "1");
        // Kind 1 uses the host without a port under /CARDV/MOVIE; phone 1 plays the copy in the
        // local DVRvideo folder instead.
        assertEquals("http://127.0.0.1/CARDV/MOVIE/A.MOV", title(0, "A.MOV"));
        assertEquals(BitmapUtils.getSDPath() + "/DVRvideo/A.MOV", title(1, "A.MOV"));
    }

    @Test
    public void configurationChangeAppliesStoredLanguage() {
        set("language", "chinese");
        ActivityController<PlayerActivity> c = Robolectric.buildActivity(PlayerActivity.class,
                new Intent().putExtra("video_play", "/no/such.mp4")).setup();
        c.configurationChange(new Configuration(c.get().getResources().getConfiguration()));
        // After the configuration change, the stored language choice still gives the Chinese
        // strings.
        assertEquals("视频播放完毕", c.get().getString(R.string.video_complete));
    }

    private static void set(String key, String value) {
        // commit writes synchronously, so the activity built next reads the value.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putString(key, value).commit();
    }

    private String title(int phone, String name) {
        // Uses tag 1 with a one-name video_list_play; the title shows the source that was picked.
        a = Robolectric.buildActivity(PlayerActivity.class, new Intent().putExtra("tag", 1).putExtra("phone", phone)
                .putExtra("video_list_play", new ArrayList<>(Collections.singletonList(name)))).setup().get();
        return text(R.id.video_title);
    }

    /** Starts playing a new file with the given fallback length; returns its path. */
    private String start(int videoTime) throws Exception {
        String f = File.createTempFile("rec", ".mp4").getPath();
        c = Robolectric.buildActivity(PlayerActivity.class, new Intent()
                .putExtra("video_play", f).putExtra("video_time", videoTime)).setup();
        a = c.get();
        p = ((VlcVideoLibrary) ReflectionHelpers.getField(a, "mVideoView")).getPlayer();
        for (int i = 0; i < 300 && !p.isPlaying(); i++) {
            Thread.sleep(10);
            idle(0);
        }
        idle(0);
        return f;
    }

    /** A finger down at (x1, y1) that moves to (x2, y2) in n even steps, 16 ms apart. */
    private void swipe(float x1, float y1, float x2, float y2, int n) {
        down = SystemClock.uptimeMillis();
        touch(MotionEvent.ACTION_DOWN, x1, y1);
        for (int i = 1; i <= n; i++) {
            idle(16);
            touch(MotionEvent.ACTION_MOVE, x1 + (x2 - x1) * i / n, y1 + (y2 - y1) * i / n);
        }
    }

    private void touch(int action, float x, float y) {
        // Every event uses the swipe's down time, so an ACTION_UP after swipe ends that same
        // gesture.
        a.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), action, x, y, 0));
    }

    private static void idle(long ms) {
        // Advances the paused main looper by ms and runs every task due by then; 0 runs only what
        // is already due.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    private void click(int id) {
        a.findViewById(id).performClick();
    }

    private String text(int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private void assertIcon(int id, int res) {
        assertEquals(res, shadowOf(((ImageView) a.findViewById(id)).getDrawable()).getCreatedFromResId());
    }
}
