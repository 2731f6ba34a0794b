package com.zoho.livechat.android.modules.commonpreferences.data.local;

import android.app.Application;
import android.content.SharedPreferences;

import com.zoho.livechat.android.modules.common.DataModule;
import com.zoho.livechat.android.modules.common.result.SalesIQResult;
import com.zoho.livechat.android.modules.commonpreferences.domain.entities.PreferenceKey;
import com.zoho.livechat.android.modules.core.domain.entities.Channel;
import com.zoho.livechat.android.provider.MobilistenInitProvider;

import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * The module's stored settings, the visitor's details and the account's channel, kept in the
 * running application's preferences. Init stores the screen name and app id that the server's
 * paths name; the messaging connection stores the visitor's ids.
 */
public class CommonPreferencesLocalDataSource {
    /**
     * These strings are the keys stored on disk. Renaming one leaves earlier values under the old
     * key.
     */
    public static final String SCREEN_NAME = "screen_name";
    public static final String APP_ID = "app_id";
    public static final String VISITOR_WMS_ID = "visitor_wms_id";
    public static final String CVUID = "cvuid";
    /**
     * The channel is kept as JSON text and parsed through Gson on each getChannel.
     */
    private static final String CHANNEL = "channel";

    private static CommonPreferencesLocalDataSource instance;

    /** The module's preferences belong to the application that runs it. */
    public CommonPreferencesLocalDataSource(Application application) {
    }

    /** A shared instance; it keeps nothing itself, so it serves every application. */
    public static synchronized CommonPreferencesLocalDataSource getInstance(Application application) {
        if (instance == null) {
            instance = new CommonPreferencesLocalDataSource(application);
        }
        return instance;
    }

    /** The shared instance for the running application. */
    public static CommonPreferencesLocalDataSource getInstance() {
        return getInstance(MobilistenInitProvider.application());
    }

    private static SharedPreferences preferences() {
        // Every read and write goes to DataModule's shared preferences.
        return DataModule.INSTANCE.getSharedPreferences();
    }

    private String get(String key) {
        // A key that was never stored reads as null.
        return preferences().getString(key, null);
    }

    public String getScreenName() {
        return get(SCREEN_NAME);
    }

    public String getAppId() {
        return get(APP_ID);
    }

    public String getVisitorWmsId() {
        return get(VISITOR_WMS_ID);
    }

    /** The visitor's id that the app registered. */
    public String getCVUID() {
        return get(CVUID);
    }

    public String getAVUID() {
        return get("avuid");
    }

    public String getVisitorName() {
        return get(PreferenceKey.VisitorName.getValue());
    }

    public String getVisitorEmail() {
        return get(PreferenceKey.VisitorEmail.getValue());
    }

    public String getVisitorPhone() {
        return get(PreferenceKey.VisitorPhone.getValue());
    }

    public String getZldp() {
        return get("zldp");
    }

    public String getZldt() {
        return get("zldt");
    }

    public SalesIQResult<String> getString(String key) {
        // The error is never set here; a missing key gives null data.
        return new SalesIQResult<>(get(key), null);
    }

    public SalesIQResult<Boolean> getBoolean(String key, boolean defaultValue) {
        return new SalesIQResult<>(preferences().getBoolean(key, defaultValue), null);
    }

    public SalesIQResult<Long> getLong(String key, long defaultValue) {
        return new SalesIQResult<>(preferences().getLong(key, defaultValue), null);
    }

    public SalesIQResult<Boolean> contains(String key) {
        return new SalesIQResult<>(preferences().contains(key), null);
    }

    public void putBoolean(String key, boolean value) {
        // apply writes to disk in the background, but a read straight after already sees the new
        // value.
        preferences().edit().putBoolean(key, value).apply();
    }

    public void putString(String key, String value) {
        preferences().edit().putString(key, value).apply();
    }

    /**
     * The stored set, as a copy that the caller may change and store again; null when none is
     * stored.
     */
    public static SalesIQResult<Set<String>> getStringSet(PreferenceKey key) {
        Set<String> set = preferences().getStringSet(key.getValue(), null);
        // Copied because SharedPreferences does not support changing the returned set in place.
        // The copy can be changed and saved.
        return new SalesIQResult<>(set == null ? null : new HashSet<>(set), null);
    }

    /**
     * Stores the values (booleans, strings and string sets; null removes the key) in one edit: with
     * commit before returning, else in the background.
     */
    @SuppressWarnings("unchecked")
    public void save(Map<String, ?> values, boolean commit) {
        SharedPreferences.Editor editor = preferences().edit();
        for (Map.Entry<String, ?> entry : values.entrySet()) {
            Object value = entry.getValue();
            // A null value removes the key rather than storing null.
            if (value == null) {
                editor.remove(entry.getKey());
            } else if (value instanceof Boolean) {
                editor.putBoolean(entry.getKey(), (Boolean) value);
            } else if (value instanceof Set) {
                // The set is taken to hold only strings; the cast is not checked.
                editor.putStringSet(entry.getKey(), (Set<String>) value);
            } else {
                // Any other type, numbers included, is stored as its toString text, so it must be
                // read back with getString.
                editor.putString(entry.getKey(), value.toString());
            }
        }
        if (commit) {
            // commit blocks until the values are on disk, while apply returns at once. Both update
            // the in-memory values before returning.
            editor.commit();
        } else {
            editor.apply();
        }
    }

    public void remove(String key) {
        preferences().edit().remove(key).apply();
    }

    /** The stored channel, or null when none was synced. */
    public Channel getChannel() {
        String json = get(CHANNEL);
        // Parsed again on each call, so each caller gets its own Channel object.
        return json == null ? null : DataModule.INSTANCE.getGson().fromJson(json, Channel.class);
    }

    public String getChannelJson() {
        return get(CHANNEL);
    }

    public void saveChannel(String json) {
        preferences().edit().putString(CHANNEL, json).apply();
    }
}
