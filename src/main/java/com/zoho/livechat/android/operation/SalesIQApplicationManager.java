package com.zoho.livechat.android.operation;

import android.app.Application;
import android.os.Handler;
import android.os.Looper;

/**
 * Started by init: keeps the application and the main thread's handler that the module posts to.
 */
public class SalesIQApplicationManager {
    private static Handler handler;

    public final Application application;

    public SalesIQApplicationManager(Application application) {
        this.application = application;
        handler = new Handler(Looper.getMainLooper());
    }

    /** The main thread's handler; null before init. */
    public static Handler getHandlerInstance() {
        return handler;
    }
}
