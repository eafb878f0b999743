package com.alririx.chac_dvr.module.load_files.ui;

import android.content.Context;
import android.net.Uri;
import android.view.SurfaceView;

import org.videolan.libvlc.IVLCVout;
import org.videolan.libvlc.LibVLC;
import org.videolan.libvlc.Media;
import org.videolan.libvlc.MediaPlayer;

import java.util.ArrayList;

/**
 * A libvlc player drawing into a SurfaceView, made by its Builder. Events go to the VlcListener.
 */
public class VlcVideoLibrary {

    private final LibVLC mLibVlc;
    private final MediaPlayer mPlayer;
    private final SurfaceView mSurfaceView;
    private final int mWidth, mHeight;
    private VlcListener mListener;

    private VlcVideoLibrary(Builder b) {
        ArrayList<String> options = new ArrayList<>();
        options.add(b.hwDecoding ? "--avcodec-hw=any" : "--avcodec-hw=none");
        mLibVlc = new LibVLC(b.context, options);
        mPlayer = new MediaPlayer(mLibVlc);
        mSurfaceView = b.surfaceView;
        mWidth = b.width;
        mHeight = b.height;
        mListener = b.listener;
        mPlayer.setEventListener(event -> {
            if (mListener != null) {
                mListener.OnVlcOccur(event);
            }
        });
    }

    /**
     * Plays a local file.
     */
    public void setPlayFile(String path) {
        setMedia(new Media(mLibVlc, path));
    }

    /**
     * Plays a URL; a string without a scheme is taken as a local path.
     */
    public void setPlayUrl(String url) {
        setMedia(url != null && url.contains("://") ? new Media(mLibVlc, Uri.parse(url))
                : new Media(mLibVlc, url == null ? "" : url));
    }

    private void setMedia(Media media) {
        mPlayer.setMedia(media);
        media.release();
    }

    /**
     * Attaches the surface at the builder's size.
     */
    public void setVlcVout() {
        IVLCVout vout = mPlayer.getVLCVout();
        vout.setVideoView(mSurfaceView);
        vout.setWindowSize(mWidth, mHeight);
        vout.attachViews();
    }

    public void startPlay() {
        mPlayer.play();
    }

    public MediaPlayer getPlayer() {
        return mPlayer;
    }

    public boolean isPlaying() {
        return mPlayer.isPlaying();
    }

    public void pause() {
        mPlayer.pause();
    }

    public void stop() {
        mPlayer.stop();
    }

    public void release() {
        mPlayer.getVLCVout().detachViews();
        mPlayer.release();
        mLibVlc.release();
    }

    /**
     * Collects the settings; the listener may also be set after create().
     */
    public static class Builder {
        private final Context context;
        private final boolean hwDecoding;
        private SurfaceView surfaceView;
        private int width, height;
        private VlcListener listener;
        private VlcVideoLibrary library;

        /**
         * @param hwDecoding whether libvlc may decode in hardware
         */
        public Builder(Context context, boolean hwDecoding) {
            this.context = context;
            this.hwDecoding = hwDecoding;
        }

        public Builder setSurfaceView(SurfaceView surfaceView) {
            this.surfaceView = surfaceView;
            return this;
        }

        public Builder setWidth(int width) {
            this.width = width;
            return this;
        }

        public Builder setHeight(int height) {
            this.height = height;
            return this;
        }

        public Builder setVlcListener(VlcListener listener) {
            this.listener = listener;
            if (library != null) {
                library.mListener = listener;
            }
            return this;
        }

        public VlcVideoLibrary create() {
            library = new VlcVideoLibrary(this);
            return library;
        }
    }
}
