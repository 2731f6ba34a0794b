package com.zoho.livechat.android.operation;

import android.app.Activity;
import com.zoho.livechat.android.utils.MobilistenUtil;
import android.app.Application;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.zoho.livechat.android.modules.common.ui.LauncherUtil;

/**
 * Started by init: keeps the application, the main thread's handler that the module posts to, and
 * the app's activity in front, which the chat screens are opened from and the launcher shows over.
 */
public class SalesIQApplicationManager implements Application.ActivityLifecycleCallbacks {
    private static Handler handler;

    public static Activity currentActivity;

    public final Application application;

    public SalesIQApplicationManager(Application application) {
        this.application = application;
        // Each construction replaces the shared handler. It posts to the main thread whichever
        // thread builds the manager.
        handler = new Handler(Looper.getMainLooper());
        application.registerActivityLifecycleCallbacks(this);
    }

    /** The main thread's handler; null before init. */
    public static Handler getHandlerInstance() {
        return handler;
    }

    @Override
    public void onActivityResumed(Activity activity) {
        // The launcher is refreshed after the new activity is recorded, so it shows over that one.
        currentActivity = activity;
        LauncherUtil.INSTANCE.refreshLauncher(false);
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        // An activity can be destroyed after the next one has resumed. Without this check, that
        // late destroy would forget the activity in front.
        if (currentActivity == activity) {
            currentActivity = null;
        }
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
    }

    @Override
    public void onActivityStarted(Activity activity) {
    }

    @Override
    public void onActivityPaused(Activity activity) {
    }

    @Override
    public void onActivityStopped(Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    /**
     * Removes the windows that taking a screenshot for the chat put over the app; with
     * stopTakingScreenshot, the visitor is no longer taking one.
     */
    public static void removeAllScreenshotWindows(boolean stopTakingScreenshot) {
        // Only the flag is reset here.
        if (stopTakingScreenshot) {
            MobilistenUtil.setTakeScreenshot(false);
        }
    }
}
