/*
 * Receives WeChat's pay result intent, passes it to the SDK for parsing, and hands the response
 * code to LangTuoWXPay; it finishes at once.
 */
package com.priredex.ltinternethospital.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.priredex.ltinternethospital.pay.LangTuoWXPay;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;

//微信支付结果回调页
public class WXPayEntryActivity extends Activity implements IWXAPIEventHandler {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        handle(getIntent());
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Keeps getIntent current when the instance is reused.
        setIntent(intent);
        handle(intent);
    }

    private void handle(Intent intent) {
        if (LangTuoWXPay.getInstance() != null) {
            // handleIntent calls back into onResp on this object with the parsed response.
            LangTuoWXPay.getInstance().getWXApi().handleIntent(intent, this);
        }
        // finish runs whether or not the intent was handled.
        finish();
    }

    @Override
    public void onReq(BaseReq req) {
    }

    @Override
    public void onResp(BaseResp resp) {
        LangTuoWXPay.getInstance().onResp(resp.errCode);
    }
}
