package com.priredex.ltinternethospital.push;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.os.PowerManager;
import android.provider.Settings;
import android.support.v7.app.AlertDialog;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.JsResult;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ListView;
import android.widget.ProgressBar;

import com.priredex.ltinternethospital.AppStart;
import com.priredex.ltinternethospital.PageShadow;
import com.priredex.ltinternethospital.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.concurrent.atomic.AtomicBoolean;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = PageShadow.class)
public class LangTuoPushWebActivityTest {
    static final String HOME = "https://app.hospital.example:9532/doctor/#/";
    private final Application app = RuntimeEnvironment.getApplication();
    private LangTuoPushWebActivity activity;
    private WebView webView;
    private PageShadow page;

    private void launch(String extras) throws Exception {
        activity = (LangTuoPushWebActivity) AppStart.launch(extras);
        webView = activity.findViewById(R.id.webview);
        page = Shadow.extract(webView);
    }

    private void denyAnswer(int requestCode) {
        activity.onRequestPermissionsResult(requestCode, shadowOf(activity).getLastRequestedPermission().requestedPermissions,
                new int[]{PackageManager.PERMISSION_DENIED});
    }

    @Test
    public void startOpensTheDoctorAppWithTheBridge() throws Exception {
        launch(null);
        assertEquals(HOME, shadowOf(webView).getLastLoadedUrl());
        assertEquals("langtuo_native_Android", webView.getSettings().getUserAgentString());
        assertSame(activity, shadowOf(webView).getJavascriptInterface("android"));

        launch("{\"url\":\"a/b\"}");
        assertEquals(HOME + "a/b", shadowOf(webView).getLastLoadedUrl());
    }

    @Test
    public void signInIsKeptAcrossPages() throws Exception {
        launch(null);
        WebViewClient client = shadowOf(webView).getWebViewClient();
        client.onPageFinished(webView, HOME);
        page.answer("getItem('token')", "\"tok\"");
        page.answer("getItem('ming')", "\"doctor\"");
        page.answer("getItem('mima')", "null");
        assertEquals("{\"ming\":\"doctor\",\"token\":\"tok\"}", activity.LangTuoReturnToken("{}"));
        page.answer("getItem('mima')", "\"pw\"");

        page.scripts.clear();
        client.onPageStarted(webView, HOME + "next", null);
        assertTrue(page.scripts.contains("window.localStorage.setItem(\"token\",\"tok\");"));
        assertTrue(page.scripts.contains("window.localStorage.setItem(\"ming\",\"doctor\");"));
        assertTrue(page.scripts.contains("window.localStorage.setItem(\"mima\",\"pw\");"));
        assertEquals("{\"ming\":\"doctor\",\"mima\":\"pw\",\"token\":\"tok\"}", activity.LangTuoReturnToken("{}"));
    }

    @Test
    public void pageMessagesShowAsToastsAndDialogs() throws Exception {
        launch(null);
        activity.jsCallAndroid("保存成功");
        assertEquals("保存成功", ShadowToast.getTextOfLatestToast());

        WebChromeClient chrome = shadowOf(webView).getWebChromeClient();
        AtomicBoolean answered = new AtomicBoolean();
        JsResult alert = new JsResult(r -> answered.set(true));
        assertTrue(chrome.onJsAlert(webView, HOME, "请先登录", alert));
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(answered.get() && alert.getResult());

        JsResult confirm = new JsResult(r -> { });
        assertTrue(chrome.onJsConfirm(webView, HOME, "确定删除吗", confirm));
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(confirm.getResult());
    }

    @Test
    public void locationIsSentToThePage() throws Exception {
        launch(null);
        LocationManager locationManager = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(locationManager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        activity.jsCallNativeLTLocation("{}");
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(30.5);
        fix.setLongitude(114.25);
        fix.setTime(System.currentTimeMillis());
        shadowOf(locationManager).simulateLocation(fix);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("appLocation('{\"lat\":\"30.5\",\"lng\":\"114.25\"}')", page.lastScript());

        // permission denied: the page gets an empty location
        shadowOf(app).denyPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        activity.jsCallNativeLTLocation("{}");
        assertEquals(190730, shadowOf(activity).getLastRequestedPermission().requestCode);
        denyAnswer(190730);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("appLocation('')", page.lastScript());

        // GPS off: the dialog offers the settings, or cancels with an empty location
        shadowOf(locationManager).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        activity.jsCallNativeLTLocation("{}");
        ListView items = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        assertEquals("去设置", items.getAdapter().getItem(0));
        shadowOf(items).performItemClick(0);
        assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, shadowOf(activity).getNextStartedActivityForResult().intent.getAction());
        page.scripts.clear();
        activity.jsCallNativeLTLocation("{}");
        shadowOf(((AlertDialog) ShadowDialog.getLatestDialog()).getListView()).performItemClick(1);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("appLocation('')", page.lastScript());
    }

    @Test
    public void closedActivityStopsItsTimersAndLocationUpdates() {
        ActivityController<LangTuoPushWebActivity> controller = Robolectric.buildActivity(LangTuoPushWebActivity.class).setup();
        LocationManager locationManager = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(locationManager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        controller.get().jsCallNativeLTLocation("{}");
        controller.pause().stop().destroy();
        assertTrue(shadowOf(locationManager).getLocationUpdateListeners().isEmpty());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertEquals(Duration.ZERO, shadowOf(Looper.getMainLooper()).getNextScheduledTaskTime());
    }

    @Test
    public void phoneCallsTheNumber() throws Exception {
        launch(null);
        shadowOf(app).grantPermissions(Manifest.permission.CALL_PHONE);
        activity.jsCallNativeLTTelphone("10086");
        Intent call = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:10086", call.getDataString());

        activity.jsCallNativeLTTelphone("");
        assertEquals("电话号码为空", ShadowToast.getTextOfLatestToast());

        shadowOf(app).denyPermissions(Manifest.permission.CALL_PHONE);
        activity.jsCallNativeLTTelphone("10086");
        denyAnswer(21001);
        assertEquals("用户没有允许需要的权限，使用可能会受到限制！", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void backKeyReturnsToTheLastDifferentPageElseLeaves() throws Exception {
        launch(null);
        for (String url : new String[]{HOME, HOME + "list", HOME + "detail", HOME + "detail"}) {
            shadowOf(webView).pushEntryToHistory(url);
        }
        activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertEquals(HOME + "list", webView.getUrl());
        assertFalse(activity.isFinishing());

        launch(null);
        activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void linksStayInTheAppOrGoToTheSystem() throws Exception {
        launch(null);
        WebViewClient client = shadowOf(webView).getWebViewClient();
        assertTrue(client.shouldOverrideUrlLoading(webView, HOME + "order"));
        assertEquals(HOME + "order", shadowOf(webView).getLastLoadedUrl());
        assertTrue(client.shouldOverrideUrlLoading(webView, "https://www.example.org/help"));
        Intent view = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("https://www.example.org/help", view.getDataString());

        AtomicBoolean cancelled = new AtomicBoolean();
        client.onReceivedSslError(webView, new SslErrorHandler() {
            @Override
            public void cancel() {
                cancelled.set(true);
            }
        }, null);
        assertTrue(cancelled.get());

        ProgressBar progressBar = activity.findViewById(R.id.progressbar);
        client.onPageStarted(webView, HOME, null);
        shadowOf(webView).getWebChromeClient().onProgressChanged(webView, 60);
        assertEquals(View.VISIBLE, progressBar.getVisibility());
        assertEquals(60, progressBar.getProgress());
        client.onPageFinished(webView, HOME);
        assertEquals(View.GONE, progressBar.getVisibility());
    }

    @Test
    public void networkChangeIsToasted() throws Exception {
        launch(null);
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        app.sendBroadcast(new Intent("android.net.conn.CONNECTIVITY_CHANGE"));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("正在使用wifi上网", ShadowToast.getTextOfLatestToast());

        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_MOBILE, 0, true, NetworkInfo.State.CONNECTED));
        app.sendBroadcast(new Intent("android.net.conn.CONNECTIVITY_CHANGE"));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("正在使用2G/3G/4G网络", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void batteryOptimizationsFollowThePowerManager() throws Exception {
        launch(null);
        PowerManager pm = (PowerManager) app.getSystemService(Context.POWER_SERVICE);
        shadowOf(pm).setIgnoringBatteryOptimizations(app.getPackageName(), true);
        assertTrue(activity.isIgnoringBatteryOptimizations());
        shadowOf(pm).setIgnoringBatteryOptimizations(app.getPackageName(), false);
        assertFalse(activity.isIgnoringBatteryOptimizations());

        activity.requestIgnoreBatteryOptimizations();
        Intent request = shadowOf(activity).getNextStartedActivity();
        assertEquals(Settings.ACTION_REQUEST_IGNORE_BATTERY_OPTIMIZATIONS, request.getAction());
        assertEquals("package:" + app.getPackageName(), request.getDataString());
    }
}
