// Stand-in for Umeng push's UTrack (the SDK needs Umeng's common SDK and native libraries): only its callback type.
package com.umeng.message;

public class UTrack {
    public interface ICallBack {
        void onMessage(boolean isSuccess, String message);
    }
}
