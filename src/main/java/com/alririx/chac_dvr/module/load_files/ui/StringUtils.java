package com.alririx.chac_dvr.module.load_files.ui;

import java.util.Locale;

/**
 * Text helpers for the player.
 */
public class StringUtils {

    /**
     * A time in milliseconds as "mm:ss", or "HH:mm:ss" from one hour on.
     */
    public static String generateTime(double ms) {
        long s = (long) ms / 1000, h = s / 3600;
        return h > 0 ? String.format(Locale.US, "%02d:%02d:%02d", h, s / 60 % 60, s % 60)
                : String.format(Locale.US, "%02d:%02d", s / 60, s % 60);
    }
}
