/*
 * Keeps process-wide static handles: the Application set in onCreate and the activity that
 * MainActivity.onCreate registers.
 */
package com.lanmetra.thechurchapp;

import android.app.Activity;
import android.app.Application;
import android.content.Context;

public class TheChurchApp extends Application {
    private static TheChurchApp app;
    static Activity activity;

    @Override
    public void onCreate() {
        super.onCreate();
        app = this;
    }

    public static Context getAppContext() {
        // Null before onCreate has run.
        return app;
    }

    /** The activity in front. */
    public static Activity getActivity() {
        return activity;
    }
}
