// Stand-in for libvlc (org.videolan.libvlc), served only as an AAR whose native engine can't load here.
package org.videolan.libvlc;

import android.net.Uri;

/**
 * A media to play: a local path or a URL.
 */
public class Media {

    final String location;

    public Media(LibVLC libVLC, String path) {
        location = path;
    }

    public Media(LibVLC libVLC, Uri uri) {
        location = uri.toString();
    }

    public void release() {
    }
}
