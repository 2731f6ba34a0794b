package com.zoho.livechat.android.utils;

import android.util.Log;

/**
 * The module's shared helpers.
 */
public final class LiveChatUtil {
    private static final String TAG = "SalesIQ";

    /** The value as a string; null stays null. */
    public static String getString(Object value) {
        return value == null ? null : String.valueOf(value);
    }

    public static void log(Throwable throwable) {
        Log.e(TAG, throwable.getMessage(), throwable);
    }

    public static void log(String message) {
        Log.d(TAG, message);
    }

    /**
     * Tells the app of an SDK event; this app registers no SalesIQ listener, so the event is
     * logged.
     */
    public static void triggerSalesIQListener(String event, Object data, Object extra) {
        Log.i(TAG, event);
    }
}
