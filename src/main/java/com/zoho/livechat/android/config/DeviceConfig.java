package com.zoho.livechat.android.config;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.zoho.livechat.android.modules.common.DataModule;
import com.zoho.livechat.android.operation.SalesIQApplicationManager;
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

    /** The face that the chat screens' regular text is drawn in. */
    public Typeface getRegularFont() {
        return Typeface.create("sans-serif", Typeface.NORMAL);
    }

    public static DeviceConfig getInstance() {
        return instance;
    }

    /** The module's preferences, where the messaging session is kept. */
    public static SharedPreferences getPreferences() {
        return DataModule.INSTANCE.getSharedPreferences();
    }

    /** The title of the app's screen in front, which the server records as the visitor's page; null when none is. */
    public static String getCurrentAppPageTitle() {
        Activity activity = SalesIQApplicationManager.currentActivity;
        CharSequence title = activity == null ? null : activity.getTitle();
        return title == null ? null : title.toString();
    }

    /** Whether the device has a network connection. */
    public static boolean isConnectedToInternet() {
        return isConnectedToInternet(MobilistenInitProvider.application());
    }

    public static boolean isConnectedToInternet(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo network = manager == null ? null : manager.getActiveNetworkInfo();
        return network != null && network.isConnected();
    }

    public static void setChatUILive(String chatId, boolean live) {
        instance.liveChatID = chatId;
        instance.chatuilive = live;
    }
}
