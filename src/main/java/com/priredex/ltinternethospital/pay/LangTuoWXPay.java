/*
 * Sends a WeChat pay request built from a server JSON and reports the outcome to one callback per
 * payment. init must run first to create the singleton and register the app id; doPay stores the
 * callback, checks the WeChat install and the seven required fields, then calls sendReq. The later
 * result comes back through onResp, which WXPayEntryActivity calls with the response's errCode.
 */
package com.priredex.ltinternethospital.pay;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.tencent.mm.opensdk.constants.Build;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import org.json.JSONObject;

public class LangTuoWXPay {
    public static final int NO_OR_LOW_WX = 1;     //未安装微信或微信版本过低
    public static final int ERROR_PAY_PARAM = 2;  //参数错误
    public static final int ERROR_PAY = 3;        //支付失败

    private static LangTuoWXPay instance;
    private final IWXAPI wxApi;
    private final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Holds the callback of the payment in progress; onResp clears it so each payment is reported
     * once.
     */
    private LangTuoWXPayResultCallBack callback;

    public interface LangTuoWXPayResultCallBack {
        void onSuccess();

        void onError(int error);

        void onCancel();
    }

    private LangTuoWXPay(Context context, String appId) {
        wxApi = WXAPIFactory.createWXAPI(context, appId);
        wxApi.registerApp(appId);
    }

    public static void init(Context context, String appId) {
        instance = new LangTuoWXPay(context, appId);
    }

    public static LangTuoWXPay getInstance() {
        return instance;
    }

    public IWXAPI getWXApi() {
        return wxApi;
    }

    public void doPay(JSONObject payParam, LangTuoWXPayResultCallBack callback) {
        // Stored before any check so that early failures reported through onResp still reach this
        // caller.
        this.callback = callback;
        if (!wxApi.isWXAppInstalled() || wxApi.getWXAppSupportAPI() < Build.PAY_SUPPORTED_SDK_INT) {
            onResp(NO_OR_LOW_WX);
            return;
        }
        if (payParam == null) {
            onResp(ERROR_PAY_PARAM);
            return;
        }
        PayReq req = new PayReq();
        // optString returns an empty string for absent keys, so missing fields are caught by the
        // emptiness check below.
        req.appId = payParam.optString("appid");
        req.partnerId = payParam.optString("partnerid");
        req.prepayId = payParam.optString("prepayid");
        req.packageValue = payParam.optString("package");
        req.nonceStr = payParam.optString("noncestr");
        req.timeStamp = payParam.optString("timestamp");
        req.sign = payParam.optString("sign");
        if (TextUtils.isEmpty(req.appId) || TextUtils.isEmpty(req.partnerId) || TextUtils.isEmpty(req.prepayId)
                || TextUtils.isEmpty(req.packageValue) || TextUtils.isEmpty(req.nonceStr)
                || TextUtils.isEmpty(req.timeStamp) || TextUtils.isEmpty(req.sign)) {
            onResp(ERROR_PAY_PARAM);
            return;
        }
        wxApi.sendReq(req);
    }

    //微信支付结果：0成功，-2取消，其他为失败；正数为本类的错误码
    public void onResp(final int code) {
        // Read and cleared before posting, so a second response for the same payment finds null
        // and is ignored.
        final LangTuoWXPayResultCallBack resultCallBack = callback;
        callback = null;
        if (resultCallBack == null) {
            return;
        }
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (code == 0) {
                    resultCallBack.onSuccess();
                } else if (code == -2) {
                    resultCallBack.onCancel();
                } else {
                    // Own codes pass through, so NO_OR_LOW_WX arrives as 1; an SDK failure such as
                    // -1 becomes ERROR_PAY.
                    resultCallBack.onError(code > 0 ? code : ERROR_PAY);
                }
            }
        });
    }
}
