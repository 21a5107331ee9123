package com.priredex.ltinternethospital;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.webkit.WebView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The app's start under Robolectric: launches the manifest's launcher activity as Android does, with the
 * system property "extras" as the push's extra "extras" when given, and prints what the WebView loaded.
 * Run: mvn -q test -Dtest=AppStart ['-Dextras={"url":"x"}']
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {

    /**
     * Starts the app the same way a real launch does: the launcher component from the manifest,
     * then create, start and resume via setup.
     */
    public static Activity launch(String extras) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        // Without extras, the activity gets the bare launch intent.
        if (extras != null) {
            intent.putExtra("extras", extras);
        }
        return Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName())
                .asSubclass(Activity.class), intent).setup().get();
    }

    @Test
    public void start() throws Exception {
        // Expects the launcher activity's layout to contain R.id.webview.
        WebView webView = launch(System.getProperty("extras")).findViewById(R.id.webview);
        System.out.println("loaded: " + shadowOf(webView).getLastLoadedUrl());
        System.out.println("user agent: " + webView.getSettings().getUserAgentString());
    }
}
