package com.zoho.livechat.android.modules.commonpreferences.data.local;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;

import com.zoho.livechat.android.modules.common.DataModule;
import com.zoho.livechat.android.modules.core.domain.entities.Channel;

/**
 * The module's stored settings and the account's channel, kept in the application's preferences.
 * Init stores the screen name and app id that the server's paths name.
 */
public class CommonPreferencesLocalDataSource {
    public static final String SCREEN_NAME = "screen_name";
    public static final String APP_ID = "app_id";
    private static final String CHANNEL = "channel";

    private final SharedPreferences preferences;

    public CommonPreferencesLocalDataSource(Application application) {
        preferences = application.getSharedPreferences(DataModule.PREFERENCES_NAME, Context.MODE_PRIVATE);
    }

    public String getScreenName() {
        return preferences.getString(SCREEN_NAME, null);
    }

    public String getAppId() {
        return preferences.getString(APP_ID, null);
    }

    /** The stored channel, or null when none was synced. */
    public Channel getChannel() {
        String json = preferences.getString(CHANNEL, null);
        return json == null ? null : DataModule.INSTANCE.getGson().fromJson(json, Channel.class);
    }

    public void saveChannel(String json) {
        preferences.edit().putString(CHANNEL, json).apply();
    }

    public String getChannelJson() {
        return preferences.getString(CHANNEL, null);
    }
}
