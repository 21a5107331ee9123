/*
 * Drives the page's pay entry, jsCallNativeLangTuoPay, with order JSON and checks three outcomes:
 * the sign response kept in signReturnValue, the payEnd script the page finally runs, and the
 * toast shown for each refusal. Scripts are read from PageShadow.
 */
package com.priredex.ltinternethospital.pay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.os.Looper;

import com.priredex.ltinternethospital.PageShadow;
import com.priredex.ltinternethospital.R;
import com.priredex.ltinternethospital.push.LangTuoPushWebActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowToast;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;

/** Payment through the hospital backend stand-in, which the test command starts. Neither Alipay nor WeChat is installed. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = PageShadow.class)
public class PaymentTest {
    /**
     * The payEnd script expected at the end of both pay types' tests.
     */
    static final String UNPAID =
            "payEnd('{\"orderNo\":\"NO20261212001\",\"orderSource\":\"3\",\"payResult\":\"1\",\"extends\":\"\"}')";
    private LangTuoPushWebActivity activity;
    private PageShadow page;

    /**
     * launch(null) leaves wxappid null, and the WeChat test expects the missing-appid toast then.
     */
    private void launch(String wxAppId) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), LangTuoPushWebActivity.class);
        intent.putExtra("wxappid", wxAppId);
        activity = Robolectric.buildActivity(LangTuoPushWebActivity.class, intent).setup().get();
        page = Shadow.extract(activity.findViewById(R.id.webview));
    }

    @Before
    public void grant() {
        // Granted so permission prompts do not interrupt the pay flow; the last test denies phone
        // state again.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.READ_PHONE_STATE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    /**
     * payType "01" leads to an Alipay sign and "02" to WeChat, as the tests below assert; an empty
     * pbmToken is refused by the backend.
     */
    private static String order(String payType, String pbmToken) {
        return "{\"payType\":\"" + payType + "\",\"orderNo\":\"NO20261212001\",\"totalPrice\":\"0.01\",\"orderSource\":\"3\","
                + "\"type\":\"1\",\"spbillCreateIp\":\"127.0.0.1\",\"pbmToken\":\"" + pbmToken + "\"}";
    }

    /** Idles the main looper until the page gets payEnd, as the pay result may come from another thread. */
    private String awaitPayEnd() {
        // A 60-second budget, polling every 100 ms, so at most about 600 rounds.
        long deadline = System.nanoTime() + 60_000_000_000L;
        while (System.nanoTime() < deadline) {
            shadowOf(Looper.getMainLooper()).idle();
            String last = page.lastScript();
            if (last != null && last.startsWith("payEnd(")) {
                return last;
            }
            try {
                Thread.sleep(100);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        throw new AssertionError("no payEnd");
    }

    @Test
    public void alipayOrderEndsInPayEnd() throws Exception {
        launch(null);
        activity.jsCallNativeLangTuoPay(order("01", "tok"));
        // The sign response must be an Alipay app-pay order string.
        assertTrue(activity.signReturnValue, activity.signReturnValue.contains("alipay.trade.app.pay"));
        assertEquals(UNPAID, awaitPayEnd());

        // the next order's sign request fails: the earlier order's sign is not paid again
        SSLSocketFactory trusted = HttpsURLConnection.getDefaultSSLSocketFactory();
        // A TLS context with an empty trust manager list trusts no certificate, so HTTPS
        // connections made through the default factory fail their handshake.
        SSLContext unreachable = SSLContext.getInstance("TLS");
        unreachable.init(null, new TrustManager[0], null);
        HttpsURLConnection.setDefaultSSLSocketFactory(unreachable.getSocketFactory());
        try {
            activity.jsCallNativeLangTuoPay(order("01", "tok"));
        } finally {
            // Restored in finally so later tests reach the backend again.
            HttpsURLConnection.setDefaultSSLSocketFactory(trusted);
        }
        // The sign failure is reported by toast.
        assertEquals("支付加签失败", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void wechatPayNeedsItsAppIdAndWechat() {
        launch(null);
        activity.jsCallNativeLangTuoPay(order("02", "tok"));
        assertEquals("微信appid缺失,微信支付无法使用", ShadowToast.getTextOfLatestToast());
        // Still null: the page stopped before asking the backend to sign.
        assertNull(activity.signReturnValue);

        launch("wx8888888888888888");
        activity.jsCallNativeLangTuoPay(order("02", "tok"));
        // With an app id, the backend signs a WeChat order carrying that same appid.
        assertTrue(activity.signReturnValue, activity.signReturnValue.contains("\"appid\":\"wx8888888888888888\""));
        assertEquals(UNPAID, awaitPayEnd());
        // The WeChat check failed after the order was signed, yet the page still got payEnd.
        assertEquals("未安装微信或微信版本过低", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void badInputBackendErrorsAndDeniedPermissionsStopThePayment() {
        launch(null);
        // An empty string is not valid order JSON.
        activity.jsCallNativeLangTuoPay("");
        assertEquals("js入参异常", ShadowToast.getTextOfLatestToast());

        // no sign-in token: the backend refuses with a message
        activity.jsCallNativeLangTuoPay(order("01", ""));
        assertEquals("登录已失效，请重新登录", ShadowToast.getTextOfLatestToast());

        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.READ_PHONE_STATE);
        activity.jsCallNativeLangTuoPay(order("01", "tok"));
        // Request code 1002 is the phone state request the page made; -1 denies it.
        activity.onRequestPermissionsResult(1002, new String[]{Manifest.permission.READ_PHONE_STATE}, new int[]{-1});
        assertEquals(activity.getString(R.string.permission_rejected), ShadowToast.getTextOfLatestToast());
        shadowOf(Looper.getMainLooper()).idle();
        // After the denial no script reached the page, so no payment started.
        assertNull(page.lastScript());
    }
}
