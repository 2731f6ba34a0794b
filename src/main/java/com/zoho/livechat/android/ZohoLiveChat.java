package com.zoho.livechat.android;

import com.zoho.livechat.android.operation.SalesIQApplicationManager;

/**
 * The SDK's state for the process: the application manager that init starts.
 */
public final class ZohoLiveChat {
    public static SalesIQApplicationManager applicationManager;

    public static SalesIQApplicationManager getApplicationManager() {
        return applicationManager;
    }

    public static void setApplicationManager(SalesIQApplicationManager manager) {
        applicationManager = manager;
    }
}
