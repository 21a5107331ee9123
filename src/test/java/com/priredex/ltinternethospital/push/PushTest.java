package com.priredex.ltinternethospital.push;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;
import android.webkit.WebView;

import com.priredex.ltinternethospital.R;
import com.umeng.message.PushAgent;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.lang.reflect.Field;

@RunWith(RobolectricTestRunner.class)
public class PushTest {
    static final String HOME = "https://app.hospital.example:9532/doctor/#/";
    private final Application app = RuntimeEnvironment.getApplication();

    /** A fresh process's LocalBroadcastManager: the one kept from an earlier test still holds that test's activities. */
    @Before
    public void freshLocalBroadcastManager() throws Exception {
        Field instance = LocalBroadcastManager.class.getDeclaredField("mInstance");
        instance.setAccessible(true);
        instance.set(null, null);
    }

    private static String loaded(LangTuoPushWebActivity activity) {
        return shadowOf((WebView) activity.findViewById(R.id.webview)).getLastLoadedUrl();
    }

    /** A push message as the push service broadcasts it. */
    private void push(String url) {
        Intent message = new Intent(MyReceiver.ACTION_MESSAGE_RECEIVED);
        message.putExtra("message", "新消息");
        message.putExtra("extras", "{\"url\":\"" + url + "\",\"alert\":\"您有新的问诊\"}");
        app.sendBroadcast(message);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void aliasesReachThePushServer() {
        LangTuoPushWebActivity activity = Robolectric.buildActivity(LangTuoPushWebActivity.class).setup().get();
        activity.LangTuoSetAlias("{\"userid\":\"u1\"}");
        assertEquals("u1", PushAgent.getInstance(app).getAlias("glyypatient"));
        activity.LangTuoDeleteAlias("{\"userid\":\"u1\"}");
        assertNull(PushAgent.getInstance(app).getAlias("glyypatient"));
    }

    @Test
    public void tappedNotificationOpensItsPage() {
        Intent tap = new Intent(app, LangTuoPushWebActivity.class);
        tap.putExtra("body", "{\"body\":{\"custom\":{\"url\":\"consult/9\"}}}");
        assertEquals(HOME + "consult/9", loaded(Robolectric.buildActivity(LangTuoPushWebActivity.class, tap).setup().get()));
    }

    @Test
    public void messageLoadsInTheForegroundOrNotifiesInTheBackground() throws Exception {
        ActivityController<LangTuoPushWebActivity> controller = Robolectric.buildActivity(LangTuoPushWebActivity.class).setup();
        push("consult/1");
        assertEquals(HOME + "consult/1", loaded(controller.get()));

        controller.pause();
        push("consult/2");
        push("consult/3");
        assertEquals(HOME + "consult/1", loaded(controller.get()));
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification notification = shadowOf(nm).getAllNotifications().get(0);
        assertEquals("您有新的问诊", shadowOf(notification).getContentText());

        notification.contentIntent.send();
        shadowOf(Looper.getMainLooper()).idle();
        Intent opened = shadowOf(app).getNextStartedActivity();
        assertEquals(LangTuoPushWebActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals(HOME + "consult/3", loaded(Robolectric.buildActivity(LangTuoPushWebActivity.class, opened).setup().get()));
    }
}
