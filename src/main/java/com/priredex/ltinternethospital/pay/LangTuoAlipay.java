/*
 * Runs one Alipay SDK payment for an already signed order string and maps the SDK's resultStatus
 * onto four callback methods. doPay blocks a background thread on PayTask.payV2, then posts the
 * result to the main looper, so every callback runs on the main thread.
 */
package com.priredex.ltinternethospital.pay;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.alipay.sdk.app.PayTask;

import java.util.Map;

public class LangTuoAlipay {
    public static final int ERROR_RESULT = 1;   //支付结果解析错误
    public static final int ERROR_PAY = 2;      //支付码支付失败
    public static final int ERROR_NETWORK = 3;  //网络连接错误

    private final Activity activity;
    private final String params;
    private final LangTuoAlipayResultCallBack callback;
    /**
     * Bound to the main looper so deliver runs on the UI thread whichever thread finished the
     * payment.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());

    public interface LangTuoAlipayResultCallBack {
        void onSuccess();

        void onDealing();

        void onError(int error);

        void onCancel();
    }

    public LangTuoAlipay(Activity activity, String params, LangTuoAlipayResultCallBack callback) {
        this.activity = activity;
        this.params = params;
        this.callback = callback;
    }

    //支付宝支付需在子线程中调用，结果回到主线程
    public void doPay() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                // The second argument asks the SDK to show its loading indicator.
                final Map<String, String> result = new PayTask(activity).payV2(params, true);
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        deliver(result);
                    }
                });
            }
        }).start();
    }

    private void deliver(Map<String, String> result) {
        String resultStatus = result == null ? null : result.get("resultStatus");
        // A null result map or a missing or empty status reports ERROR_RESULT.
        if (TextUtils.isEmpty(resultStatus)) {
            callback.onError(ERROR_RESULT);
            return;
        }
        switch (resultStatus) {
            case "9000":
                callback.onSuccess();
                break;
            case "8000":
            case "6004":
                callback.onDealing();
                break;
            case "6001":
                callback.onCancel();
                break;
            case "6002":
                callback.onError(ERROR_NETWORK);
                break;
            // Any unlisted status, for example "4000", reports ERROR_PAY.
            default:
                callback.onError(ERROR_PAY);
                break;
        }
    }
}
