/*
 * Keeps the application context in a static field from process start, so code without an activity
 * can reach it.
 */
package org.talvolio.android;

import android.app.Application;
import android.content.Context;

/**
 * The manifest's Application; gives the pages a context that outlives any activity.
 */
public class SopApplication extends Application {
    private static Context appContext;

    @Override
    public void onCreate() {
        super.onCreate();
        // Until this runs, getAppContext returns null.
        appContext = getApplicationContext();
    }

    public static Context getAppContext() {
        return appContext;
    }
}
