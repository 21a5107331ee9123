// Stand-in for Umeng push's UmengNotifyClickActivity: an Activity that hands the intent of a tapped
// notification (one carrying a "body" extra) to onMessage(Intent), as the SDK does.
package com.umeng.message;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

public class UmengNotifyClickActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getIntent().hasExtra("body")) {
            onMessage(getIntent());
        }
    }

    public void onMessage(Intent intent) {
    }
}
