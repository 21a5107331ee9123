/*
 * Starts a video call from intent extras with local camera and microphone on, and mirrors the
 * remote user's video into remoteVideoView. Every way out goes through finishWithStatus, which
 * returns RESULT_OK with the status string. Most exits are driven by the SDK listener's callbacks
 * rather than by the buttons directly.
 */
package com.priredex.ltinternethospital.video;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.priredex.ltinternethospital.R;
import com.tencent.rtmp.ui.TXCloudVideoView;
import com.tencent.trtc.TRTCCloud;
import com.tencent.trtc.TRTCCloudDef;
import com.tencent.trtc.TRTCCloudListener;

//视频问诊页：进入房间，显示本地与对方画面；退出时以videoexitstatus告知结果(1挂断,2点击X,3出错)
public class TRTCMainActivity extends Activity {
    private TRTCCloud trtcCloud;
    private TXCloudVideoView remoteVideoView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_trtc_main);
        remoteVideoView = findViewById(R.id.remote_video);
        Intent intent = getIntent();
        TRTCCloudDef.TRTCParams params = new TRTCCloudDef.TRTCParams();
        // The ids arrive as strings; toInt turns non-numeric or missing values into 0.
        params.sdkAppId = toInt(intent.getStringExtra("sdkAppId"));
        params.userId = intent.getStringExtra("userId");
        params.userSig = intent.getStringExtra("userSig");
        params.roomId = toInt(intent.getStringExtra("roomId"));
        params.streamId = intent.getStringExtra("mixStreamId");

        trtcCloud = TRTCCloud.sharedInstance(getApplicationContext());
        trtcCloud.setListener(trtcListener);
        trtcCloud.startLocalPreview(true, findViewById(R.id.local_video));
        trtcCloud.startLocalAudio(TRTCCloudDef.TRTC_AUDIO_QUALITY_SPEECH);
        trtcCloud.enterRoom(params, TRTCCloudDef.TRTC_APP_SCENE_VIDEOCALL);

        findViewById(R.id.hang_up).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Does not finish directly; status "1" is set when the SDK then calls onExitRoom.
                trtcCloud.exitRoom();
            }
        });
        findViewById(R.id.close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finishWithStatus("2");
            }
        });
    }

    private final TRTCCloudListener trtcListener = new TRTCCloudListener() {
        @Override
        public void onEnterRoom(long result) {
            // Only a negative result ends the page here; a non-negative one leaves the call
            // running.
            if (result < 0) {
                finishWithStatus("3");
            }
        }

        @Override
        public void onExitRoom(int reason) {
            finishWithStatus("1");
        }

        @Override
        public void onError(int errCode, String errMsg, Bundle extraInfo) {
            finishWithStatus("3");
        }

        @Override
        public void onUserVideoAvailable(String userId, boolean available) {
            // A remote user's big stream is shown in the single remote view when it becomes
            // available and stopped when it goes away.
            if (available) {
                trtcCloud.startRemoteView(userId, TRTCCloudDef.TRTC_VIDEO_STREAM_TYPE_BIG, remoteVideoView);
            } else {
                trtcCloud.stopRemoteView(userId, TRTCCloudDef.TRTC_VIDEO_STREAM_TYPE_BIG);
            }
        }
    };

    @Override
    public void onBackPressed() {
        finishWithStatus("2");
    }

    private void finishWithStatus(String status) {
        // Always RESULT_OK; callers tell outcomes apart by the extra only.
        setResult(RESULT_OK, new Intent().putExtra("videoexitstatus", status));
        finish();
    }

    @Override
    protected void onDestroy() {
        // The listener is removed first so exitRoom below cannot call onExitRoom and
        // finishWithStatus during destruction.
        trtcCloud.setListener(null);
        trtcCloud.stopLocalPreview();
        trtcCloud.exitRoom();
        // Releases the shared SDK instance obtained in onCreate.
        TRTCCloud.destroySharedInstance();
        super.onDestroy();
    }

    private static int toInt(String value) {
        try {
            // Integer.parseInt throws NumberFormatException for null as well, so a missing extra
            // also gives 0.
            return Integer.parseInt(value);
        } catch (NumberFormatException e) {
            return 0;
        }
    }
}
