/*
 * Keeps a static reference to the running Application, set in onCreate; getInstance returns null
 * before then.
 */
package com.priredex.ltinternethospital;

import android.app.Application;

public class LangTuoApplication extends Application {
    private static LangTuoApplication instance;

    public static LangTuoApplication getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
    }
}
