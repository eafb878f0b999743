package com.alririx.chac_dvr.CCkit.cckit;

import com.alririx.chac_dvr.common.utils.BitmapUtils;

/**
 * The local folders that downloads go to.
 */
public class CCKitUnit {

    public static final String PHOTO_DIR = BitmapUtils.getSDPath() + "/DVRphoto";
    public static final String VIDEO_DIR = BitmapUtils.getSDPath() + "/DVRvideo";
}
