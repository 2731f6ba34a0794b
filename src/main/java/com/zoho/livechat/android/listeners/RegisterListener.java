package com.zoho.livechat.android.listeners;

/**
 * Told whether a visitor's registration succeeded, or the SDK's code and message when it failed.
 */
public interface RegisterListener {
    void onSuccess();

    /**
     * Called instead of onSuccess, with the SDK's error code and message.
     */
    void onFailure(int code, String message);
}
