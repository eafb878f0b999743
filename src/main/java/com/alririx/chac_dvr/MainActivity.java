package com.alririx.chac_dvr;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.alririx.chac_dvr.common.utils.PreferenceUtil;
import com.alririx.chac_dvr.module.load_files_edit.LoadEditPhotoList;
import com.mx.obnolin.live.api.live.IMxMediaPlayer;
import com.mx.obnolin.live.api.view.MxLiveVideoView;

import org.videolan.libvlc.VLCApplication;

/**
 * Launcher: the camera's live view above the list of local photos. The live view plays while the
 * activity is in front, and each retry it asks for starts it again.
 */
public class MainActivity extends AppCompatActivity {

    private MxLiveVideoView liveView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        liveView = findViewById(R.id.live_view);
        liveView.setDataSource(PreferenceUtil.getString("live_url",
                "rtsp://" + VLCApplication.getCameraHost() + "/xxxx.mov"));
        liveView.setTimeoutListener(new IMxMediaPlayer.OnTimeoutListener() {
            @Override
            public void onTimeout() {
                liveView.start();
            }
        });
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.photo_container, new LoadEditPhotoList()).commit();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        liveView.start();
    }

    @Override
    protected void onPause() {
        super.onPause();
        liveView.stop();
    }
}
