package com.priredex.ltinternethospital.video;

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
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

/** Video consultation through the hospital backend stand-in, which the test command starts. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = PageShadow.class)
public class VideoConsultationTest {
    static final String PERMISSIONS[] = {Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO,
            Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};
    private LangTuoPushWebActivity activity;
    private PageShadow page;
    private Intent videoIntent;

    @Before
    public void launch() {
        activity = Robolectric.buildActivity(LangTuoPushWebActivity.class).setup().get();
        page = Shadow.extract(activity.findViewById(R.id.webview));
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(PERMISSIONS);
    }

    private TRTCMainActivity startVideo(String sdkAppid) {
        activity.jsCallNativeLTVedio("{\"pushStreamId\":\"ps-1001\",\"userId\":\"doctor-7\",\"pbmToken\":\"tok\","
                + "\"sdkAppid\":\"" + sdkAppid + "\",\"mixStreamId\":\"mix-1001\"}");
        shadowOf(Looper.getMainLooper()).idle();
        ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(6219, started.requestCode);
        videoIntent = started.intent;
        return Robolectric.buildActivity(TRTCMainActivity.class, videoIntent).setup().get();
    }

    /** Hands the video screen's result back to the activity, as Android does, and returns what the page got. */
    private String endVideo(TRTCMainActivity video) {
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(video.isFinishing());
        shadowOf(activity).receiveResult(videoIntent, shadowOf(video).getResultCode(), shadowOf(video).getResultIntent());
        shadowOf(Looper.getMainLooper()).idle();
        return page.lastScript();
    }

    @Test
    public void consultationFromTheBridgeToItsEnd() {
        TRTCMainActivity video = startVideo("1400000001");
        assertEquals(TRTCMainActivity.class.getName(), videoIntent.getComponent().getClassName());
        assertEquals("doctor-7", videoIntent.getStringExtra("userId"));
        assertTrue(videoIntent.getStringExtra("userSig").length() > 20);
        assertTrue(Integer.parseInt(videoIntent.getStringExtra("roomId")) > 0);

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        assertEquals("appStartVideo()", page.lastScript());

        video.findViewById(R.id.hang_up).performClick();
        String end = endVideo(video);
        assertTrue(end, end.startsWith("appEndVideo('{\"startTime\""));
        assertTrue(end, end.endsWith("\"isFinisher\":\"1\",\"isNormal\":\"1\"}')"));
    }

    @Test
    public void closedOrFailedConsultationsAndDeniedPermissions() {
        TRTCMainActivity video = startVideo("1400000001");
        video.findViewById(R.id.close).performClick();
        assertTrue(endVideo(video).endsWith("\"isFinisher\":\"0\",\"isNormal\":\"1\"}')"));

        // no sdkAppId: the SDK answers with an error
        assertTrue(endVideo(startVideo("0")).endsWith("\"isFinisher\":\"0\",\"isNormal\":\"0\"}')"));

        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.CAMERA);
        activity.jsCallNativeLTVedio("{\"pushStreamId\":\"ps-1002\",\"userId\":\"doctor-7\",\"pbmToken\":\"tok\","
                + "\"sdkAppid\":\"1400000001\",\"mixStreamId\":\"mix-1002\"}");
        activity.onRequestPermissionsResult(31001, new String[]{Manifest.permission.CAMERA}, new int[]{-1});
        assertEquals("用户没有允许需要的权限，使用可能会受到限制！", ShadowToast.getTextOfLatestToast());
        // only the permission request was started, not the video screen
        assertEquals(31001, shadowOf(activity).getNextStartedActivityForResult().requestCode);
        assertNull(shadowOf(activity).getNextStartedActivityForResult());
    }
}
