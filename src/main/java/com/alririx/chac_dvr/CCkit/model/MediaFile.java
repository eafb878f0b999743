package com.alririx.chac_dvr.CCkit.model;

import android.graphics.Bitmap;

/**
 * A file on the camera: its URL (path), names, size in MB, list position and thumbnail.
 */
public class MediaFile {

    public String path;
    public String name;
    public String fullName;
    public float size;
    public int position;
    public Bitmap bitmap;
}
