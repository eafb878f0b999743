package com.alririx.chac_dvr.module.load_files.ui;

import android.content.Context;
import android.net.Uri;
import android.view.SurfaceView;

import org.videolan.libvlc.IVLCVout;
import org.videolan.libvlc.LibVLC;
import org.videolan.libvlc.Media;
import org.videolan.libvlc.MediaPlayer;

/**
 * A libvlc player drawing into a SurfaceView, made by its Builder. Events go to the builder's
 * VlcListener, also when it is set after create().
 */
public class VlcVideoLibrary {

    private final Builder mBuilder;
    private final LibVLC mLibVlc;
    private final MediaPlayer mPlayer;

    private VlcVideoLibrary(Builder b) {
        mBuilder = b;
        mLibVlc = new LibVLC(b.context);
        mPlayer = new MediaPlayer(mLibVlc);
        mPlayer.setEventListener(event -> {
            if (b.listener != null) {
                b.listener.OnVlcOccur(event);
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
        setMedia(url.contains("://") ? new Media(mLibVlc, Uri.parse(url)) : new Media(mLibVlc, url));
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
        vout.setVideoView(mBuilder.surfaceView);
        vout.setWindowSize(mBuilder.width, mBuilder.height);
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

    public static class Builder {
        private final Context context;
        private SurfaceView surfaceView;
        private int width, height;
        private VlcListener listener;

        /**
         * @param hwDecoding hardware decoding; not used, libvlc picks its decoder itself
         */
        public Builder(Context context, boolean hwDecoding) {
            this.context = context;
        }

        public void setSurfaceView(SurfaceView surfaceView) {
            this.surfaceView = surfaceView;
        }

        public void setWidth(int width) {
            this.width = width;
        }

        public void setHeight(int height) {
            this.height = height;
        }

        public void setVlcListener(VlcListener listener) {
            this.listener = listener;
        }

        public VlcVideoLibrary create() {
            return new VlcVideoLibrary(this);
        }
    }
}
