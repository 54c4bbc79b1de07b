/*
 * Keeps the running Application in a static field, so code without a Context can reach it, and
 * sets up ApiManager at start-up.
 */
package com.branoren.like4like.application;

import android.app.Application;
import android.content.Context;

import com.branoren.instagramapi.ApiManager;

public class MyApplication extends Application {

    private static MyApplication sInstance;

    @Override
    public void onCreate() {
        super.onCreate();
        // Set before ApiManager is initialized, so code run during that setup can already use
        // getContext.
        sInstance = this;
        ApiManager.sharedInstance().initialize(this);
    }

    public static Context getContext() {
        return sInstance;
    }

    public static String getResourceString(int resId) {
        return sInstance.getString(resId);
    }
}
