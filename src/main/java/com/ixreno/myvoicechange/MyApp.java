package com.ixreno.myvoicechange;

import android.app.Application;

/**
 * The application object. It keeps itself so that code without a context, such as the recorder
 * set-up and VoiceChangeUtils, can reach it.
 */
public class MyApp extends Application {
    private static MyApp instance;

    public static MyApp getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
    }
}
