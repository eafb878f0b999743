package com.alririx.chac_dvr.module.load_files.ui;

import org.videolan.libvlc.MediaPlayer;

/**
 * Receives the player's events, on the main thread.
 */
public interface VlcListener {

    void OnVlcOccur(MediaPlayer.Event event);
}
