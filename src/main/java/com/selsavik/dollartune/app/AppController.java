package com.selsavik.dollartune.app;

import android.app.Application;

import com.github.johnkil.print.PrintConfig;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;

public class AppController extends Application {

    private static AppController instance;
    private Tracker mTracker;

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        // Icon font for PrintView and the menu icons that take no font of their own.
        PrintConfig.initDefault(getAssets(), "fonts/material-icon-font.ttf");
    }

    /**
     * The application, for work that outlives a screen (server calls from receivers).
     */
    public static AppController getInstance() {
        return instance;
    }

    public synchronized Tracker getDefaultTracker() {
        if (mTracker == null) {
            mTracker = GoogleAnalytics.getInstance(this).newTracker("DollarTune");
        }
        return mTracker;
    }
}
