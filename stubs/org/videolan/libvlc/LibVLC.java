// Stand-in for libvlc (org.videolan.libvlc), served only as an AAR whose native engine can't load here.
package org.videolan.libvlc;

import android.content.Context;

import java.util.List;

/**
 * The engine instance; the options are ignored here.
 */
public class LibVLC {

    public LibVLC(Context context, List<String> options) {
    }

    public void release() {
    }
}
