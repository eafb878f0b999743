// Stand-in for libvlc (org.videolan.libvlc), served only as an AAR whose native engine can't load here.
package org.videolan.libvlc;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import java.io.File;
import java.net.URL;
import java.net.URLConnection;

/**
 * A player without a decoder: play() opens the media off the main thread (a file must exist, a
 * URL must answer), then a clock runs while playing. Events reach the listener on the main looper.
 */
public class MediaPlayer {

    public static class Event {
        public static final int Buffering = 0x103, Playing = 0x104, EndReached = 0x109,
                EncounteredError = 0x10a, LengthChanged = 0x111;
        public final int type;
        private final float mBuffering;

        protected Event(int type, float buffering) {
            this.type = type;
            mBuffering = buffering;
        }

        public float getBuffering() {
            return mBuffering;
        }
    }

    public interface EventListener {
        void onEvent(Event event);
    }

    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private final IVLCVout mVout = new IVLCVout();
    private EventListener mListener;
    private Media mMedia;
    private boolean mOpening, mOpened, mPlaying;
    private int mSession;
    /** Clock: mTime at uptime mStart. */
    private long mTime, mStart;

    /**
     * The LibVLC argument is ignored here, whereas in libvlc the player is created inside that
     * engine instance.
     */
    public MediaPlayer(LibVLC libVLC) {
    }

    public void setEventListener(EventListener listener) {
        mListener = listener;
    }

    public void setMedia(Media media) {
        stop();
        mMedia = media;
    }

    public IVLCVout getVLCVout() {
        return mVout;
    }

    public void play() {
        if (mOpened) {
            if (!mPlaying) {
                mPlaying = true;
                mStart = SystemClock.uptimeMillis();
                send(Event.Playing, 0);
            }
            return;
        }
        if (mOpening) {
            return;
        }
        mOpening = true;
        int session = mSession;
        String location = mMedia.location;
        new Thread(() -> {
            boolean ok = open(location);
            mHandler.post(() -> {
                if (session != mSession) {
                    return;
                }
                mOpening = false;
                if (!ok) {
                    send(Event.EncounteredError, 0);
                    return;
                }
                mOpened = true;
                send(Event.Buffering, 100);
                play();
            });
        }).start();
    }

    /**
     * Success here only means that the file exists or the URL answers within 3 s; nothing is read
     * or decoded, unlike libvlc, which demuxes and decodes the content.
     */
    private static boolean open(String location) {
        if (!location.contains("://")) {
            return new File(location).isFile();
        }
        try {
            URLConnection c = new URL(location).openConnection();
            c.setConnectTimeout(3000);
            c.setReadTimeout(3000);
            c.getInputStream().close();
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    private void send(int type, float buffering) {
        Event event = new Event(type, buffering);
        mHandler.post(() -> {
            if (mListener != null) {
                mListener.onEvent(event);
            }
        });
    }

    public boolean isPlaying() {
        return mPlaying;
    }

    public void pause() {
        mTime = getTime();
        mPlaying = false;
    }

    public void stop() {
        pause();
        mSession++;
        mOpening = mOpened = false;
        mTime = 0;
    }

    public void release() {
        stop();
        mListener = null;
    }

    public long getTime() {
        return mPlaying ? mTime + SystemClock.uptimeMillis() - mStart : mTime;
    }

    public void setTime(long time) {
        mTime = Math.max(0, time);
        mStart = SystemClock.uptimeMillis();
    }

    /**
     * -1: without a decoder the length stays unknown.
     */
    public long getLength() {
        return -1;
    }
}
