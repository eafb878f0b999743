package org.videolan.libvlc;

import android.app.Application;

import com.alririx.chac_dvr.common.utils.PreferenceUtil;

/**
 * The app's Application: binds the settings at start and answers which camera is connected.
 */
public class VLCApplication extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        PreferenceUtil.init(this);
    }

    /**
     * The camera kind setting: 1 or 2, each with its own folders on the camera.
     */
    public static int getWifiSsid() {
        return Integer.parseInt(PreferenceUtil.getString("camera_kind", "1"));
    }

    /**
     * The camera's address on its Wi-Fi, as host or host:port.
     */
    public static String getCameraHost() {
        return PreferenceUtil.getString("camera_host", "192.168.1.254");
    }
}
