// Stand-in for libvlc (org.videolan.libvlc), served only as an AAR whose native engine can't load here.
package org.videolan.libvlc;

import android.view.SurfaceView;

/**
 * The video output; keeps the window size it is given (an interface in libvlc).
 */
public class IVLCVout {

    public int windowWidth, windowHeight;

    public void setVideoView(SurfaceView view) {
    }

    public void setWindowSize(int width, int height) {
        windowWidth = width;
        windowHeight = height;
    }

    public void attachViews() {
    }

    public void detachViews() {
    }
}
