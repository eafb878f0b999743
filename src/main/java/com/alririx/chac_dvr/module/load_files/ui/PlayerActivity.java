/*
 * Plays a video, either a local recording or a stream from the camera over Wi-Fi, through a
 * VLC-based wrapper, with a portrait mode and a full-screen mode. onCreate reads the intent
 * extras, builds the play address and calls init, which creates the player and wires up the
 * player, seek bar and touch listeners. One Handler runs the once-a-second progress loop, the
 * delayed hiding of the top and bottom bars, and the hiding of the centre volume/brightness badge;
 * many paths cancel and re-post these messages. In full screen, swipes change the volume, the
 * window brightness or a pending seek target that is applied when the finger lifts. Pause and
 * resume reuse the play button's click handler.
 */
package com.alririx.chac_dvr.module.load_files.ui;

import android.content.ContentResolver;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.util.DisplayMetrics;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.SurfaceView;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.alririx.chac_dvr.R;
import com.alririx.chac_dvr.common.utils.BitmapUtils;
import com.alririx.chac_dvr.common.utils.PreferenceUtil;

import java.util.List;
import java.util.Locale;

import org.videolan.libvlc.MediaPlayer;
import org.videolan.libvlc.VLCApplication;

public class PlayerActivity extends AppCompatActivity implements View.OnClickListener {

    /**
     * Message codes for mHandler and step signs for the swipe adjusters. ADD_FLAG and
     * UPDATE_PLAY_TIME share the value 1 but are used in unrelated places.
     */
    public static final int SUB_FLAG = -1, ADD_FLAG = 1, UPDATE_PLAY_TIME = 1,HIDE_CONTROL_BAR = 2,SHOW_CENTER_CONTROL = 3;
    /**
     * HIDE_TIME is the delay in ms before the bars hide, UPDATE_TIME the period of the progress
     * loop, and SHOW_CONTROL_TIME how long the centre badge stays up.
     */
    public static final int HIDE_TIME = 5000, UPDATE_TIME = 1000,SHOW_CONTROL_TIME = 1000;

    private VlcVideoLibrary mVideoView;
    private SurfaceView surfaceView;
    private RelativeLayout mControlTop, mControlBottom;
    private ImageView mIvBack, mIvPlay,play_backward,player_forward, mIvIsFullScreen, mIvControl;
    private LinearLayout mControlCenter;
    private TextView mTvTime, mTvControl, mTvFast , videoTitle;
    private SeekBar mSeekBar;
    private GestureDetector mGestureDetector;
    private DisplayMetrics dm;
    private Resources resources;
    private Configuration config;
    private boolean mIsFullScreen = false; // 是否全屏
    private AudioManager mAudioManager;
    /**
     * mShowVolume is a 0–100 percent of the music stream's maximum, and mShowLightness is on the
     * 0–255 system brightness scale; each swipe event moves one of them by one step.
     */
    private int mMaxVolume, mShowVolume, mShowLightness;
    private GestureDetector.SimpleOnGestureListener mSimpleOnGestureListener;
    /**
     * Total length in ms, used by every time label and every percent-to-time conversion; it stays
     * 0 until the intent or the player supplies it, and the near-end check in the progress loop
     * tests it for zero.
     */
    private long mVideoTotalTime = 0;
    private long mSeek = 0;
    private boolean mIntoSeek = false; // 是否处于滑动改变视频进度过程中
    private boolean mIsFastFinish = false;

    private int tag;
    private int phone;
    private int video_time;

    /**
     * True only while the user drags the seek bar, so onProgressChanged rewrites the label for
     * drags but not for the progress loop's own setProgress calls.
     */
    private boolean isSeeking = false;
    /**
     * Records that onPause itself paused playback, so onResume restarts only a video the user had
     * not already paused.
     */
    private boolean isPausedInBackground = false;

    private ProgressBar mProgressBar;
    private String title;
    private int videoOrder ;
    private int isLock ;
    private List<String> videoLists;
    private String playOnline;
    private String whichVideoList;


    private String sec2time(float seconds) {
        return StringUtils.generateTime(seconds);
    }

    /**
     * Re-applies the saved language on each configuration change, defaulting to Japanese when
     * nothing is saved; any other stored value keeps the current locale. It updates the
     * Configuration and DisplayMetrics captured in onCreate before passing the change to super.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        String language = PreferenceUtil.getString("language", "japanese");
        if (language.equals("english")) {
            config.locale = Locale.ENGLISH;
        } else if (language.equals("chinese")) {
            config.locale = Locale.SIMPLIFIED_CHINESE;
        } else if (language.equals("japanese")) {
            config.locale = Locale.JAPANESE;
        }
        resources.updateConfiguration(config, dm);
        super.onConfigurationChanged(newConfig);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_fullscreen);

        //Hide notification bar
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);

        surfaceView = findViewById(R.id.surfaceView);
        mControlTop = findViewById(R.id.control_top);
        mControlBottom = findViewById(R.id.control_bottom);
        mIvBack = findViewById(R.id.iv_back);
        mIvPlay = findViewById(R.id.iv_play);
        play_backward = findViewById(R.id.play_backward);
        player_forward = findViewById(R.id.player_forward);
        mTvTime = findViewById(R.id.tv_time);
        mSeekBar = findViewById(R.id.seekbar);
        mIvIsFullScreen = findViewById(R.id.iv_is_fullscreen);
        mControlCenter = findViewById(R.id.control_center);
        mIvControl = findViewById(R.id.iv_control_img);
        mTvControl = findViewById(R.id.tv_control);
        mTvFast = findViewById(R.id.tv_fast);
        videoTitle = findViewById(R.id.video_title);
        mProgressBar = findViewById(R.id.progressbar);
        resources = getResources();
        config = resources.getConfiguration();
        dm = resources.getDisplayMetrics();

        setVolumeControlStream(AudioManager.STREAM_MUSIC);

        Intent intent = getIntent();
        tag = intent.getIntExtra("tag", 0);
        phone = intent.getIntExtra("phone", 0);
        isLock = intent.getIntExtra("isLock", 0);
        title = intent.getStringExtra("file_name");
        video_time = intent.getIntExtra("video_time", 0);
        // Seeds the length from the extra so the labels work before the player reports one:
        // integer division by 1000 twice and then multiplication by 1000 keeps whole thousands,
        // e.g. 65,432,100 gives 65 and then 65,000.
        mVideoTotalTime = video_time / 1000 / 1000 * 1000;

        // tag 1 means a list of file names was passed and its first entry is played; otherwise the
        // full address comes in the "video_play" extra.
        if (tag == 1) {
            videoLists = (List<String>) intent.getSerializableExtra("video_list_play");
            // phone 1 plays from the DVRvideo folder on local storage. Otherwise the address
            // depends on getWifiSsid: 1 uses the camera's CARDV/MOVIE path, and 2 uses port 8080
            // with the sos folder for names containing "SOS" and the video folder for the rest;
            // any other value leaves playOnline unset.
            if (phone == 1) {
                playOnline = BitmapUtils.getSDPath() + "/DVRvideo/" + videoLists.get(0);
            } else {
                if (VLCApplication.getWifiSsid() == 1) {
                    playOnline = "http://" + VLCApplication.getCameraHost() + "/CARDV/MOVIE/" + videoLists.get(0);
                } else if (VLCApplication.getWifiSsid() == 2) {
                    if (videoLists.get(0).contains("SOS")) {
                        playOnline = "http://" + VLCApplication.getCameraHost() + ":8080/mnt/extsd/sos/" + videoLists.get(0);
                    } else {
                        playOnline = "http://" + VLCApplication.getCameraHost() + ":8080/mnt/extsd/video/" + videoLists.get(0);
                    }
                }
            }
        } else {
            playOnline = intent.getStringExtra("video_play");
        }

        // The title shows the full play address, not the file_name extra.
        videoTitle.setText(playOnline);

        mIvBack.setOnClickListener(this);
        mIvPlay.setOnClickListener(this);
        play_backward.setOnClickListener(this);
        player_forward.setOnClickListener(this);
        mIvIsFullScreen.setOnClickListener(this);

        // init reads phone to choose between setPlayFile and setPlayUrl, so phone must be set
        // before this call.
        init(playOnline);
        videoOrder = 1;
    }

    /**
     * Builds the player from a builder kept in the builder field, sizes it to the surface, starts
     * playback and then attaches the listeners. The field has to be assigned here first because
     * addVideoViewListener registers the event listener on it.
     */
    private void init(String playUrl) {
        builder = new VlcVideoLibrary.Builder(this, true);
        builder.setSurfaceView(surfaceView);
        // In full screen the display height and width are passed swapped, matching the window size
        // that setupFullScreen sets.
        if (mIsFullScreen) {
            builder.setWidth(dm.heightPixels);
            builder.setHeight(dm.widthPixels);
        } else {
            builder.setWidth(dm.widthPixels);
            builder.setHeight(dm.heightPixels);
        }
        mVideoView = builder.create();

        if (phone == 1) {
            mVideoView.setPlayFile(playUrl);
        } else {
            mVideoView.setPlayUrl(playUrl);
        }

        mVideoView.setVlcVout();
        mVideoView.startPlay();

        // Volume and brightness baselines are read once here, and later swipes step from these
        // values.
        initVolumeWithLight();
        addVideoViewListener();
        addSeekBarListener();
        addTouchListener();

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Keeps the screen on while the activity is in front; onDestroy turns this off again.
        surfaceView.setKeepScreenOn(true);
        if (isPausedInBackground) {
            isPausedInBackground = false;
            onClick(mIvPlay);
        }
    }

    /**
     * Leaving the screen pauses playback as the pause button does; onResume plays it again.
     */
    @Override
    protected void onPause() {
        super.onPause();
        // Pauses only when the video is actually playing, so the flag stays false for a video that
        // was already paused and onResume leaves it paused.
        isPausedInBackground = mVideoView.isPlaying();
        if (isPausedInBackground) {
            onClick(mIvPlay);
        }
    }

    private void initVolumeWithLight() {
        mAudioManager = (AudioManager) getSystemService(AUDIO_SERVICE);
        mMaxVolume = mAudioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        // Converts the current stream level to a percent with integer division, e.g. level 7 with
        // a maximum of 15 gives 46.
        mShowVolume = mAudioManager.getStreamVolume(AudioManager.STREAM_MUSIC) * 100 / mMaxVolume;
        mShowLightness = getScreenBrightness();
    }

    /**
     * Reads the system brightness on its 0–255 scale; if the setting cannot be read it falls back
     * to 255, full brightness.
     */
    private int getScreenBrightness() {
        int nowBrightnessValue = 0;
        ContentResolver resolver = getContentResolver();
        try {
            nowBrightnessValue = Settings.System.getInt(
                    resolver, Settings.System.SCREEN_BRIGHTNESS);
        } catch (Exception e) {
            e.printStackTrace();
            nowBrightnessValue = 255;
        }
        return nowBrightnessValue;
    }

    /**
     * Kept from init so that addVideoViewListener can attach the event listener to the same
     * builder.
     */
    private VlcVideoLibrary.Builder builder;

    private void addVideoViewListener() {

        builder.setVlcListener(new VlcListener() {
            @Override
            public void OnVlcOccur(MediaPlayer.Event event) {
                // LengthChanged takes the player's length in ms and falls back to the intent's
                // value when that is zero or negative. EndReached and EncounteredError both close
                // the screen with a toast.
                switch (event.type) {
                    case MediaPlayer.Event.LengthChanged: {
                        mVideoTotalTime = mVideoView.getPlayer().getLength();
                        if (mVideoTotalTime <= 0) {
                            mVideoTotalTime = video_time / 1000 / 1000 * 1000;
                        }
                    }
                    break;
                    case MediaPlayer.Event.EndReached:
                        Toast.makeText(PlayerActivity.this, R.string.video_complete, Toast.LENGTH_SHORT).show();
                        finish();
                        break;
                    case MediaPlayer.Event.Buffering:
                        // A buffering percentage strictly between 0 and 2 is treated as the start
                        // of a stall: the spinner shows unless a swipe seek is in progress, the
                        // progress loop and auto-hide stop, and the icon switches to play. At
                        // exactly 100 the loop and the 5 s auto-hide restart and the spinner is
                        // hidden.
                        if (event.getBuffering() > 0 && event.getBuffering() < 2) {
                            if (!mIntoSeek) {
                                mProgressBar.setVisibility(View.VISIBLE);
                            }
                            mHandler.removeMessages(UPDATE_PLAY_TIME);
                            mHandler.removeMessages(HIDE_CONTROL_BAR);
                            mIvPlay.setImageResource(R.drawable.video_play);
                        }
                        if (event.getBuffering() == 100) {
                            mIvPlay.setImageResource(R.drawable.video_pause);
                            mHandler.sendEmptyMessage(UPDATE_PLAY_TIME);
                            mHandler.sendEmptyMessageDelayed(HIDE_CONTROL_BAR, HIDE_TIME);
                            mProgressBar.setVisibility(View.GONE);
                        }
                        break;
                    case MediaPlayer.Event.EncounteredError:
                        finish();
                        Toast.makeText(PlayerActivity.this, R.string.video_error, Toast.LENGTH_SHORT).show();
                        break;
                }
            }
        });


    }

    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // Progress loop. Each pass reschedules itself UPDATE_TIME ms later. Once the
                // player time exceeds the known length nothing is rescheduled and the loop stops
                // until something sends UPDATE_PLAY_TIME again.
                case UPDATE_PLAY_TIME: {
                    long currTime = mVideoView.getPlayer().getTime();
                    if (currTime <= mVideoTotalTime) {
                        //当播放时间与总时间差小于1s
                        if (mVideoTotalTime > 0 && (mVideoTotalTime - currTime) < 1 * 1000) {
                            // If both times format to the same text, the screen closes with the
                            // end toast; otherwise the label and bar are updated and the loop
                            // continues.
                            if (!sec2time(currTime).equals(sec2time(mVideoTotalTime))) {
                                if (!(sec2time(currTime + 1 * 1000) + "/" + sec2time(mVideoTotalTime)).equals(mTvTime.getText())) {
                                    mTvTime.setText(sec2time(currTime + 1 * 1000) + "/" + sec2time(mVideoTotalTime));
                                    // The bar position is the truncated percent of the shown time,
                                    // e.g. (31500 + 1000) / 65000 × 100 gives 50.
                                    int pos = (int) (1.0 * (currTime + 1 * 1000) / mVideoTotalTime * 100);
                                    mSeekBar.setProgress(pos);
                                }
                                this.sendEmptyMessageDelayed(UPDATE_PLAY_TIME, UPDATE_TIME);
                            } else {
                                mTvTime.setText(sec2time(currTime) + "/" + sec2time(mVideoTotalTime));
                                int pos = (int) (1.0 * currTime / mVideoTotalTime * 100);
                                mSeekBar.setProgress(pos);
                                this.sendEmptyMessageDelayed(UPDATE_PLAY_TIME, UPDATE_TIME);
                                mHandler.removeMessages(UPDATE_PLAY_TIME);
                                mHandler.removeMessages(HIDE_CONTROL_BAR);
                                Toast.makeText(PlayerActivity.this, R.string.video_complete, Toast.LENGTH_SHORT).show();
                                finish();
                            }
                            // Compares the single character at index 4 of both formatted strings,
                            // parsed as integers; if they are equal, the screen closes as
                            // finished.
                            String time_previous = sec2time(currTime + 1 * 1000).substring(4, 5);
                            String time_last = sec2time(mVideoTotalTime).substring(4, 5);
                            if (Integer.parseInt(time_previous) == Integer.parseInt(time_last)) {
                                mHandler.removeMessages(UPDATE_PLAY_TIME);
                                mHandler.removeMessages(HIDE_CONTROL_BAR);
                                Toast.makeText(PlayerActivity.this, R.string.video_complete, Toast.LENGTH_SHORT).show();
                                finish();
                            }
                        } else {
                            // Outside the last second the label also runs one second ahead of the
                            // player time, and the label and bar are only rewritten when the label
                            // text would change.
                            if (!(sec2time(currTime + 1 * 1000) + "/" + sec2time(mVideoTotalTime)).equals(mTvTime.getText())) {
                                mTvTime.setText(sec2time(currTime + 1 * 1000) + "/" + sec2time(mVideoTotalTime));
                                int pos = (int) (1.0 * (currTime + 1 * 1000) / mVideoTotalTime * 100);
                                mSeekBar.setProgress(pos);
                            }
                            this.sendEmptyMessageDelayed(UPDATE_PLAY_TIME, UPDATE_TIME);
                        }
                    }
                }
                break;
                // HIDE_CONTROL_BAR hides both bars, and SHOW_CENTER_CONTROL hides the centre badge
                // once its display time has run out.
                case HIDE_CONTROL_BAR:
                    hideControlBar();
                    break;
                case SHOW_CENTER_CONTROL:
                    mControlCenter.setVisibility(View.GONE);
                    break;
            }
        }
    };

    private void addSeekBarListener() {
        mSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Treats progress as a percent of the length, e.g. 40 on a 65000 ms video shows
                // 26000 ms.
                if (isSeeking) {
                    long toTime = (long) (1.0 * seekBar.getProgress() / 100 * mVideoTotalTime);
                    mTvTime.setText(sec2time(toTime) + "/" + sec2time(mVideoTotalTime));
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                // Stops the progress loop and the auto-hide during the drag, so the loop does not
                // move the thumb under the finger.
                isSeeking = true;
                mHandler.removeMessages(UPDATE_PLAY_TIME);
                mHandler.removeMessages(HIDE_CONTROL_BAR);
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                isSeeking = false;
                // Seeks once, on release, and starts playback if it was paused, then restarts the
                // loop and the 5 s auto-hide.
                long toTime = (long) (1.0 * seekBar.getProgress() / 100 * mVideoTotalTime);
                mVideoView.getPlayer().setTime(toTime);
                if (!mVideoView.isPlaying()) {
                    mVideoView.startPlay();
                }
                mHandler.sendEmptyMessage(UPDATE_PLAY_TIME);
                mHandler.sendEmptyMessageDelayed(HIDE_CONTROL_BAR, HIDE_TIME);
            }
        });
    }

    private void addTouchListener() {
        mSimpleOnGestureListener = new GestureDetector.SimpleOnGestureListener() {

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2,
                                    float distanceX, float distanceY) {
                // Swipes act only in full screen; returning false here and at the end leaves the
                // scroll unconsumed.
                if (!mIsFullScreen) {
                    return false;
                }
                // The region is chosen by where the finger went down, not where it is now.
                // distanceY is the previous y minus the current y, so a positive value means the
                // finger is moving up, which raises the level.
                float downX = e1.getX();
                // vertical swipe: right side changes volume, left side changes brightness
                if (Math.abs(distanceX) < Math.abs(distanceY) && !mIntoSeek) {
                    // Once a horizontal seek has begun, vertical movement is ignored until the
                    // finger lifts and onTouchEvent clears mIntoSeek.
                    if (distanceY > 0) {
                        // The right 35% of the width controls volume and the rest controls
                        // brightness; e.g. on a 1920 px wide display, a touch at x of 1248 or more
                        // changes the volume.
                        if (downX >= dm.widthPixels * 0.65) {
                            changeVolume(ADD_FLAG);
                        } else {
                            changeLightness(ADD_FLAG);
                        }
                    } else {
                        if (downX >= dm.widthPixels * 0.65) {
                            changeVolume(SUB_FLAG);
                        } else {
                            changeLightness(SUB_FLAG);
                        }
                    }
                } else if (Math.abs(distanceX) > Math.abs(distanceY)) {
                    // horizontal swipe: seek
                    mIntoSeek = true;
                    // Each scroll event recomputes the target from the original down point, so
                    // only the total horizontal travel counts.
                    onSeekChange(downX, e2.getX());
                }

                return false;
            }

            @Override
            public boolean onDoubleTap(MotionEvent e) {
                return super.onDoubleTap(e);
            }

            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                // Taps do nothing while the video is not playing, and the bars stay as they are.
                if (!mVideoView.isPlaying()) {
                    return false;
                }
                // A tap while the bars are visible hides them at once and drops the pending
                // auto-hide; otherwise it shows them and schedules the hide for 5 s later.
                if (mControlBottom.getVisibility() == View.VISIBLE) {
                    mHandler.removeMessages(HIDE_CONTROL_BAR);
                    hideControlBar();
                } else {
                    showControlBar();
                        mHandler.sendEmptyMessageDelayed(HIDE_CONTROL_BAR, HIDE_TIME);

                }
                return true;
            }
        };
        mGestureDetector = new GestureDetector(this, mSimpleOnGestureListener);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Every touch event goes to the gesture detector first, which runs the scroll and tap
        // callbacks above.
        if (mGestureDetector != null) {
            mGestureDetector.onTouchEvent(event);
        }
        // A pending swipe seek is only applied when the finger lifts. setFastText stores the
        // target in mSeek and sets mIsFastFinish.
        if (event.getAction() == MotionEvent.ACTION_UP) {
            mTvFast.setVisibility(View.GONE);
            mIntoSeek = false;
            if (mIsFastFinish) {
                // Seeks to the stored target and starts playback if it was paused; clearing the
                // flag stops a later plain tap's ACTION_UP from seeking again.
                mVideoView.getPlayer().setTime(mSeek);
                if (!mVideoView.isPlaying()) {
                    mVideoView.startPlay();
                }
                mIsFastFinish = false;
            }
        }
        return super.onTouchEvent(event);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            // The top back button leaves full screen first and closes the screen only when already
            // in portrait, the same as onBackPressed.
            case R.id.iv_back://返回键
                if (mIsFullScreen) {
                    if (mVideoView.isPlaying()) {
                        mHandler.removeMessages(HIDE_CONTROL_BAR);
                        mHandler.sendEmptyMessageDelayed(HIDE_CONTROL_BAR, HIDE_TIME);
                    }
                    setupUnFullScreen();
                } else {
                    finish();
                }
                break;
            // After the mode switch, the 5 s auto-hide is restarted, but only while the video
            // plays.
            case R.id.iv_is_fullscreen:// 全屏\非全屏切换
                if (mIsFullScreen) {
                    setupUnFullScreen();
                } else {
                    setupFullScreen();
                 }
                if (mVideoView.isPlaying()) {
                        mHandler.removeMessages(HIDE_CONTROL_BAR);
                        mHandler.sendEmptyMessageDelayed(HIDE_CONTROL_BAR, HIDE_TIME);
                     }
                         break;
            case R.id.iv_play:// 播放\暂停
                // Pausing stops the loop and the auto-hide and keeps the bars visible, and playing
                // restarts both. onPause and onResume reach this branch directly.
                if (mVideoView.isPlaying()) {
                    mVideoView.pause();
                    mIvPlay.setImageResource(R.drawable.video_play);
                    mHandler.removeMessages(UPDATE_PLAY_TIME);
                    mHandler.removeMessages(HIDE_CONTROL_BAR);
                    showControlBar();
                } else {
                    mVideoView.startPlay();

                    mIvPlay.setImageResource(R.drawable.video_pause);
                    mHandler.sendEmptyMessage(UPDATE_PLAY_TIME);
                    mHandler.sendEmptyMessageDelayed(HIDE_CONTROL_BAR, HIDE_TIME);
                }
                break;
            case R.id.play_backward:
                mHandler.removeMessages(UPDATE_PLAY_TIME);
                mHandler.removeMessages(HIDE_CONTROL_BAR);
                // The jump starts from the seek bar percent rather than the player time, so it is
                // only accurate to 1% of the length: e.g. progress 50 on 65000 ms gives 32500, and
                // the seek goes to 17500.
                long backwardFrom = (long) (1.0 * mSeekBar.getProgress() / 100 * mVideoTotalTime);
                mVideoView.getPlayer().setTime(backwardFrom -15000);
                if (!mVideoView.isPlaying()) {
                    mVideoView.startPlay();
                }
                // The loop restarts but no auto-hide is scheduled, so the bars stay up until a tap
                // or another action hides them.
                mHandler.sendEmptyMessage(UPDATE_PLAY_TIME);
                mHandler.removeMessages(HIDE_CONTROL_BAR);
                showControlBar();
                break;
            case R.id.player_forward:
                mHandler.removeMessages(UPDATE_PLAY_TIME);
                mHandler.removeMessages(HIDE_CONTROL_BAR);
                long forwardFrom = (long) (1.0 * mSeekBar.getProgress() / 100 * mVideoTotalTime);
                // Works the same as backward but 15000 ms ahead, e.g. 32500 becomes 47500.
                mVideoView.getPlayer().setTime(forwardFrom +15000);
                if (!mVideoView.isPlaying()) {
                    mVideoView.startPlay();
                }
                mHandler.sendEmptyMessage(UPDATE_PLAY_TIME);
                mHandler.removeMessages(HIDE_CONTROL_BAR);
                showControlBar();
                break;
            default:
                break;
        }
    }

    private void onSeekChange(float downX, float x) {
        long currTime = mVideoView.getPlayer().getTime();
        // Only a horizontal move of more than 200 px counts. Each pixel is worth 10 ms, so a 300
        // px move jumps 3000 ms. The target is only shown here; onTouchEvent seeks to it once,
        // when the finger lifts.
        if (downX - x > 200) {// 快退,注意同时只满足一个，否则都会执行
            // Going back from within the first 10 s snaps the target to 0, e.g. at 4000 ms.
            // Otherwise a 300 px left swipe at 20000 ms gives 17000.
            if (currTime < 10 * 1000) {
                setFastText(0);
            } else {
                setFastText(currTime - (long) (downX - x) * 10);
            }

        } else if (x - downX > 200) {// 快进
            // Going forward within 10 s of the end snaps the target to the end, e.g. at 58000 of
            // 65000 any qualifying swipe targets 65000. Otherwise a 300 px right swipe at 20000 ms
            // gives 23000.
            if (currTime + 10 * 1000 > mVideoTotalTime) {
                setFastText(mVideoTotalTime);
            } else {
                setFastText(currTime + (long) (x - downX) * 10);
            }
        }
    }

    /**
     * Shows the target over the total and records it as pending; nothing seeks until onTouchEvent
     * sees ACTION_UP.
     */
    private void setFastText(long toTime) {
        String nowTime = StringUtils.generateTime(toTime) + "/" + StringUtils.generateTime(mVideoTotalTime);
        mTvFast.setText(nowTime);
        mSeek = toTime;
        mIsFastFinish = true;
        if (mTvFast.getVisibility() != View.VISIBLE) {
            mTvFast.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Steps the percent by flag (±1), clamps it to 0–100 and converts it back to a stream level by
     * integer division, e.g. 47% of a maximum of 15 sets level 7, so several steps can map to the
     * same level.
     */
    private void changeVolume(int flag) {
        mShowVolume += flag;
        if (mShowVolume > 100) {
            mShowVolume = 100;
        } else if (mShowVolume < 0) {
            mShowVolume = 0;
        }
        mIvControl.setImageResource(R.drawable.volume_icon);
        mTvControl.setText(mShowVolume + "%");

        int volume = mShowVolume * mMaxVolume / 100;
        mAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC, volume, 0);

        // Removing the message before re-posting restarts the 1 s timer, so the badge stays up
        // while the swipe continues and hides 1 s after the last step.
        mHandler.removeMessages(SHOW_CENTER_CONTROL);
        mControlCenter.setVisibility(View.VISIBLE);
        mHandler.sendEmptyMessageDelayed(SHOW_CENTER_CONTROL, SHOW_CONTROL_TIME);
    }

    /**
     * Steps on the 0–255 scale and shows the value as a percent, e.g. 128 shows 50%. It sets only
     * this window's brightness, as a 0–1 fraction, and leaves the system setting unchanged.
     */
    private void changeLightness(int flag) {
        mShowLightness += flag;
        if (mShowLightness > 255) {
            mShowLightness = 255;
        } else if (mShowLightness <= 0) {
            mShowLightness = 0;
        }
        mIvControl.setImageResource(R.drawable.lightness_icon);
        mTvControl.setText(mShowLightness * 100 / 255 + "%");

        WindowManager.LayoutParams attributes = getWindow().getAttributes();
        attributes.screenBrightness = mShowLightness / 255f;
        getWindow().setAttributes(attributes);

        mHandler.removeMessages(SHOW_CENTER_CONTROL);
        mControlCenter.setVisibility(View.VISIBLE);
        mHandler.sendEmptyMessageDelayed(SHOW_CENTER_CONTROL, SHOW_CONTROL_TIME);
    }

    private void hideControlBar() {
        mControlBottom.setVisibility(View.GONE);
        mControlTop.setVisibility(View.GONE);
    }

    private void showControlBar() {
        mControlBottom.setVisibility(View.VISIBLE);
        mControlTop.setVisibility(View.VISIBLE);
    }

    /**
     * Requests landscape that follows the sensor and gives the video output the display height as
     * its width.
     */
    private void setupFullScreen() {
        //set Landscape
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);

        // 交换高低
        mVideoView.getPlayer().getVLCVout().setWindowSize(dm.heightPixels, dm.widthPixels);
        mIvIsFullScreen.setImageResource(R.drawable.not_fullscreen);
        mIsFullScreen = true;
    }

    /**
     * Returns to portrait and restores the width-then-height order; mIsFullScreen is the flag that
     * the back button, onBackPressed and the swipe gestures check.
     */
    private void setupUnFullScreen() {
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        mVideoView.getPlayer().getVLCVout().setWindowSize(dm.widthPixels, dm.heightPixels);
        mIvIsFullScreen.setImageResource(R.drawable.play_fullscreen);
        mIsFullScreen = false;
    }

    /**
     * In full screen a system back press only leaves full screen; a second press closes the
     * screen.
     */
    @Override
    public void onBackPressed() {
        if (mIsFullScreen) {
            setupUnFullScreen();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onDestroy() {
        // Stops the player and drops pending progress and hide messages, so the progress loop
        // cannot read the player after it is released; the release comes last.
        super.onDestroy();
        mVideoView.stop();
        mHandler.removeMessages(UPDATE_PLAY_TIME);
        mHandler.removeMessages(HIDE_CONTROL_BAR);
        surfaceView.setKeepScreenOn(false);
        mVideoView.release();
    }

}
