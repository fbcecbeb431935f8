package com.mivorio.dev614192.app679673;

import android.content.Context;
import android.content.res.Resources;
import android.support.multidex.MultiDex;

import com.squareup.a.a;

/**
 * Application subclass that keeps the resources and application context and creates shared instances at startup.
 */

public class MivorioApplication extends AirBopApplication {

    private a analyticsTracker;

    private static Context appContext;
    private static Resources resources;

    /**
     * Runs before onCreate. MultiDex must be installed here, before any class in a secondary dex
     * is loaded.
     */
    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // Load the secondary dex files
        MultiDex.install(this);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        analyticsTracker = a.a;

        // These statics stay null until onCreate runs, so nothing may read them before then.
        resources = getResources();
        appContext = getApplicationContext();

        // Touch the shared instances so they are created at startup. Reading Holder.INSTANCE
        // triggers class initialization, which creates the instance.
        AppManager appManager = AppManager.Holder.INSTANCE;

        AdLoader.initialize();

        AppRegistry appRegistry = AppRegistry.Holder.INSTANCE;

    }

}
