/*
 * Stores the application object, its resources and the system audio manager in static fields
 * during onCreate, so other code can reach them through static getters without holding a Context.
 */
package com.dravelin.facelivedetection.application;

import android.app.Application;
import android.content.Context;
import android.content.res.Resources;
import android.media.AudioManager;

import com.dravelin.facelivedetection.utils.FileUtils;

public class MainApplication extends Application {
    private static Context mContext;
    private static MainApplication mMainApplication;
    private static Resources mResources;
    private static AudioManager mAudioManager;
    @Override
    public void onCreate() {
        super.onCreate();

        // The context is captured first because the crash handler setup two lines down is passed
        // it; every getter here returns null until this method has run.
        mContext =getApplicationContext();
        FileUtils.init(this);
        CrashHandler.getInstance().init(mContext);
        mMainApplication = this;
        mResources =mContext.getResources();
        mAudioManager = (AudioManager) mContext.getSystemService(AUDIO_SERVICE);
    }

    public static MainApplication getMainApplication() {
        return mMainApplication;
    }
    public static AudioManager getAudioManager() {
        return mAudioManager;
    }
    public static Resources getResourcesNew()
    {
        return mResources;
    }
}
