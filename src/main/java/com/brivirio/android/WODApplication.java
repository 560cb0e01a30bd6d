/*
 * Keeps the running application object in a static field, so code without a Context can reach
 * resources and the shared preferences file, and installs Helpshift when the process starts.
 * getContext and getSharedPreferences both read that static field, so onCreate must have run
 * before either is called.
 */
package com.brivirio.android;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;

import com.helpshift.All;
import com.helpshift.Core;
import com.helpshift.exceptions.InstallException;

/**
 * The application: gives the screens its context and the preferences they share, and sets up
 * Helpshift with the keys of its string resources.
 */
public class WODApplication extends Application {

    private static final String PREFS_FILE = "WODGlobalPrefs";
    private static WODApplication instance;

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        Core.init(All.getInstance());
        try {
            Core.install(this, getString(R.string.helpshift_api_key), getString(R.string.helpshift_domain), getString(R.string.helpshift_app_id));
        } catch (InstallException e) {
            // A failed install is only logged, and the app goes on starting without Helpshift.
            e.printStackTrace();
        }
    }

    public static Context getContext() {
        return instance;
    }

    public static SharedPreferences getSharedPreferences() {
        return instance.getSharedPreferences(PREFS_FILE, Context.MODE_PRIVATE);
    }
}
