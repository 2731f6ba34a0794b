package com.zoho.livechat.android.provider;

import android.app.Application;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;

/**
 * Declared in the manifest, so the host creates it with the application, before any activity: it
 * keeps the application for the module's code, which has no context of its own. It serves no data.
 */
public class MobilistenInitProvider extends ContentProvider {

    private static Application application;

    /**
     * Null until onCreate runs. The system runs a provider's onCreate before Application.onCreate.
     */
    public static Application application() {
        return application;
    }

    @Override
    public boolean onCreate() {
        application = (Application) getContext().getApplicationContext();
        // True reports the provider as loaded. The data methods below answer null or 0, since
        // nothing is stored here.
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        return null;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }
}
