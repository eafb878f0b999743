// Stand-in for libvlc (org.videolan.libvlc), served only as an AAR whose native engine can't load here.
package org.videolan.libvlc;

import android.content.Context;

/**
 * The engine instance.
 */
public class LibVLC {

    public LibVLC(Context context) {
    }

    public void release() {
    }
}
