/*
 * Hosts the hospital web app in a WebView and lets its scripts call native features through this
 * activity, which is registered as the JavaScript object "android". Each bridge method checks
 * runtime permissions where needed; onRequestPermissionsResult routes each grant back by request
 * code to resume the same action. Results go back to the page by evaluating global functions such
 * as uploadImg, appLocation, appStartVideo, appEndVideo and payEnd with a JSON string argument.
 * The stored values token, ming and mima are copied from localStorage into SharedPreferences when
 * a page finishes and written back when a page starts. Two self-reposting Handler tasks poll video
 * and location state, and onDestroy unregisters everything set up in onCreate before destroying
 * the WebView.
 */
package com.priredex.ltinternethospital.push;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.PowerManager;
import android.provider.MediaStore;
import android.provider.Settings;
import android.support.annotation.RequiresApi;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.JsResult;
import android.webkit.SslErrorHandler;
import android.webkit.ValueCallback;
import android.webkit.WebBackForwardList;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.google.gson.Gson;
import com.priredex.ltinternethospital.LangTuoApplication;
import com.priredex.ltinternethospital.LangTuoFileManager;
import com.priredex.ltinternethospital.LangTuoGetPathFromUri;
import com.priredex.ltinternethospital.R;
import com.priredex.ltinternethospital.entity.ImagePhoto;
import com.priredex.ltinternethospital.helper.AcodeImgLibHelper;
import com.priredex.ltinternethospital.helper.AcodeImgLibListener;
import com.priredex.ltinternethospital.helper.IAcoderImgLibHelper;
import com.priredex.ltinternethospital.pay.LangTuoAlipay;
import com.priredex.ltinternethospital.pay.LangTuoWXPay;
import com.priredex.ltinternethospital.utils.LangTuoUtils;
import com.priredex.ltinternethospital.video.TRTCMainActivity;
import com.umeng.message.PushAgent;
import com.umeng.message.UTrack;
import com.umeng.message.UmengNotifyClickActivity;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.ProtocolException;
import java.net.URL;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LangTuoPushWebActivity extends UmengNotifyClickActivity implements AcodeImgLibListener {
    static final String TAG = "LangTuoPushWebActivity";

    /**
     * Local-broadcast actions handled by MessageReceiver: the first loads the pushed route into
     * the WebView, the second posts a system notification.
     */
    public static final String MESSAGE_RECEIVED_ACTION = "com.priredex.ltinternethopital.MESSAGE_RECEIVED_ACTION";
    public static final String MESSAGE_RECEIVING_ACTION = "com.priredex.ltinternethopital.MESSAGE_RECEIVING_ACTION";
    public static final String KEY_TITLE = "title";
    public static final String KEY_MESSAGE = "message";
    public static final String KEY_EXTRAS = "extras";
    public static int langtuoSeq = 1;
    private MessageReceiver mMessageReceiver;
    private RecyclerView rv;
    private ProgressBar progressBar;
    private WebView webView;
    /**
     * Pending file-chooser callbacks stored by webChromeClient; clearUploadMessage and
     * ReOnCancelListener complete them with null and drop them, so the page gets an empty
     * selection instead of waiting.
     */
    private ValueCallback<Uri> mUploadMessage;
    private ValueCallback<Uri[]> mUploadCallbackAboveL;
    /**
     * Static application context set in onCreate so the static getOutputMediaFileUri can reach
     * storage; when it is still null, that method falls back to LangTuoApplication's context.
     */
    private static Context uriContext;
    private IAcoderImgLibHelper acodeImgLibHelper;
    /**
     * Taken from the "wxappid" intent extra, or empty when absent; it is sent as "appid" when
     * requesting a payment signature, and payType "02" requests stop early while it is empty.
     */
    private String callWXPayAppId;
    /**
     * Raw response body from getSignRequest. It is reset to null before each request, so a failed
     * request leaves null and openAliWeixinPay shows the signing-failure toast instead of paying.
     */
    public String signReturnValue;
    private String payJsonString;
    public String orderNo;
    public String orderSource;

    /**
     * The last video request JSON from the page, kept so openTXVedio can run again after the 31001
     * permission request is granted.
     */
    private String vedioJsonString;
    /**
     * Body of the video token GET; CallLangTuoVedio reads data.token and data.roomId from it and
     * treats null or empty as a failure.
     */
    public String vedioTokenReturnValue;

    /**
     * Set when TRTCMainActivity is launched and reported as startTime in appEndVideo when that
     * activity returns.
     */
    private long startvideoTimeMillis;
    private long endvideoTimeMillis;
    /**
     * True from the video launch until its result arrives; while true, the 4-second runnable calls
     * appStartVideo on the page.
     */
    private boolean isVideoTalking = false;
    private Integer videoExitType = 0;
    /**
     * Location session state shared by both listeners and the 1-second runnable: isStartedLocation
     * turns true once a fix exists, clearLocationTime counts ticks after that, and
     * sendLocationToJs is a one-shot request flag set by jsCallNativeLTLocation.
     */
    private Boolean isStartedLocation = false;
    private Integer clearLocationTime = 0;
    private Boolean sendLocationToJs = false;

    /**
     * Upload request saved by jsCallUploadImage so doNext can call callCameraOrAlbum with the same
     * type and count after the camera permission (request code 1) is granted.
     */
    public String currentType;
    public String currentNum;
    private Handler handler;
    private Runnable runnable;
    private Handler locationHandler;
    private  Runnable locationRunnable;
    /**
     * Set true in onResume and false in onPause; static, so it holds one value for the whole
     * process, not one per instance.
     */
    public static boolean isForeground = true;
    private NetworkChangeReceiver networkChangeReceiver;
    private IntentFilter intentFilter;
    /**
     * Output target of the camera intent: set by toCamera and read back in onActivityCallBack when
     * request code 1 returns.
     */
    private Uri fileUri;
    /**
     * Route taken from a push payload; when set, onCreate loads it instead of the base page.
     */
    private String pushUrl;

    public static final int SELECT_PIC_BY_TACK_PHOTO = 100;

    /**
     * Number held while the CALL_PHONE permission is requested with code 21001, so doNext can dial
     * it after a grant.
     */
    private String calltelphoneNumber;

    //定义定位管理器
    private LocationManager mLocationManager;
    //当前获取到的位置信息
    private Location mLocation;

    /**
     * TWO_MINUTES is isBetterLocation's freshness window. MINITIME and MINIDISTANCE are passed to
     * requestLocationUpdates as the minimum time and distance between updates, so after the first
     * fix further callbacks come at most every 30 minutes or 1000 meters.
     */
    private static final int TWO_MINUTES = 1000 * 60 * 2;
    private static final int MINIDISTANCE  = 1000;//最小距离改变1000米
    private static final int MINITIME  = 1000 * 60 * 30;//最小时间间隔30分钟


    /**
     * Reads a notification click payload from the "body" extra and stores only the route; it does
     * not load it. Example: {"body":{"custom":{"url":"orders"}}} makes pushUrl the base route
     * followed by orders. getJSONObject throws rather than returning null when a key is missing,
     * and the catch swallows that, leaving pushUrl unchanged.
     */
    @Override
    public void onMessage(Intent intent) {
        super.onMessage(intent);
        try {
            String message = intent.getStringExtra("body");
            Log.i(TAG,message);
            JSONObject responseJson = new JSONObject(message);
            JSONObject body = responseJson.getJSONObject("body");
            if (body != null && body.getJSONObject("custom") != null) {
                JSONObject custom = body.getJSONObject("custom");
                if (custom != null) {
                    pushUrl = "https://app.hospital.example:9532/doctor/#/" + custom.getString("url");
                }
            }
        }catch(Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Order matters here: the message receiver is registered first, push routes from the intent
     * are resolved before loading, and the JavaScript interface and both clients are attached
     * before loadUrl so the first page already sees the "android" object. The polling runnables
     * and location listeners are created last; the listeners exist before any bridge call can
     * reach startLocation.
     */
    @SuppressLint("JavascriptInterface")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_webview);
        registerMessageReceiver();
        Intent intent = getIntent();

        String wxAppId = intent.getStringExtra("wxappid");

        if (wxAppId != null && !wxAppId.equals("")) {
            callWXPayAppId = wxAppId;
        } else {
            callWXPayAppId = "";
        }

        // The "extras" string extra is JSON whose "url" field is appended to the base route; when
        // it is present, this replaces any route stored earlier, and a parse error is printed and
        // ignored.
        try {
            String extras = intent.getStringExtra("extras");
            if (extras != null && extras != "") {
                com.alibaba.fastjson.JSONObject hospitalInfo = JSON.parseObject(extras);
                String bodyData = hospitalInfo.getString("url");
                pushUrl = "https://app.hospital.example:9532/doctor/#/" + bodyData;
            }
        }catch(Exception e){
             e.printStackTrace();
        }

        this.getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
        uriContext = this.getApplicationContext();
        progressBar = findViewById(R.id.progressbar);
        webView = findViewById(R.id.webview);
        // Every @JavascriptInterface method in this class becomes callable from page scripts as
        // android.methodName(...); these calls run on a WebView background thread, not the UI
        // thread.
        webView.addJavascriptInterface(this, "android");
        //设置WebChromeClient类
        webView.setWebChromeClient(webChromeClient);
        //设置WebViewClient类
        webView.setWebViewClient(webViewClient);
        WebSettings webSetting = webView.getSettings();
        // Replaces the whole default user-agent string with a fixed value.
        webSetting.setUserAgentString("langtuo_native_Android");
        webSetting.setJavaScriptEnabled(true);

        webSetting.setDomStorageEnabled(true);
        webSetting.setBlockNetworkImage(false);
        webSetting.setJavaScriptCanOpenWindowsAutomatically(true);
        webSetting.setLoadsImagesAutomatically(true);
        // LOAD_NO_CACHE makes every load go to the network even though an app cache path is set
        // below.
        webSetting.setCacheMode(WebSettings.LOAD_NO_CACHE);
        webSetting.setSupportZoom(true);
        webSetting.setBuiltInZoomControls(true);
        webSetting.setDisplayZoomControls(false);
        webSetting.setAppCachePath(this.getApplicationContext().getCacheDir().getAbsolutePath());
        webSetting.setAllowFileAccess(true);
        webSetting.setAppCacheEnabled(true);
        // Loads the push route when one was resolved above; otherwise the base page.
        if (this.pushUrl != null && this.pushUrl != "") {
            webView.loadUrl(this.pushUrl);
        } else {
            String targetUrl = "https://app.hospital.example:9532/doctor/#/";
            webView.loadUrl(targetUrl);
        }
        // Registered here and unregistered in onDestroy; on each connectivity broadcast that has
        // an active network it shows a toast.
        intentFilter = new IntentFilter();
        intentFilter.addAction("android.net.conn.CONNECTIVITY_CHANGE");
        networkChangeReceiver = new NetworkChangeReceiver();
        registerReceiver(networkChangeReceiver, intentFilter);
        // Self-reposting loop every 4 seconds: while a video call is active it calls appStartVideo
        // on the page. It runs until onDestroy removes the callback.
        handler = new Handler();
        runnable = new Runnable() {
            @Override
            public void run() {
                // 每隔4秒输出一次消息
                if (isVideoTalking) {
                    nativeHaveEnterVideo("");
                }
                handler.postDelayed(this, 4000); // 4秒钟后再次运行
            }
        };
        handler.postDelayed(runnable, 4000);

        // Self-reposting 1-second loop that ends a location session. Trace from zero: ticks 1 to
        // 11 raise the counter to 11, and tick 12 sees 11 > 10, removes both listeners, resets to
        // 0, then still adds 1. Later sessions therefore start from 1 and stop one tick sooner.
        // Listener callbacks set isStartedLocation again but never reset the counter.
        locationHandler = new Handler();
        locationRunnable = new Runnable() {
            @Override
            public void run() {
                // 每隔1秒检查一次定位状态
                if (isStartedLocation) {
                    if (clearLocationTime > 10) {
                        //不再进行位置监听
                        isStartedLocation = false;
                        clearLocationTime = 0;
                        mLocationManager.removeUpdates(networkListener);
                        mLocationManager.removeUpdates(gpsLocationListener);
                    }
                    clearLocationTime = clearLocationTime + 1;
                }
                locationHandler.postDelayed(this, 1000); // 1秒钟后再次运行
            }
        };
        locationHandler.postDelayed(locationRunnable, 1000);

        // Obtained here; startLocation fetches it again if it is still null.
        mLocationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);

        // Network-provider listener. A fix that isBetterLocation accepts becomes mLocation and
        // removes the GPS listener, so only this provider keeps reporting. Any known fix, even an
        // older one, starts the session and answers a pending appLocation request once.
        networkListener = new LocationListener() {
            @Override
            public void onLocationChanged(Location location) {
                if (isBetterLocation(location, mLocation)) {
                    mLocationManager.removeUpdates(gpsLocationListener);

                    mLocation = location;
                }

                if (mLocation != null) {
                    //有最佳位置
                    isStartedLocation = true;
                    if (sendLocationToJs) {
                        sendLocationToJs = false;
                        LinkedHashMap locationMap = new LinkedHashMap<>();
                        locationMap.put("lat", Double.toString(mLocation.getLatitude()));
                        locationMap.put("lng", Double.toString(mLocation.getLongitude()));
                        Gson gson = new Gson();
                        String str = gson.toJson(locationMap);
                        // Example payload: appLocation('{"lat":"31.2","lng":"121.4"}'). The
                        // coordinates are strings in the JSON, and the JSON is wrapped in single
                        // quotes, so the page receives one string to parse.
                        final String finalLocationString = "appLocation('" + str + "')";
                        // evaluateJavascript must run on the UI thread, so the call is posted
                        // there.
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                webView.evaluateJavascript(
                                        finalLocationString, new ValueCallback<String>() {
                                            @Override
                                            public void onReceiveValue(String s) {

                                            }
                                        });
                            }
                        });
                    }
                }
            }

            @Override
            public void onStatusChanged(String provider, int status, Bundle extras) {
                Log.i(TAG, "onStatusChanged");
            }

            @Override
            public void onProviderEnabled(String provider) {
                Log.i(TAG, "onProviderEnabled");
            }

            @Override
            public void onProviderDisabled(String provider) {
                Log.i(TAG, "onProviderDisabled");
            }
        };
        // GPS-provider listener, the mirror image of networkListener: a winning GPS fix removes
        // the network listener instead.
        gpsLocationListener = new LocationListener() {
            @Override
            public void onLocationChanged(Location location) {
                if (isBetterLocation(location, mLocation)) {
                    mLocationManager.removeUpdates(networkListener);
                    mLocation = location;
                }

                if (mLocation != null) {
                    //有最佳位置
                    isStartedLocation = true;
                    if (sendLocationToJs) {
                        sendLocationToJs = false;
                        LinkedHashMap locationMap = new LinkedHashMap<>();
                        locationMap.put("lat", Double.toString(mLocation.getLatitude()));
                        locationMap.put("lng", Double.toString(mLocation.getLongitude()));
                        Gson gson = new Gson();
                        String str = gson.toJson(locationMap);
                        final String finalLocationString = "appLocation('" + str + "')";
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                webView.evaluateJavascript(
                                        finalLocationString, new ValueCallback<String>() {
                                            @Override
                                            public void onReceiveValue(String s) {

                                            }
                                        });
                            }
                        });
                    }
                }
            }

            @Override
            public void onProviderDisabled(String provider) {
                Log.i(TAG, "onProviderDisabled");
            }

            @Override
            public void onProviderEnabled(String provider) {
                Log.i(TAG, "onProviderEnabled");
            }

            @Override
            public void onStatusChanged(String provider, int status, Bundle extras) {
                Log.i(TAG, "onStatusChanged");
            }
        };
    }

    /**
     * Declared here but assigned in onCreate; the location runnable, startLocation and onDestroy
     * all use these same two instances, so removeUpdates matches what was registered.
     */
    private LocationListener networkListener;//创建位置监听器
    private LocationListener gpsLocationListener;// 创建位置监听器

    /**
     * 判断应用是否已加入电池优化白名单
     */
    public boolean isIgnoringBatteryOptimizations() {
        // Returns false when no PowerManager is available; otherwise the system's answer for this
        // package.
        boolean isIgnoring = false;
        PowerManager powerManager = (PowerManager) getSystemService(Context.POWER_SERVICE);
        if (powerManager != null) {
            isIgnoring = powerManager.isIgnoringBatteryOptimizations(getPackageName());
        }
        return isIgnoring;
    }

    /**
     * 请求将应用加入电池优化白名单，执行此操作时，会提醒用户并让用户确认
     */
    @RequiresApi(api = Build.VERSION_CODES.M)
    public void requestIgnoreBatteryOptimizations() {
        // Opens the system prompt for this package; any exception, for example when no activity
        // handles the action, is printed and ignored.
        try {
            Intent intent = new Intent(Settings.ACTION_REQUEST_IGNORE_BATTERY_OPTIMIZATIONS);
            intent.setData(Uri.parse("package:" + getPackageName()));
            startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * JSONObject.quote turns the key and value into JavaScript string literals, escaping quotes
     * and backslashes. Example: key token, value ab"c gives
     * window.localStorage.setItem("token","ab\"c");. A null value throws at toString, so callers
     * pass only non-empty strings; below API 19 the script is run as a javascript: URL instead.
     */
    public void writeData(String key,Object value){
        if (key == null || key == "") {
            return;
        }
        String valueString = value.toString();
        Log.e(TAG,"-=-=-=-=");
        // 键和值作为JS字符串字面量传入
        String quotedKey = JSONObject.quote(key);
        String quotedValue = JSONObject.quote(valueString);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            // 4.4版本以上使用此方法
            webView.evaluateJavascript("window.localStorage.setItem(" + quotedKey + "," + quotedValue + ");", null);
        } else {
            webView.loadUrl("javascript:localStorage.setItem(" + quotedKey + "," + quotedValue + ");");
        }
    }

    //返回键时按历史记录回退到与当前地址不同的页面
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // On back, walks the history from one step back until it finds an entry whose URL differs
        // from the current one, and jumps there. Example: [home, home, detail] on detail goes to
        // the second home. With no differing entry the activity handles back itself. With exactly
        // two entries it goes back and also calls onBackPressed. Any pending file chooser is
        // completed with null on every key event, and true is returned for back so the default
        // handling does not run.
        Log.i("ansen","是否有上一个页面:"+webView.canGoBack());
        clearUploadMessage();
        if ((event.getAction() == KeyEvent.ACTION_DOWN)) {
            if (keyCode == KeyEvent.KEYCODE_BACK) {
                WebBackForwardList items = webView.copyBackForwardList();
                String urlString = null;
                String orgUrl = webView.getUrl();
                for (int i  = -1; webView.canGoBackOrForward(i); i--) {
                    String url = items.getItemAtIndex(items.getCurrentIndex() + i).getUrl();
                    if (!orgUrl.equals(url)) {
                        webView.goBackOrForward(i);
                        urlString = url;
                        break;
                    }
                }
                if (urlString == null) {
                    onBackPressed();
                }
                if (items.getSize() == 2) {
                    onBackPressed();
                }
                return true;
            }
        }
        return super.onKeyDown(keyCode,event);
    }

    @JavascriptInterface
    public void getClient(String str){
        Log.i("ansen","html调用客户端:"+str);
    }

    @JavascriptInterface
    public void jsCallAndroid(String data){
        Log.i("ansen","html调用客户端:"+data);
        Toast.makeText(this,data,Toast.LENGTH_SHORT).show();
    }

    /**
     * The argument is ignored. The answer arrives later as appLocation with coordinates, or
     * appLocation('') if permission is denied or the user declines the settings dialog.
     */
    @JavascriptInterface
    public void jsCallNativeLTLocation(String jsonString){
        sendLocationToJs = true;
        startLocation();
    }

    @JavascriptInterface
    public String LangTuoReturnToken(String jsonString){
        Log.d(TAG,jsonString);
        try {
            SharedPreferences sp = getSharedPreferences("lt_gl_s_token",  MODE_PRIVATE);
            String localToken = sp.getString("token", "");
            Log.e("LangTuoPushWebActivity","---111=====");

            SharedPreferences spMing = getSharedPreferences("lt_gl_s_ming",  MODE_PRIVATE);
            String localMing = spMing.getString("ming", "");
            Log.e("LangTuoPushWebActivity","---111==push===");

            SharedPreferences spMima = getSharedPreferences("lt_gl_s_mima",  MODE_PRIVATE);
            String localMima = spMima.getString("mima", "");
            Log.e("LangTuoPushWebActivity","---111==push===");

            JSONObject json = new JSONObject();
            if (localMing != null && localMing != "") {
                json.put("ming",localMing);
            }
            if (localMima != null && localMima != "") {
                json.put("mima",localMima);
            }
            if (localToken != null && localToken != "") {
                json.put("token",localToken);
            }
            return json.toString();
        }catch(Exception e){
            e.printStackTrace();
            return "";
        }
    }

    @JavascriptInterface
    public void jsCallNativeLTTelphone(String jsonString){
        Log.d(TAG,jsonString);
        calltelphoneNumber = jsonString;
        checkCallPhonePermission(jsonString);
    }

    @JavascriptInterface
    public void LangTuoSetAlias(String jsonString){
        try {
            JSONObject aliasJsonObj = new JSONObject(jsonString);
            String userid = aliasJsonObj.getString("userid");
            PushAgent.getInstance(this).setAlias(userid,"glyypatient", new UTrack.ICallBack(){
                @Override
                public void onMessage(boolean isSuccess, String message) {

                }
            });
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    @JavascriptInterface
    public void LangTuoDeleteAlias(String jsonString){
        try {
            JSONObject aliasJsonObj = new JSONObject(jsonString);
            String userid = aliasJsonObj.getString("userid");
            PushAgent instance = PushAgent.getInstance(this);
            instance.setAlias("","glyypatient", new UTrack.ICallBack(){
                @Override
                public void onMessage(boolean isSuccess, String message) {

                }
            });
            instance.deleteAlias(userid,"glyypatient", new UTrack.ICallBack(){
                @Override
                public void onMessage(boolean isSuccess, String message) {

                }
            });
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    @JavascriptInterface
    public void jsCallNativeLTVedio(String jsonString){
        vedioJsonString = jsonString;
        try {
            JSONObject vedioJsonObj = new JSONObject(vedioJsonString);
            String pushStreamId = vedioJsonObj.getString("pushStreamId");
            LinkedHashMap<String, Object> vedioMap = new LinkedHashMap<>();
            vedioMap.put("pushStreamId", pushStreamId);
            getVedioTokenRequest(vedioMap);
        }catch (JSONException e){
            e.printStackTrace();
        }
        checkPermission();
    }

    @JavascriptInterface
    public void jsCallNativeLangTuoPay(String jsonString){
        if (jsonString == null || jsonString.equals("")) {
            Toast.makeText(this,"js入参异常",Toast.LENGTH_SHORT).show();
            return;
        }
        payJsonString = jsonString;
        try {
            JSONObject payJSONObj = new JSONObject(payJsonString);
            orderNo = payJSONObj.optString("orderNo");
            orderSource = payJSONObj.optString("orderSource");
            if (payJSONObj.optString("payType").equals("01")) {
            }else if (payJSONObj.optString("payType").equals("02")) {
                if (callWXPayAppId == null || callWXPayAppId.equals("")) {
                    Toast.makeText(this,"微信appid缺失,微信支付无法使用",Toast.LENGTH_SHORT).show();
                    return;
                }
            }
            getSignRequest(payJSONObj.optString("payType"),payJSONObj.optString("orderNo")
                    ,payJSONObj.optString("totalPrice"),payJSONObj.optString("orderSource")
                    ,payJSONObj.optString("type"),payJSONObj.optString("spbillCreateIp")
                    ,payJSONObj.optString("pbmToken"));
        }catch (JSONException e){
            e.printStackTrace();
        }
        requestPermission(payJsonString);
    }

    @JavascriptInterface
    public void jsCallUploadImage(String jsonString){
        try {
            JSONObject js = new JSONObject(jsonString);
            String type = js.getString("type");
            String num = js.getString("num");
            currentType = type;
            currentNum = num;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                if (ContextCompat.checkSelfPermission(LangTuoPushWebActivity.this,
                        Manifest.permission.CAMERA) !=  PackageManager.PERMISSION_GRANTED) {
                    ActivityCompat.requestPermissions(LangTuoPushWebActivity.this,
                            new String[]{Manifest.permission.CAMERA,Manifest.permission.WRITE_EXTERNAL_STORAGE,Manifest.permission.READ_EXTERNAL_STORAGE},1);
                } else {
                    // 已经获得权限
                    callCameraOrAlbum(type,num);
                }
            }else{
                callCameraOrAlbum(type,num);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public void callCameraOrAlbum(String type,String num){
        // type must be an integer string: 2 opens the camera, 1 opens the image library with num
        // parsed to an int, and any other number shows the choice dialog. A non-numeric type
        // throws NumberFormatException, which is not caught here.
        if (Integer.parseInt(type) == 2) {
            //调用相机
            toCamera();
        }else if (Integer.parseInt(type) == 1) {
            //调用相册
            acodeImgLibHelper = new AcodeImgLibHelper(this, this, Integer.parseInt(num));
            acodeImgLibHelper.getPhotoList();
        }else {
            //调用选择框
            showOptions(num);
        }
    }

    public void CallLangTuoVedio(String pushStreamId,String userId,String pbmToken,String sdkAppId,String mixStreamId) {
        //调用签名返回是否为空
        if (vedioTokenReturnValue == null || vedioTokenReturnValue.equals("")) {
            Toast.makeText(this,"获取签名失败",Toast.LENGTH_SHORT).show();
            return;
        }
        try {
            JSONObject vedioReturnObj = (new JSONObject(vedioTokenReturnValue)).getJSONObject("data");
            final String token = vedioReturnObj.getString("token");
            final String roomId = vedioReturnObj.getString("roomId");
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Set on the UI thread together with the launch, so the 4-second poll and the
                    // start time match the moment the video activity starts.
                    isVideoTalking = true;
                    startvideoTimeMillis = System.currentTimeMillis();
                    Intent intent = new Intent(LangTuoPushWebActivity.this, TRTCMainActivity.class);
                    intent.putExtra("sdkAppId",sdkAppId);
                    intent.putExtra("userSig",token);
                    intent.putExtra("roomId",roomId);
                    intent.putExtra("userId",userId);
                    intent.putExtra("mixStreamId",mixStreamId);
                    startActivityForResult(intent, 6219);
                }
            });
        }catch (JSONException e){
            e.printStackTrace();
        }
    }

    public void nativeHaveEnterVideo(String vedioStatus){
        // The argument is ignored; this is called every 4 seconds while isVideoTalking is true, so
        // the page's appStartVideo must tolerate repeated calls.
        Log.d(TAG,"========appStartVideo");
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                webView.evaluateJavascript(
                        "appStartVideo()", new ValueCallback<String>() {
                            @Override
                            public void onReceiveValue(String s) {

                            }
                        });
            }
        });
    }

    @Override
    public void getImagePhotos(ArrayList<ImagePhoto> imagePhotos) {
        Log.d(TAG,"选择的多张照片=imagePhotos");
        String photoPath[] = new String[imagePhotos.size()];
        for (int i = 0;i<imagePhotos.size();i++) {
            String path = imagePhotos.get(i).getPath();
            String imgString = LangTuoGetPathFromUri.bitmapToString(path);
            photoPath[i] = imgString;
        }
        JSONArray jsonArray = new JSONArray(Arrays.asList(photoPath));
        if (!imagePhotos.isEmpty()) {
            String codeImgUrl = "uploadImg('" + jsonArray + "')";
            webView.evaluateJavascript(codeImgUrl, new ValueCallback<String>() {
                @Override
                public void onReceiveValue(String value) {
                }
            });
        }else {
            Toast.makeText(this, "未选择图片", Toast.LENGTH_SHORT).show();
        }

    }

    @Override
    protected void onResume() {
        isForeground = true;
        super.onResume();
    }

    @Override
    protected void onPause() {
        isForeground = false;
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mMessageReceiver);
        super.onDestroy();
        if (acodeImgLibHelper != null){
            acodeImgLibHelper.release();
        }
        unregisterReceiver(networkChangeReceiver);
        handler.removeCallbacks(runnable);
        locationHandler.removeCallbacks(locationRunnable);
        mLocationManager.removeUpdates(networkListener);
        mLocationManager.removeUpdates(gpsLocationListener);
        webView.destroy();
        webView = null;
    }


    public void showOptions(String num){
        // List items come from R.array.options. Index 0 takes the camera path, checking permission
        // with code 1 first; every other index opens the image library with num. Cancelling the
        // dialog completes any pending file chooser with null.
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setOnCancelListener(new ReOnCancelListener());
        builder.setTitle("选择");
        builder.setItems(R.array.options, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if(which==0){
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        if (ContextCompat.checkSelfPermission(LangTuoPushWebActivity.this,
                                Manifest.permission.CAMERA) !=  PackageManager.PERMISSION_GRANTED) {
                            ActivityCompat.requestPermissions(LangTuoPushWebActivity.this,
                                    new String[]{Manifest.permission.CAMERA,Manifest.permission.WRITE_EXTERNAL_STORAGE,Manifest.permission.READ_EXTERNAL_STORAGE},1);
                        } else {
                            // 已经获得权限
                            toCamera();
                        }
                    }else{
                        toCamera();
                    }
                }else{
                    acodeImgLibHelper = new AcodeImgLibHelper(LangTuoPushWebActivity.this,LangTuoPushWebActivity.this,Integer.parseInt(num));
                    acodeImgLibHelper.getPhotoList();
                }
            }
        });
        builder.show();
    }


    private static Uri getOutputMediaFileUri() {
        // Returns a file: URI for a new image file; it is used only below API 24 by toCamera.
        Uri typeFileUri;
        if (uriContext != null) {
            typeFileUri = Uri.fromFile(LangTuoFileManager.getImgFile(uriContext));
        }else {
            typeFileUri = Uri.fromFile(LangTuoFileManager.getImgFile(LangTuoApplication.getInstance()
                    .getApplicationContext()));
        }
        return typeFileUri;
    }

    public void toCamera() {
        // Below API 24 the camera writes to a plain file URI. From API 24 on, file: URIs in
        // intents are rejected, so a MediaStore row is inserted with its DATA path set to a file
        // named yyyy_MM_dd_HH_mm_ss.jpg in the external storage root, and the returned content URI
        // is used. Request code 1 leads back to onActivityCallBack through onActivityResult.
        int currentapiVersion = Build.VERSION.SDK_INT;
        Intent photoIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        if (currentapiVersion < Build.VERSION_CODES.N) {
            fileUri = getOutputMediaFileUri();
            photoIntent.putExtra(MediaStore.EXTRA_OUTPUT, fileUri);
        } else {
            SimpleDateFormat timeStampFormat = new SimpleDateFormat("yyyy_MM_dd_HH_mm_ss");
            String filename = timeStampFormat.format(new Date());

            File tempFile = new File(Environment.getExternalStorageDirectory(),
                    filename + ".jpg");
            ContentValues contentValues = new ContentValues(1);
            contentValues.put(MediaStore.Images.Media.DATA, tempFile.getAbsolutePath());
            fileUri = LangTuoApplication.getInstance().getContentResolver().insert(
                    MediaStore.Images.Media.EXTERNAL_CONTENT_URI, contentValues);
            photoIntent.putExtra(MediaStore.EXTRA_OUTPUT, fileUri);
        }

        this.startActivityForResult(photoIntent, 1);
    }

    public void onActivityCallBack(boolean isCallCamera, Uri data) {

        // For the camera the incoming data is ignored and the stored fileUri is resolved to a
        // path; for a picked image its URI is resolved. Either way one converted string is sent as
        // a one-element array, e.g. uploadImg('["s1"]').
        if (isCallCamera) {
            data = fileUri;
        }

        if (isCallCamera) {
            String imgString = LangTuoGetPathFromUri.bitmapToString(LangTuoGetPathFromUri.getPath(this,fileUri));
            List<String> imgList = new ArrayList<String>();
            imgList.add(imgString);
            JSONArray jsonArray = new JSONArray(imgList);
            String codeImgUrl = "uploadImg('" + jsonArray + "')";
            webView.evaluateJavascript(codeImgUrl, new ValueCallback<String>() {
                @Override
                public void onReceiveValue(String value) {
                }
            });
        }else if (data != null) {
            String imgString = LangTuoGetPathFromUri.bitmapToString(LangTuoGetPathFromUri.getPath(this, data));
            List<String> imgList = new ArrayList<String>();
            imgList.add(imgString);
            JSONArray jsonArray = new JSONArray(imgList);
            String codeImgUrl = "uploadImg('" + jsonArray + "')";
            webView.evaluateJavascript(codeImgUrl, new ValueCallback<String>() {
                @Override
                public void onReceiveValue(String value) {
                }
            });
        }
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        Log.d(TAG, "requestCode=" + requestCode);
        if (resultCode == RESULT_OK){
            switch (requestCode){
                case 1:
                    onActivityCallBack(true, null);
                    break;
                case 2:
                    if (intent != null){
                        Uri data = intent.getData();
                        Log.d(TAG,"uri="+data);
                        if (data == null) {
                            Toast.makeText(this,"获取数据为空",Toast.LENGTH_LONG).show();
                        }else {
                            onActivityCallBack(false, data);
                        }
                    }
                    break;
                default:
                    if (resultCode == AcodeImgLibHelper.RESULT_CODE){
                        acodeImgLibHelper.onActivityResult(requestCode,resultCode,intent);
                    }
                    break;
            }

        }
        if (requestCode == AcodeImgLibHelper.REQUEST_CODE && resultCode == AcodeImgLibHelper.RESULT_CODE){
            acodeImgLibHelper.onActivityResult(requestCode,resultCode,intent);
        }

        //视频返回结果
        if (requestCode == 6219) {
            isVideoTalking = false;
            //初始化点击结束
            videoExitType = Integer.parseInt(intent.getStringExtra("videoexitstatus"));
            if (videoExitType == 1) {
                //正常挂断
                LinkedHashMap vedioStartMap = new LinkedHashMap<>();
                vedioStartMap.put("startTime", String.valueOf(startvideoTimeMillis));
                vedioStartMap.put("endTime", String.valueOf(System.currentTimeMillis()));
                vedioStartMap.put("isFinisher", "1");
                vedioStartMap.put("isNormal", "1");
                Gson vedioStartGson = new Gson();
                String str = vedioStartGson.toJson(vedioStartMap);
                final String endVedioInfo = "appEndVideo('" + str + "')";
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        webView.evaluateJavascript(
                                endVedioInfo, new ValueCallback<String>() {
                                    @Override
                                    public void onReceiveValue(String s) {

                                    }
                                });
                    }
                });
            }else if (videoExitType == 2) {
                //点击X,非正常挂断
                LinkedHashMap vedioStartMap = new LinkedHashMap<>();
                vedioStartMap.put("startTime", String.valueOf(startvideoTimeMillis));
                vedioStartMap.put("endTime", String.valueOf(System.currentTimeMillis()));
                vedioStartMap.put("isFinisher", "0");
                vedioStartMap.put("isNormal", "1");
                Gson vedioStartGson = new Gson();
                String str = vedioStartGson.toJson(vedioStartMap);
                final String endVedioInfo = "appEndVideo('" + str + "')";
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        webView.evaluateJavascript(
                                endVedioInfo, new ValueCallback<String>() {
                                    @Override
                                    public void onReceiveValue(String s) {

                                    }
                                });
                    }
                });
            }else if (videoExitType == 3) {
                //非正异常挂断，即错误问题
                LinkedHashMap vedioStartMap = new LinkedHashMap<>();
                vedioStartMap.put("startTime", String.valueOf(startvideoTimeMillis));
                vedioStartMap.put("endTime", String.valueOf(System.currentTimeMillis()));
                vedioStartMap.put("isFinisher", "0");
                vedioStartMap.put("isNormal", "0");
                Gson vedioStartGson = new Gson();
                String str = vedioStartGson.toJson(vedioStartMap);
                final String endVedioInfo = "appEndVideo('" + str + "')";
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        webView.evaluateJavascript(
                                endVedioInfo, new ValueCallback<String>() {
                                    @Override
                                    public void onReceiveValue(String s) {

                                    }
                                });
                    }
                });
            }

        }

        //设置定位
        if (requestCode == 1315) {
            //回调位置服务开启
            startLocation();
        }
    }

    private void clearUploadMessage() {
        // Completing a callback with null tells the WebView that nothing was chosen; clearing the
        // field keeps a callback from being completed twice.
        if (null != mUploadCallbackAboveL) {
            mUploadCallbackAboveL.onReceiveValue(null);
            mUploadCallbackAboveL = null;
        }
        if (null != mUploadMessage) {
            mUploadMessage.onReceiveValue(null);
            mUploadMessage = null;
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        doNext(requestCode, grantResults);
    }


    private void doNext(int requestCode, int[] grantResults) {
        // Code 1 looks only at the first result, the camera permission: a grant reruns
        // callCameraOrAlbum with the saved type, so a grant requested from the choice dialog shows
        // the dialog again, and a denial finishes the activity.
        if (requestCode == 1) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                callCameraOrAlbum(currentType,currentNum);
            } else {
                // 没有获取到权限，
                Toast.makeText(this, "无相机权限", Toast.LENGTH_SHORT).show();
                finish(); //如果用户不给，直接finish，也可以用其他方式。
            }
        }

        // Payment (1002): an empty result array or any denial shows the rejection toast; only when
        // every permission is granted does payment continue.
        if (requestCode == 1002) {
            if (grantResults.length == 0) {
                showToast(LangTuoPushWebActivity.this, getString(R.string.permission_rejected));
            } else {
                for (int result : grantResults) {
                    if (result == PackageManager.PERMISSION_DENIED) {
                        showToast(LangTuoPushWebActivity.this, getString(R.string.permission_rejected));
                        return;
                    }
                }
                openAliWeixinPay(payJsonString);
            }
        }

        // Video (31001): any denial stops with a toast. An empty result array passes the loop and
        // opens the video call.
        if (requestCode == 31001) {
            for (int ret : grantResults) {
                if (ret != PackageManager.PERMISSION_GRANTED) {
                    Toast.makeText(LangTuoPushWebActivity.this, "用户没有允许需要的权限，使用可能会受到限制！", Toast.LENGTH_SHORT).show();
                    return;
                }
            }

            openTXVedio(vedioJsonString);
        }

        // Phone (21001): after a full grant it dials the number saved by jsCallNativeLTTelphone,
        // or shows a toast if that number is empty.
        if (requestCode == 21001) {
            for (int ret : grantResults) {
                if (ret != PackageManager.PERMISSION_GRANTED) {
                    Toast.makeText(LangTuoPushWebActivity.this, "用户没有允许需要的权限，使用可能会受到限制！", Toast.LENGTH_SHORT).show();
                    return;
                }
            }
            if (calltelphoneNumber == null || calltelphoneNumber.equals("")) {
                Toast.makeText(LangTuoPushWebActivity.this, "电话号码为空", Toast.LENGTH_SHORT).show();
            }else {
                callPhone(calltelphoneNumber);
            }
        }

        //定位权限
        if (requestCode == 190730) {
            for (int ret : grantResults) {
                if (ret != PackageManager.PERMISSION_GRANTED) {
                    Toast.makeText(LangTuoPushWebActivity.this, "用户没有允许需要的权限，使用可能会受到限制！", Toast.LENGTH_SHORT).show();
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            webView.evaluateJavascript(
                                    "appLocation('')", new ValueCallback<String>() {
                                        @Override
                                        public void onReceiveValue(String s) {

                                        }
                                    });
                        }
                    });
                    return;
                }
            }
            startLocation();
        }
    }

    public void openTXVedio(String param) {
        // All five keys are read with getString, so a missing key throws and no call is launched.
        // The JSON key sdkAppid is passed as the sdkAppId argument.
        try {
            JSONObject openVedioJsonObj = new JSONObject(param);
            String pushStreamId = openVedioJsonObj.getString("pushStreamId");
            String userId = openVedioJsonObj.getString("userId");
            String pbmToken = openVedioJsonObj.getString("pbmToken");
            String sdkAppid = openVedioJsonObj.getString("sdkAppid");
            String mixStreamId = openVedioJsonObj.getString("mixStreamId");
            CallLangTuoVedio(pushStreamId, userId, pbmToken,sdkAppid,mixStreamId);
        }catch (JSONException e){
            e.printStackTrace();
        }
    }

    public void openAliWeixinPay(String param) {
        // The sign response must carry code 10000. Example: {"code":10000,"data":{"body":"..."}}
        // passes data.body as a string to doAlipay for "01" and as an object to doWXPay for "02";
        // any other code shows its message. An unknown payType does nothing.
        try {
            JSONObject payJSONObj = new JSONObject(param);
            orderNo = payJSONObj.optString("orderNo");
            orderSource = payJSONObj.optString("orderSource");
            if (signReturnValue == null || signReturnValue.equals("")) {
                Toast.makeText(LangTuoPushWebActivity.this,"支付加签失败",Toast.LENGTH_SHORT).show();
                return;
            }
            if (payJSONObj.optString("payType").equals("01")) {
                JSONObject signObj = new JSONObject(signReturnValue);
                if (signObj.getInt("code") == 10000) {
                    JSONObject returnObj = (signObj.getJSONObject("data"));
                    String aliSign = returnObj.optString("body");
                    doAlipay(aliSign);
                } else {
                    Toast.makeText(LangTuoPushWebActivity.this,signObj.getString("message"),Toast.LENGTH_SHORT).show();
                }
            } else if (payJSONObj.optString("payType").equals("02")) {
                JSONObject signWXObj = new JSONObject(signReturnValue);
                if (signWXObj.getInt("code") == 10000) {
                    JSONObject wxbody = (signWXObj.getJSONObject("data")).optJSONObject("body");
                    doWXPay(wxbody);
                }else {
                    Toast.makeText(LangTuoPushWebActivity.this,signWXObj.getString("message"),Toast.LENGTH_SHORT).show();
                }
            }
        }catch (JSONException e) {
            e.printStackTrace();
        }
    }



    private void getSignRequest(String payType,String orderNo,String totalPrice,String orderSource,String type,String clientIp,String accessToken) {
        // Synchronous JSON POST with the access token in an Access-Token header and 5-second
        // connect and read timeouts. Response lines are joined with \r\n after each line. Any
        // IOException, including an HTTP error status raised by getInputStream, leaves
        // signReturnValue null.
        HttpURLConnection conn = null;
        BufferedReader reader = null;
        String requestUrl = "https://app.hospital.example:9532/pbm/personOrder/orderPay.do";
        signReturnValue = null;
        try {
            URL url = new URL(requestUrl);
            conn = (HttpURLConnection) url.openConnection();
            conn.setRequestProperty("Access-Token",accessToken);
            conn.setRequestProperty("Content-Type","application/json;charset=UTF-8");// 传递json数据
            conn.setDoOutput(true);
            conn.setDoInput(true);
            conn.setRequestMethod("POST");
            // 链接不会立即发出，至到调用getInputStream()方法，或者connect()，或者getHeaderField()开始会发出链接。
            conn.setConnectTimeout(5000);
            conn.setReadTimeout(5000);
            conn.connect();
            // LinkedHashMap keeps insertion order, so Gson writes the fields in exactly this
            // order.
            LinkedHashMap signMap = new LinkedHashMap<>();
            signMap.put("appid", callWXPayAppId);
            signMap.put("payType", payType);
            signMap.put("orderNo", orderNo);
            signMap.put("totalPrice", totalPrice);
            signMap.put("orderSource", orderSource);
            signMap.put("type", type);
            signMap.put("clientIp", clientIp);
            Gson gson = new Gson();
            String json = gson.toJson(signMap);
            DataOutputStream dos= new DataOutputStream(conn.getOutputStream());
            dos.write(json.getBytes("utf-8"));// 请求参数
            dos.flush();
            dos.close();
            InputStream is = conn.getInputStream();
            // 读取请求返回值
            reader = new BufferedReader(new InputStreamReader(is,"UTF-8"));
            StringBuffer buffer = new StringBuffer("");
            String str = "";
            while ((str = reader.readLine()) != null) {
                buffer.append(str);
                buffer.append("\r\n");
            }
            signReturnValue = buffer.toString();
        } catch (MalformedURLException e) {
            e.printStackTrace();
        } catch (ProtocolException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (conn != null) {
                conn.disconnect();
            }
        }
    }

    private void requestPermission(String payJsonString) {
        // 检测是否开启支付所需权限
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED
        && ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
            openAliWeixinPay(payJsonString);
        } else {
            ActivityCompat.requestPermissions(this,
                    new String[]{Manifest.permission.READ_PHONE_STATE, Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1002);
        }
    }

    private static void showToast(Context context, String text) {
        Toast.makeText(context, text, Toast.LENGTH_LONG).show();
    }

    public void doAlipay(String aliSign) {
        // Callbacks report to the page through payEnd with the stored orderNo and orderSource:
        // payResult "0" on success, "1" on error or cancel. onDealing only shows a toast and sends
        // nothing. Example:
        // payEnd('{"orderNo":"A1","orderSource":"2","payResult":"0","extends":""}').
        new LangTuoAlipay(this, aliSign, new LangTuoAlipay.LangTuoAlipayResultCallBack() {
            @Override
            public void onSuccess() {
                Toast.makeText(getApplication(), "支付成功", Toast.LENGTH_SHORT).show();
                LinkedHashMap aliPayInfo = new LinkedHashMap<>();
                aliPayInfo.put("orderNo", orderNo);
                aliPayInfo.put("orderSource", orderSource);
                aliPayInfo.put("payResult", "0");
                aliPayInfo.put("extends", "");
                Gson gson = new Gson();
                String str = gson.toJson(aliPayInfo);
                final String payInfo = "payEnd('" + str + "')";
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        webView.evaluateJavascript(
                                payInfo, new ValueCallback<String>() {
                                    @Override
                                    public void onReceiveValue(String s) {

                                    }
                                });
                    }
                });
            }

            @Override
            public void onDealing() {
                Toast.makeText(getApplication(), "支付处理中...", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onError(int error) {
                switch (error) {
                    case LangTuoAlipay.ERROR_RESULT:
                        Toast.makeText(getApplication(), "支付失败:支付结果解析错误", Toast.LENGTH_SHORT).show();
                        break;
                    case LangTuoAlipay.ERROR_PAY:
                        Toast.makeText(getApplication(), "支付错误:支付码支付失败", Toast.LENGTH_SHORT).show();
                        break;
                    case LangTuoAlipay.ERROR_NETWORK:
                        Toast.makeText(getApplication(), "支付失败:网络连接错误", Toast.LENGTH_SHORT).show();
                        break;
                    default:
                        Toast.makeText(getApplication(), "支付错误", Toast.LENGTH_SHORT).show();
                        break;
                }
                LinkedHashMap aliPayInfo = new LinkedHashMap<>();
                aliPayInfo.put("orderNo", orderNo);
                aliPayInfo.put("orderSource", orderSource);
                aliPayInfo.put("payResult", "1");
                aliPayInfo.put("extends", "");
                Gson gson = new Gson();
                String str = gson.toJson(aliPayInfo);
                final String payInfo = "payEnd('" + str + "')";
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        webView.evaluateJavascript(
                                payInfo, new ValueCallback<String>() {
                                    @Override
                                    public void onReceiveValue(String s) {

                                    }
                                });
                    }
                });
            }

            @Override
            public void onCancel() {
                LinkedHashMap aliPayInfo = new LinkedHashMap<>();
                aliPayInfo.put("orderNo", orderNo);
                aliPayInfo.put("orderSource", orderSource);
                aliPayInfo.put("payResult", "1");
                aliPayInfo.put("extends", "");
                Gson gson = new Gson();
                String str = gson.toJson(aliPayInfo);
                final String payInfo = "payEnd('" + str + "')";
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        webView.evaluateJavascript(
                                payInfo, new ValueCallback<String>() {
                                    @Override
                                    public void onReceiveValue(String s) {

                                    }
                                });
                    }
                });
            }
        }).doPay();

    }

    private void doWXPay(JSONObject wxbody) {
        // optString returns "" rather than null for a missing key, so the app id is the body's
        // appid or empty. The pay helper is initialized again on each payment. Error codes without
        // a matching case show no toast but still send payResult "1".
        String wxAppId = "";
        if (wxbody != null && wxbody.optString("appid") != null) {
            wxAppId = wxbody.optString("appid");
        }
        LangTuoWXPay.init(getApplicationContext(), wxAppId);
        LangTuoWXPay.getInstance().doPay(wxbody,  new LangTuoWXPay.LangTuoWXPayResultCallBack() {
            @Override
            public void onSuccess() {
                Toast.makeText(getApplication(), "支付成功", Toast.LENGTH_SHORT).show();
                LinkedHashMap wxPayInfo = new LinkedHashMap<>();
                wxPayInfo.put("orderNo", orderNo);
                wxPayInfo.put("orderSource", orderSource);
                wxPayInfo.put("payResult", "0");
                wxPayInfo.put("extends", "");
                Gson gson = new Gson();
                String str = gson.toJson(wxPayInfo);
                final String payInfo = "payEnd('" + str + "')";
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        webView.evaluateJavascript(
                                payInfo, new ValueCallback<String>() {
                                    @Override
                                    public void onReceiveValue(String s) {

                                    }
                                });
                    }
                });
            }

            @Override
            public void onError(int error) {
                switch (error) {
                    case LangTuoWXPay.NO_OR_LOW_WX:
                        Toast.makeText(getApplication(), "未安装微信或微信版本过低", Toast.LENGTH_SHORT).show();
                        break;
                    case LangTuoWXPay.ERROR_PAY_PARAM:
                        Toast.makeText(getApplication(), "参数错误", Toast.LENGTH_SHORT).show();
                        break;
                    case LangTuoWXPay.ERROR_PAY:
                        Toast.makeText(getApplication(), "支付失败", Toast.LENGTH_SHORT).show();
                        break;
                }
                LinkedHashMap wxPayInfo = new LinkedHashMap<>();
                wxPayInfo.put("orderNo", orderNo);
                wxPayInfo.put("orderSource", orderSource);
                wxPayInfo.put("payResult", "1");
                wxPayInfo.put("extends", "");
                Gson gson = new Gson();
                String str = gson.toJson(wxPayInfo);
                final String payInfo = "payEnd('" + str + "')";
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        webView.evaluateJavascript(
                                payInfo, new ValueCallback<String>() {
                                    @Override
                                    public void onReceiveValue(String s) {

                                    }
                                });
                    }
                });
            }

            @Override
            public void onCancel() {
                Toast.makeText(getApplication(), "支付取消", Toast.LENGTH_SHORT).show();
                LinkedHashMap wxPayInfo = new LinkedHashMap<>();
                wxPayInfo.put("orderNo", orderNo);
                wxPayInfo.put("orderSource", orderSource);
                wxPayInfo.put("payResult", "1");
                wxPayInfo.put("extends", "");
                Gson gson = new Gson();
                String str = gson.toJson(wxPayInfo);
                final String payInfo = "payEnd('" + str + "')";
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        webView.evaluateJavascript(
                                payInfo, new ValueCallback<String>() {
                                    @Override
                                    public void onReceiveValue(String s) {

                                    }
                                });
                    }
                });
            }
        });
    }

    //检测是否开启电话权限
    private void checkCallPhonePermission(String jsonString) {
        // Below API 23 the permission is granted at install time, so it dials directly; from API
        // 23 on, a missing grant triggers request 21001 and doNext dials after a grant.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (ContextCompat.checkSelfPermission(this, android.Manifest.permission.CALL_PHONE) !=
                    PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CALL_PHONE}, 21001);
                return;
            } else {
                callPhone(jsonString);
            }
        } else {
            callPhone(jsonString);
        }
    }

    private void callPhone(String jsonString) {
        // ACTION_CALL places the call without the dialer's confirmation step and needs CALL_PHONE.
        // Example: number 123 becomes tel:123.
        if (jsonString != null && !jsonString.equals("")) {
            Intent intent = new Intent();
            intent.setAction("android.intent.action.CALL"); //直接拨打
            Uri data = Uri.parse("tel:" + jsonString);
            intent.setData(data);
            startActivity(intent);
        }else {
            Toast.makeText(LangTuoPushWebActivity.this, "电话号码为空", Toast.LENGTH_SHORT).show();
        }
    }

    private boolean checkPermission() {
        // Collects whichever of the four permissions are missing; when any are missing it requests
        // them with 31001 and returns false, and doNext opens the call later. With none missing,
        // or below API 23, it opens the video call at once and returns true.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            List<String> permissions = new ArrayList<>();
            // 检测是否权限被授权
            if (ActivityCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                permissions.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
            }
            // 检测是否权限被授权
            if (ActivityCompat.checkSelfPermission(this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
                permissions.add(Manifest.permission.CAMERA);
            }
            if (ActivityCompat.checkSelfPermission(this, Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED) {
                permissions.add(Manifest.permission.RECORD_AUDIO);
            }
            if (ActivityCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                permissions.add(Manifest.permission.READ_EXTERNAL_STORAGE);
            }
            if (permissions.size() != 0) {
                ActivityCompat.requestPermissions(this,
                        permissions.toArray(new String[0]),
                        31001);
                return false;
            }
        }

        openTXVedio(vedioJsonString);
        return true;
    }

    private void getVedioTokenRequest(Map<String, Object> vedioMap) {
        // httpGet catches its own failures and returns whatever text it read, often empty, so
        // CallLangTuoVedio sees an empty value and shows the signing-failure toast.
        String requestUrl = "https://app.hospital.example:9532/video/tencent/getToken";
        try {
            vedioTokenReturnValue =  httpGet(requestUrl, vedioMap);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public static String httpGet(String url, Map<String, Object> params) throws IOException {
        // Appends params as a query string with values URL-encoded as UTF-8 and keys left as they
        // are. Example: {pushStreamId:"a b"} gives ?pushStreamId=a+b. Response lines are
        // concatenated without separators, and any exception is printed and returns the text read
        // so far.
        StringBuilder httpUrl = new StringBuilder(url);
        StringBuilder sb = new StringBuilder();
        HttpURLConnection con = null;
        try {
            if (null != params && params.size() > 0) {
                httpUrl.append("?");
                int i = 0;
                for (Map.Entry<String, Object> entry :  params.entrySet()) {
                    if (i == 0) {
                        httpUrl.append(entry.getKey()).append("=").append(URLEncoder.encode(entry.getValue().toString(), "utf-8"));
                    } else {
                        httpUrl.append("&").append(entry.getKey()).append("=").append(URLEncoder.encode(entry.getValue().toString(), "utf-8"));
                    }
                    i++;
                }
            }
            URL location = new URL(httpUrl.toString());
            con = (HttpURLConnection)  location.openConnection();
            BufferedReader reader = new BufferedReader(new InputStreamReader(con.getInputStream()));
            String line = null;
            while ((line = reader.readLine()) != null) {
                sb.append(line);
            }
            reader.close();
        } catch (Exception e) {
            System.out.println("http get error " + e);
        } finally {
            if (con != null) {
                con.disconnect();
            }
        }
        return sb.toString();
    }

    private void startLocation() {
        // The GPS provider being off leads to the settings dialog, even though the network
        // provider might work. With GPS on, API 23 and later require fine location; a missing
        // grant requests code 190730, and doNext calls this again after a full grant. Otherwise
        // both providers are registered, and their listeners race for the best fix.
        if (mLocationManager == null) {
            mLocationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        }
        // 判断GPS模块是否开启，如果没有则引导用户开启
        if (mLocationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) !=
                        PackageManager.PERMISSION_GRANTED) {
                    ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.READ_PHONE_STATE}, 190730);
                } else {
                    mLocationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, MINITIME, MINIDISTANCE, networkListener);
                    mLocationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, MINITIME, MINIDISTANCE, gpsLocationListener);
                }
            } else {
                mLocationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, MINITIME, MINIDISTANCE, networkListener);
                mLocationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, MINITIME, MINIDISTANCE, gpsLocationListener);
            }
        } else {
            //去设置定位权限
            showLocationOptions();
        }
    }

    /** 确定当前定位信息是否准确 */
    protected boolean isBetterLocation(Location location, Location currentBestLocation) {
        // A first fix always wins. Outside the two-minute window, age decides: a fix 3 minutes
        // newer wins and one 3 minutes older loses. Inside it, a more accurate fix wins, and a
        // newer one that is not less accurate wins. A newer one that is worse by at most 200
        // meters wins only from the same provider. The int cast truncates: accuracies 50.6 and
        // 50.2 give delta 0, counted neither more nor less accurate.
        if (currentBestLocation == null) {
            // 当不存在位置信息时，返回true
            return true;
        }
        // 确定当前位置更新了多少
        long timeDelta = location.getTime() - currentBestLocation.getTime();
        boolean isSignificantlyNewer = timeDelta > TWO_MINUTES;
        boolean isSignificantlyOlder = timeDelta < -TWO_MINUTES;
        boolean isNewer = timeDelta > 0;

        //如果新位置比当前位置晚2分钟以上，则使用新的位置
        if (isSignificantlyNewer) {
            return true;
            //如果新位置比当前位置早2分钟以上，则保留旧的位置
        } else if (isSignificantlyOlder) {
            return false;
        }

        //判定位置信息的准确度
        int accuracyDelta = (int) (location.getAccuracy() - currentBestLocation.getAccuracy());
        boolean isLessAccurate = accuracyDelta > 0;
        boolean isMoreAccurate = accuracyDelta < 0;
        boolean isSignificantlyLessAccurate = accuracyDelta > 200;
        boolean isFromSameProvider = isSameProvider(location.getProvider(), currentBestLocation.getProvider());

        // 决定是否使用新的位置信息
        if (isMoreAccurate) {
            return true;
        } else if (isNewer && !isLessAccurate) {
            return true;
        } else if (isNewer && !isSignificantlyLessAccurate && isFromSameProvider) {
            return true;
        }
        return false;
    }
    /** 判断位置信息提供来源 */
    private boolean isSameProvider(String provider1, String provider2) {
        // Equality that treats two null providers as equal.
        if (provider1 == null) {
            return provider2 == null;
        }
        return provider1.equals(provider2);
    }


    public void showLocationOptions(){
        // List items come from R.array.locoptions. Index 0 opens the location settings with
        // request 1315, and every other index sends appLocation(''). Dismissing with back only
        // completes pending file choosers and sends nothing to the page.
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setOnCancelListener(new ReOnCancelListener());
        builder.setTitle("需要开启定位服务");
        builder.setItems(R.array.locoptions, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (which == 0) {
                    Intent intent = new Intent();
                    intent.setAction(android.provider.Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                    startActivityForResult(intent,1315);
                }else{
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            webView.evaluateJavascript("appLocation('')", new ValueCallback<String>() {
                                @Override
                                public void onReceiveValue(String s) {

                                }
                            });
                        }
                    });
                }
            }
        });
        builder.show();
    }

    private static boolean isAppOrigin(Uri uri) {
        // Only scheme, host (ignoring case) and port are compared; path and fragment are ignored.
        // A URI without an explicit port returns -1 from getPort, so a link to the same host
        // without the port counts as outside. A URI with no scheme fails the comparison.
        Uri appUri = Uri.parse("https://app.hospital.example:9532/doctor/#/");
        return uri != null
                && appUri.getScheme().equalsIgnoreCase(uri.getScheme())
                && appUri.getHost().equalsIgnoreCase(uri.getHost())
                && appUri.getPort() == uri.getPort();
    }

    private class ReOnCancelListener implements DialogInterface.OnCancelListener {

        @Override
        public void onCancel(DialogInterface dialog) {
            if (mUploadMessage != null) {
                mUploadMessage.onReceiveValue(null);
                mUploadMessage = null;
            }
            if (mUploadCallbackAboveL != null) {
                mUploadCallbackAboveL.onReceiveValue(null);
                mUploadCallbackAboveL = null;
            }
        }
    }

    private WebViewClient webViewClient = new WebViewClient(){
        // Reads three localStorage keys back into SharedPreferences. evaluateJavascript returns
        // JSON, so a stored string arrives quoted and the quotes are removed. Example: "abc" with
        // its quotes is stored as abc. A missing key yields null and is skipped, as is undefined.
        // Every double quote in the value is removed, not just the outer pair, and below API 19
        // nothing is copied.
        @Override
        public void onPageFinished(WebView view, String url) {
            progressBar.setVisibility(View.GONE);
            try {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                    // 4.4版本以上使用此方法
                    view.evaluateJavascript("window.localStorage.getItem('token');", new ValueCallback() {
                        @Override
                        public void onReceiveValue(Object o) {
                            Log.e(TAG,"VALUE--->");
                                if (o!=null && o.toString() != null && o.toString() != "" && o.toString()!= "null" && !o.toString().equals("null")&& o.toString() != "undefined" && !o.toString().equals("undefined") && !o.equals("undefined")) {
                                    SharedPreferences sp = getSharedPreferences("lt_gl_s_token", MODE_PRIVATE);
                                    SharedPreferences.Editor editor = sp.edit();
                                    editor.putString("token", o.toString().replace("\"",""));
                                    editor.apply();
                                }
                        }
                    });
                    view.evaluateJavascript("window.localStorage.getItem('ming');", new ValueCallback() {
                        @Override
                        public void onReceiveValue(Object o) {
                            Log.e(TAG,"VALUE--->");
                                if (o!=null && o.toString() != null && o.toString() != "" && o.toString()!= "null" && !o.toString().equals("null")&& o.toString() != "undefined" && !o.toString().equals("undefined") && !o.equals("undefined")) {
                                    SharedPreferences sp = getSharedPreferences("lt_gl_s_ming", MODE_PRIVATE);
                                    SharedPreferences.Editor editor = sp.edit();
                                    editor.putString("ming", o.toString().replace("\"",""));
                                    editor.apply();
                                }
                        }
                    });
                    view.evaluateJavascript("window.localStorage.getItem('mima');", new ValueCallback() {
                        @Override
                        public void onReceiveValue(Object o) {
                            Log.e(TAG,"VALUE--->");
                            if (o!=null && o.toString() != null && o.toString() != "" && o.toString()!= "null" && !o.toString().equals("null")&& o.toString() != "undefined" && !o.toString().equals("undefined") && !o.equals("undefined")) {
                                SharedPreferences sp = getSharedPreferences("lt_gl_s_mima", MODE_PRIVATE);
                                SharedPreferences.Editor editor = sp.edit();
                                editor.putString("mima", o.toString().replace("\"",""));
                                editor.apply();
                            }
                        }
                    });
                }
            }catch (Exception e){
                e.printStackTrace();
            }
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            progressBar.setVisibility(View.VISIBLE);
            try {
                SharedPreferences sp = getSharedPreferences("lt_gl_s_token", MODE_PRIVATE);
                String localToken = sp.getString("token", "");
                Log.e(TAG,"---222=====");
                if (localToken != null && localToken != "") {
                    writeData("token",localToken);
                }


                SharedPreferences spMing = getSharedPreferences("lt_gl_s_ming", MODE_PRIVATE);
                String localMing = spMing.getString("ming", "");
                Log.e(TAG,"---222=====");
                if (localMing != null && localMing != "") {
                    writeData("ming",localMing);
                }

                SharedPreferences spMima = getSharedPreferences("lt_gl_s_mima", MODE_PRIVATE);
                String localMima = spMima.getString("mima", "");
                Log.e(TAG,"---222=====");
                if (localMima != null && localMima != "") {
                    writeData("mima",localMima);
                }
            }catch (Exception e){
                e.printStackTrace();
            }
        }

        // Pages on the app origin load inside this WebView; every other URL is handed to the
        // system as ACTION_VIEW, and a failure to find a handler is printed. Returning true in
        // both cases means the WebView never navigates on its own.
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            //本站地址由WebView加载，其他地址交由系统处理
            Uri uri = Uri.parse(url);
            if (isAppOrigin(uri)) {
                view.loadUrl(url);
            } else {
                try {
                    startActivity(new Intent(Intent.ACTION_VIEW, uri));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            return true;
        }

        @Override
        public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
            handler.cancel();     //证书错误时取消加载
        }

    };
    private WebChromeClient webChromeClient = new WebChromeClient() {
        // The alert dialog cannot be cancelled, so the user must press the button and
        // result.confirm always runs; the page's script stays blocked until then.
        @Override
        //处理alert弹出框
        public boolean onJsAlert(WebView view, String url, String message, final JsResult result) {
            AlertDialog.Builder localBuilder = new AlertDialog.Builder(LangTuoPushWebActivity.this);
            localBuilder.setTitle("提示");
            localBuilder.setMessage(message);
            localBuilder.setPositiveButton("确定",new DialogInterface.OnClickListener()
            {
                public void onClick(DialogInterface dialog, int which)
                {
                    result.confirm();
                }
            });
            localBuilder.setCancelable(false);
            localBuilder.create().show();
            return true;
        }

        @Override
        //处理confirm弹出框
        public boolean onJsConfirm(WebView view, String url, String message, final JsResult result) {
            // Confirm resolves through result.confirm or result.cancel, and the page's script
            // waits for either.
            AlertDialog.Builder localBuilder = new AlertDialog.Builder(LangTuoPushWebActivity.this);
            localBuilder.setTitle("提示");
            localBuilder.setMessage(message);
            localBuilder.setPositiveButton("确定",new DialogInterface.OnClickListener()
            {
                public void onClick(DialogInterface dialog, int which)
                {
                    result.confirm();
                }
            });
            localBuilder.setNegativeButton("取消",new DialogInterface.OnClickListener()
            {
                public void onClick(DialogInterface dialog, int which)
                {
                    result.cancel();
                }
            });
            localBuilder.create().show();
            return true;
        }

        @Override
        //获取网页标题
        public void onReceivedTitle(WebView view, String title) {
            super.onReceivedTitle(view, title);
            Log.i("ansen","网页标题:"+title);
        }

        @Override
        //加载进度回调
        public void onProgressChanged(WebView view, int newProgress) {
            // The WebView reports progress from 0 to 100, matching the bar's default range.
            progressBar.setProgress(newProgress);
        }

        // For Android < 3.0
        public void openFileChooser(ValueCallback<Uri> uploadMsg) {
            // Older WebViews call these overloads by reflection. The callback is only stored; no
            // chooser is opened here, and it is completed with null on the next key event or
            // dialog cancel.
            mUploadMessage = uploadMsg;
        }
        // For Android  > 4.1.1
        public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType, String capture) {
            mUploadMessage = uploadMsg;
        }

        // For Android  >= 5.0
        @Override
        public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> uploadMsg, FileChooserParams fileChooserParams) {
            // Returning true takes ownership of the callback, so it must be completed later. Only
            // clearUploadMessage and ReOnCancelListener complete it, always with null.
            mUploadCallbackAboveL = uploadMsg;
            return true;
        }
    };

    /**
     * Local broadcasts are delivered on the main thread, so loadUrl can be called directly.
     * "Received" loads the base route plus extras.url, and "receiving" posts a notification from
     * extras.alert and extras.url. The composed message text is only logged, and the outer catch
     * swallows everything.
     */
    public class MessageReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            try {
                Log.e(TAG, "============111111=====");
                if (MESSAGE_RECEIVED_ACTION.equals(intent.getAction())) {
                    String messge = intent.getStringExtra(KEY_MESSAGE);
                    String extras = intent.getStringExtra(KEY_EXTRAS);
                    StringBuilder showMsg = new StringBuilder();
                    showMsg.append(KEY_MESSAGE + " : " + messge + "\n");
                    if (!LangTuoUtils.isEmpty(extras)) {
                        showMsg.append(KEY_EXTRAS + " : " + extras + "\n");
                    }
                    try {
                        com.alibaba.fastjson.JSONObject extrasobj = JSON.parseObject(extras);
                        String bodyData = extrasobj.getString("url");
                        Log.e(TAG, "====push=url=====");
                        Log.e(TAG, "https://app.hospital.example:9532/doctor/#/" + bodyData);
                        webView.loadUrl("https://app.hospital.example:9532/doctor/#/" + bodyData);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    Log.e(TAG, showMsg.toString());
                } else if (MESSAGE_RECEIVING_ACTION.equals(intent.getAction())) {
                    String messge = intent.getStringExtra(KEY_MESSAGE);
                    String extras = intent.getStringExtra(KEY_EXTRAS);
                    StringBuilder showMsg = new StringBuilder();
                    showMsg.append(KEY_MESSAGE + " : " + messge + "\n");
                    if (!LangTuoUtils.isEmpty(extras)) {
                        showMsg.append(KEY_EXTRAS + " : " + extras + "\n");
                    }
                    try {
                        com.alibaba.fastjson.JSONObject extrasobj = JSON.parseObject(extras);
                        String url = extrasobj.getString("url");
                        String alert = extrasobj.getString("alert");
                        sendNotification(alert, url, intent);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    Log.e(TAG, showMsg.toString());
                }
            }catch (Exception e){

            }
        }
    }

    public void registerMessageReceiver() {
        // Registered at the start of onCreate and unregistered at the start of onDestroy, both
        // with the same LocalBroadcastManager instance.
        mMessageReceiver = new MessageReceiver();
        IntentFilter filter = new IntentFilter();
        filter.setPriority(1000);
        filter.addAction(MESSAGE_RECEIVED_ACTION);
        filter.addAction(MESSAGE_RECEIVING_ACTION);
        LocalBroadcastManager.getInstance(this).registerReceiver(mMessageReceiver, filter);
    }

    /**
     * The notice uses head_icon and the alert text and clears itself when tapped. The tap sends a
     * broadcast to MyReceiver with the original message and extras copied over. Notification id 1
     * and request code 0 are fixed, with FLAG_UPDATE_CURRENT, so each new notice replaces the last
     * one and updates the extras of its pending intent.
     */
    @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN)
    public void sendNotification(String messageContent,String url,Intent intent) {
        NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        Notification.Builder builder = new Notification.Builder(this);
        builder.setSmallIcon(R.mipmap.head_icon);
        builder.setLargeIcon(BitmapFactory.decodeResource(this.getResources(), R.mipmap.head_icon));
        builder.setContentText(messageContent);
        builder.setAutoCancel(true);
        Intent mIntent = new Intent(this, MyReceiver.class);
        mIntent.setAction("cn.jpush.android.intent.NOTIFICATION_OPENED");
        mIntent.putExtra("message", intent.getStringExtra("message"));
        mIntent.putExtra("extras", intent.getStringExtra("extras"));
        PendingIntent broadcast = PendingIntent.getBroadcast(this, 0, mIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        builder.setContentIntent(broadcast);
        notificationManager.notify(1, builder.build());
    }

    /**
     * Shows a toast for Wi-Fi or mobile data whenever an active, available network is reported;
     * other network types and disconnection show nothing.
     */
    class NetworkChangeReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            ConnectivityManager connectivityManager = (ConnectivityManager)
                    getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
            if (networkInfo != null && networkInfo.isAvailable()) {
                switch (networkInfo.getType()) {
                    case ConnectivityManager.TYPE_WIFI:
                        Toast.makeText(context, "正在使用wifi上网", Toast.LENGTH_SHORT).show();
                        break;
                    case ConnectivityManager.TYPE_MOBILE:
                        Toast.makeText(context, "正在使用2G/3G/4G网络", Toast.LENGTH_SHORT).show();
                }
            }
        }

    }


}
