// Stand-in for Tencent TRTC's TRTCCloud (a device, renderer and media server that runs only on Android's
// native libraries): entering a room answers onEnterRoom, or onError when sdkAppId, userSig or roomId is
// missing; leaving answers onExitRoom. Events arrive on the main thread, as the SDK delivers them.
// Camera, microphone and remote video are not played.
package com.tencent.trtc;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.text.TextUtils;

import com.tencent.rtmp.ui.TXCloudVideoView;

public class TRTCCloud {
    public static final int ERR_ENTER_ROOM_PARAM_NULL = -3316;
    private static TRTCCloud instance;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private TRTCCloudListener listener;

    public static synchronized TRTCCloud sharedInstance(Context context) {
        if (instance == null) {
            instance = new TRTCCloud();
        }
        return instance;
    }

    public static synchronized void destroySharedInstance() {
        instance = null;
    }

    public void setListener(TRTCCloudListener listener) {
        this.listener = listener;
    }

    public void enterRoom(final TRTCCloudDef.TRTCParams params, int scene) {
        final long start = SystemClock.elapsedRealtime();
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (listener == null) {
                    return;
                }
                // A failed entry never reaches onEnterRoom in this stub, unlike TRTC, whose
                // onEnterRoom reports failure as a negative result.
                if (params.sdkAppId == 0 || TextUtils.isEmpty(params.userSig) || params.roomId == 0) {
                    listener.onError(ERR_ENTER_ROOM_PARAM_NULL, "sdkAppId, userSig or roomId is missing", null);
                } else {
                    listener.onEnterRoom(Math.max(1, SystemClock.elapsedRealtime() - start));
                }
            }
        });
    }

    public void exitRoom() {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onExitRoom(0);
                }
            }
        });
    }

    public void startLocalPreview(boolean frontCamera, TXCloudVideoView view) {
    }

    public void stopLocalPreview() {
    }

    public void startLocalAudio(int quality) {
    }

    public void startRemoteView(String userId, int streamType, TXCloudVideoView view) {
    }

    public void stopRemoteView(String userId, int streamType) {
    }
}
