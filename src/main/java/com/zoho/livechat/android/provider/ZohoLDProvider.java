/*
 * Keeps the conversations and push-notification tables in one SQLite database and maps each
 * content URI to a table with a UriMatcher. The two table URIs can be read and written; the
 * rawquery URI can only be read. query, insert, update and delete open the database through
 * DatabaseHelper, which creates the tables on first use and recreates them when the version rises.
 * Cursors are registered for change notifications, so observers of a table's URI, or of the base
 * URI for raw queries, hear of each successful insert and of each update or delete that touched
 * rows.
 */
package com.zoho.livechat.android.provider;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;

import com.zoho.livechat.android.provider.ZohoLDContract.ChatConversation;

/**
 * The module's local store: a SQLite database served to the module's code through the content
 * resolver. Each change notifies the URI it was made on.
 */
public class ZohoLDProvider extends ContentProvider {
    /**
     * Codes the matcher returns for each URI. They only need to differ from each other and from
     * NO_MATCH.
     */
    private static final int CONVERSATIONS = 1;
    private static final int RAW_QUERY = 2;
    private static final int PUSH_NOTIFICATIONS = 3;

    /**
     * Patterns have no wildcard, so only the exact table or rawquery path matches. A row URI such
     * as .../SIQ_CONVERSATIONS/5, as insert returns, matches nothing, and query throws on it.
     */
    private static final UriMatcher URI_MATCHER = new UriMatcher(UriMatcher.NO_MATCH);

    static {
        URI_MATCHER.addURI(ZohoLDContract.AUTHORITY, ChatConversation.TABLE_NAME, CONVERSATIONS);
        URI_MATCHER.addURI(ZohoLDContract.AUTHORITY, "rawquery", RAW_QUERY);
        URI_MATCHER.addURI(ZohoLDContract.AUTHORITY, ZohoLDContract.PushNotification.TABLE_NAME, PUSH_NOTIFICATIONS);
    }

    private DatabaseHelper helper;

    @Override
    public boolean onCreate() {
        // The helper does not open the database here. It opens on the first getReadableDatabase or
        // getWritableDatabase call, so creation or upgrade runs then.
        helper = new DatabaseHelper(getContext());
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        // Reads use the readable database, and a raw query is run on it as well.
        SQLiteDatabase db = helper.getReadableDatabase();
        Cursor cursor;
        switch (URI_MATCHER.match(uri)) {
            case CONVERSATIONS:
                cursor = db.query(ChatConversation.TABLE_NAME, projection, selection, selectionArgs, null, null, sortOrder);
                break;
            case PUSH_NOTIFICATIONS:
                cursor = db.query(ZohoLDContract.PushNotification.TABLE_NAME, projection, selection, selectionArgs, null, null, sortOrder);
                break;
            case RAW_QUERY:
                // The selection is the full SQL text here, and projection and sortOrder are
                // ignored.
                cursor = db.rawQuery(selection, selectionArgs);
                break;
            default:
                // An unmatched URI is a programming error, so it is thrown rather than answered
                // with a null cursor.
                throw new IllegalArgumentException("Unknown URI: " + uri);
        }
        // A raw query may read any table, so it is told of a change to any of them.
        cursor.setNotificationUri(getContext().getContentResolver(), URI_MATCHER.match(uri) == RAW_QUERY ? ZohoLDContract.BASE_CONTENT_URI : uri);
        return cursor;
    }

    @Override
    public String getType(Uri uri) {
        // Only the conversations URI gets a directory MIME type; the other URIs answer null.
        if (URI_MATCHER.match(uri) == CONVERSATIONS) {
            return "vnd.android.cursor.dir/vnd." + ZohoLDContract.AUTHORITY + "." + ChatConversation.TABLE_NAME;
        }
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        // tableOf throws for the rawquery URI, so raw SQL cannot be used to write.
        String table = tableOf(uri);
        long id = helper.getWritableDatabase().insert(table, null, values);
        // SQLiteDatabase.insert returns -1 when the row could not be written, for example when a
        // UNIQUE CONVID is repeated. The caller then gets null and no notification is sent.
        if (id == -1) {
            return null;
        }
        notifyChange(uri);
        // The returned URI carries the new row's _ID.
        return ContentUris.withAppendedId(uri, id);
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        int rows = helper.getWritableDatabase().delete(tableOf(uri), selection, selectionArgs);
        // Observers are told only when a row actually went, so an empty delete triggers no reload.
        if (rows > 0) {
            notifyChange(uri);
        }
        return rows;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        int rows = helper.getWritableDatabase().update(tableOf(uri), values, selection, selectionArgs);
        // Same rule as delete: an update that matched no row notifies no one.
        if (rows > 0) {
            notifyChange(uri);
        }
        return rows;
    }

    @Override
    public void shutdown() {
        // Closes the database the helper opened; a later call through the helper would open it
        // again.
        helper.close();
    }

    private static String tableOf(Uri uri) {
        // Uses the same matcher as query, so the accepted paths stay the same for reads and
        // writes.
        if (URI_MATCHER.match(uri) == CONVERSATIONS) {
            return ChatConversation.TABLE_NAME;
        }
        if (URI_MATCHER.match(uri) == PUSH_NOTIFICATIONS) {
            return ZohoLDContract.PushNotification.TABLE_NAME;
        }
        // Thrown for the rawquery URI as well as unknown ones.
        throw new IllegalArgumentException("Unknown URI: " + uri);
    }

    private void notifyChange(Uri uri) {
        // A null observer means every registered observer is told, including cursors from this
        // process.
        getContext().getContentResolver().notifyChange(uri, null);
    }

    /**
     * Creates the tables; a new version starts the store afresh.
     */
    static class DatabaseHelper extends SQLiteOpenHelper {
        /**
         * The file name under the app's databases directory; changing it starts a new, empty store
         * and leaves the old file behind.
         */
        private static final String DATABASE_NAME = "zohold.db";
        /**
         * Raising this number runs onUpgrade once on each device that has an older store. Lowering
         * it makes SQLiteOpenHelper's default downgrade handling throw.
         */
        private static final int DATABASE_VERSION = 2;

        DatabaseHelper(Context context) {
            super(context, DATABASE_NAME, null, DATABASE_VERSION);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            // CONVID is UNIQUE, so a second row with the same non-null conversation id fails to
            // insert. The defaults, such as -1 for QUEUEPOSITION, match the defaults
            // CursorUtility.toChat uses.
            db.execSQL("CREATE TABLE " + ChatConversation.TABLE_NAME + " ("
                    + ChatConversation._ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
                    + ChatConversation.CONVID + " TEXT UNIQUE, "
                    + ChatConversation.CHATID + " TEXT, "
                    + ChatConversation.RCHATID + " TEXT, "
                    + ChatConversation.VISITORID + " TEXT, "
                    + ChatConversation.VISITID + " TEXT, "
                    + ChatConversation.TYPE + " TEXT DEFAULT 'Chat', "
                    + ChatConversation.QUESTION + " TEXT, "
                    + ChatConversation.DEPTID + " TEXT, "
                    + ChatConversation.DEPTNAME + " TEXT, "
                    + ChatConversation.STATUS + " INTEGER DEFAULT 0, "
                    + ChatConversation.STATUS_KEY + " TEXT, "
                    + ChatConversation.LMTIME + " INTEGER DEFAULT 0, "
                    + ChatConversation.LAST_INITIATED_TIME + " INTEGER, "
                    + ChatConversation.END_TIME + " INTEGER, "
                    + ChatConversation.MISSED_TIME + " INTEGER, "
                    + ChatConversation.ATTENDER_ID + " TEXT, "
                    + ChatConversation.ATTENDER + " TEXT, "
                    + ChatConversation.ATTENDER_IMGKEY + " TEXT, "
                    + ChatConversation.ATTENDER_EMAIL + " TEXT, "
                    + ChatConversation.IS_BOT_ATTENDER + " INTEGER DEFAULT 0, "
                    + ChatConversation.UNREAD_COUNT + " INTEGER DEFAULT 0, "
                    + ChatConversation.TIMER_START_TIME + " INTEGER DEFAULT 0, "
                    + ChatConversation.TIMER_END_TIME + " INTEGER DEFAULT 0, "
                    + ChatConversation.QUEUEPOSITION + " INTEGER DEFAULT -1, "
                    + ChatConversation.QUEUE_START_TIME + " INTEGER DEFAULT 0, "
                    + ChatConversation.QUEUE_END_TIME + " INTEGER DEFAULT 0, "
                    + ChatConversation.SHOW_QUEUE + " INTEGER DEFAULT 0, "
                    + ChatConversation.WAITING_TIMER_START_TIME + " INTEGER DEFAULT 0, "
                    + ChatConversation.DRAFT + " TEXT, "
                    + ChatConversation.FEEDBACK + " TEXT, "
                    + ChatConversation.RATING + " INTEGER DEFAULT 0, "
                    + ChatConversation.IS_TRIGGERED + " INTEGER DEFAULT 0, "
                    + ChatConversation.TRIGGER_DATA + " TEXT, "
                    + ChatConversation.MEDIA + " TEXT, "
                    + ChatConversation.EXTRAS + " TEXT)");
            // Created in the same step as the conversations table, so a fresh database always has
            // both tables.
            db.execSQL("CREATE TABLE " + ZohoLDContract.PushNotification.TABLE_NAME + " ("
                    + ZohoLDContract.PushNotification._ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
                    + ZohoLDContract.PushNotification.CHATID + " TEXT, "
                    + ZohoLDContract.PushNotification.MESSAGE + " TEXT, "
                    + ZohoLDContract.PushNotification.TIME + " INTEGER DEFAULT 0)");
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            // All stored conversations and notifications are lost on any upgrade. There is no data
            // migration.
            db.execSQL("DROP TABLE IF EXISTS " + ChatConversation.TABLE_NAME);
            db.execSQL("DROP TABLE IF EXISTS " + ZohoLDContract.PushNotification.TABLE_NAME);
            // Recreates both tables with the current schema.
            onCreate(db);
        }
    }
}
