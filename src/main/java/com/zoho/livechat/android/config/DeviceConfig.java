package com.zoho.livechat.android.config;

import android.content.SharedPreferences;

import com.zoho.livechat.android.modules.common.DataModule;

/**
 * The device-side state of the chat: whether a chat window is showing, and which chat.
 */
public class DeviceConfig {
    private static final DeviceConfig instance = new DeviceConfig();

    public boolean chatuilive;
    /** The brand's colour that the chat screens are drawn in; null for the app's own. */
    public Integer themeColor;
    public String liveChatID;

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
}
