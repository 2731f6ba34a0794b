package com.zoho.livechat.android.config;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.zoho.livechat.android.modules.common.DataModule;
import com.zoho.livechat.android.provider.MobilistenInitProvider;

/**
 * The device-side state of the chat: whether a chat window is showing, and which chat.
 */
public class DeviceConfig {
    private static final DeviceConfig instance = new DeviceConfig();

    public boolean chatuilive;
    /** The brand's colour that the chat screens are drawn in; null for the app's own. */
    public Integer themeColor;
    public String liveChatID;
    /** The chat that was connected while its window was in the background; its transcript is synced on return. */
    public String connectedChatIdIfChatWindowInBackground;

    public static DeviceConfig getInstance() {
        return instance;
    }

    /** The module's preferences, where the messaging session is kept. */
    public static SharedPreferences getPreferences() {
        return DataModule.INSTANCE.getSharedPreferences();
    }

    public static void setChatUILive(String chatId, boolean live) {
        instance.liveChatID = chatId;
        instance.chatuilive = live;
    }

    /** Whether the device has a network connection. */
    @SuppressWarnings("deprecation")
    public static boolean isConnectedToInternet() {
        ConnectivityManager manager = (ConnectivityManager) MobilistenInitProvider.application().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo network = manager == null ? null : manager.getActiveNetworkInfo();
        return network != null && network.isConnected();
    }
}
