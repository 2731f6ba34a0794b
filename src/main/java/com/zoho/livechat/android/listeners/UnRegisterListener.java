package com.zoho.livechat.android.listeners;

/**
 * Told whether the visitor was unregistered.
 */
public interface UnRegisterListener {
    void onSuccess();

    /**
     * Called instead of onSuccess, with the code and message from the SDK.
     */
    void onFailure(int code, String message);
}
