package com.zoho.livechat.android.config;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Point;
import android.graphics.Typeface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.WindowManager;

import com.zoho.livechat.android.modules.common.DataModule;
import com.zoho.livechat.android.operation.SalesIQApplicationManager;
import com.zoho.livechat.android.provider.MobilistenInitProvider;

/**
 * The device-side state of the chat: whether a chat window is showing, and which chat.
 */
public class DeviceConfig {
    /**
     * Created with the class, so getInstance never returns null.
     */
    private static final DeviceConfig instance = new DeviceConfig();

    /**
     * Whether a chat window is showing; set together with liveChatID through setChatUILive.
     */
    public boolean chatuilive;
    /** The brand's colour that the chat screens are drawn in; null for the app's own. */
    public Integer themeColor;
    /**
     * The chat that the showing window is for.
     */
    public String liveChatID;
    /** The face of the chat screens' titles. */
    public Typeface mediumFont = Typeface.create("sans-serif-medium", Typeface.NORMAL);
    /** The chat that was connected while its window was in the background; its transcript is synced on return. */
    public String connectedChatIdIfChatWindowInBackground;
    /** The face of the chat screens' regular text. */
    public Typeface regularFont = Typeface.DEFAULT;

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
        // Null both when no activity is in front and when its title is null.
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
        // False when the connectivity service or an active network is missing.
        return network != null && network.isConnected();
    }

    public static void setChatUILive(String chatId, boolean live) {
        // Both fields are set together; passing live false still stores the given chat id.
        instance.liveChatID = chatId;
        instance.chatuilive = live;
    }

    /** Whether the device is a tablet: its smallest width is 600 dp or more. */
    public static boolean isTablet() {
        Configuration configuration = MobilistenInitProvider.application().getResources().getConfiguration();
        // E.g. 600 dp counts as a tablet; 599 dp doesn't.
        return configuration.smallestScreenWidthDp >= 600;
    }

    /** The dp length in the screen's pixels. */
    public static int dpToPx(float dp) {
        // Uses the system's density, not a context's: 16 dp at density 2.625 gives 42 px.
        return Math.round(dp * Resources.getSystem().getDisplayMetrics().density);
    }

    /** The screen's full size in pixels, its bars included. */
    public static Point getRealScreenSize() {
        Point size = new Point();
        WindowManager windowManager = (WindowManager) MobilistenInitProvider.application().getSystemService(Context.WINDOW_SERVICE);
        windowManager.getDefaultDisplay().getRealSize(size);
        return size;
    }

    public static int getDeviceWidth() {
        // The system display's metrics, unlike getRealScreenSize, which counts the bars.
        return Resources.getSystem().getDisplayMetrics().widthPixels;
    }

    public static int getDeviceHeight() {
        return Resources.getSystem().getDisplayMetrics().heightPixels;
    }
}
