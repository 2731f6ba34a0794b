package com.zoho.livechat.android.listeners;

/**
 * Told when the SDK has started, or the SDK's code and message when it could not.
 */
public interface InitListener {
    void onInitSuccess();

    /**
     * Called instead of onInitSuccess, with the SDK's error code and message.
     */
    void onInitError(int code, String message);
}
