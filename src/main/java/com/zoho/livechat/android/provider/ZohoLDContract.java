package com.zoho.livechat.android.provider;

import android.net.Uri;
import android.provider.BaseColumns;

/**
 * The module's local store as {@link ZohoLDProvider} serves it: its authority, its URIs and its
 * tables' columns.
 */
public final class ZohoLDContract {
    /**
     * Must equal the provider's authority in the manifest. Every URI below and the provider's
     * matcher are built on it.
     */
    public static final String AUTHORITY = "com.velrolin.app.zohold";
    /**
     * Raw-query cursors watch this URI. A change notified on a table's URI lies below it, so it
     * reaches them too.
     */
    public static final Uri BASE_CONTENT_URI = Uri.parse("content://" + AUTHORITY);

    /** A read-only raw SQL query: the selection is the query and the selection args its values. */
    public static final Uri RAW_QUERY_URI = Uri.withAppendedPath(BASE_CONTENT_URI, "rawquery");

    /**
     * No instances: this class only holds names.
     */
    private ZohoLDContract() {
    }

    /**
     * The conversations, one row for each chat or call; see SalesIQChat for what the ids and
     * statuses mean.
     */
    public static final class ChatConversation implements BaseColumns {
        /**
         * This is both the table's name in SQLite and its path in the URI. Renaming it changes
         * both and needs a new database version.
         */
        public static final String TABLE_NAME = "SIQ_CONVERSATIONS";
        /**
         * Only this exact path is served. The URI with a row id appended, which insert returns,
         * does not match it.
         */
        public static final Uri contenturi = Uri.withAppendedPath(BASE_CONTENT_URI, TABLE_NAME);

        /**
         * UNIQUE in the table, so inserting a second row with the same value fails.
         */
        public static final String CONVID = "CONVID";
        public static final String CHATID = "CHATID";
        public static final String RCHATID = "RCHATID";
        public static final String VISITORID = "VISITORID";
        public static final String VISITID = "VISITID";
        /** SalesIQChat.Type's name: Chat or Call. */
        public static final String TYPE = "TYPE";
        public static final String QUESTION = "QUESTION";
        public static final String DEPTID = "DEPTID";
        public static final String DEPTNAME = "DEPTNAME";
        public static final String STATUS = "STATUS";
        public static final String STATUS_KEY = "STATUS_KEY";
        public static final String LMTIME = "LMTIME";
        public static final String LAST_INITIATED_TIME = "LAST_INITIATED_TIME";
        public static final String END_TIME = "END_TIME";
        public static final String MISSED_TIME = "MISSED_TIME";
        public static final String ATTENDER_ID = "ATTENDER_ID";
        public static final String ATTENDER = "ATTENDER";
        public static final String ATTENDER_IMGKEY = "ATTENDER_IMGKEY";
        public static final String ATTENDER_EMAIL = "ATTENDER_EMAIL";
        public static final String IS_BOT_ATTENDER = "IS_BOT_ATTENDER";
        public static final String UNREAD_COUNT = "UNREAD_COUNT";
        public static final String TIMER_START_TIME = "TIMER_START_TIME";
        public static final String TIMER_END_TIME = "TIMER_END_TIME";
        /**
         * Defaults to -1 in the table, where the other counters default to 0.
         */
        public static final String QUEUEPOSITION = "QUEUEPOSITION";
        public static final String QUEUE_START_TIME = "QUEUE_START_TIME";
        public static final String QUEUE_END_TIME = "QUEUE_END_TIME";
        public static final String SHOW_QUEUE = "SHOW_QUEUE";
        public static final String WAITING_TIMER_START_TIME = "WAITING_TIMER_START_TIME";
        public static final String DRAFT = "DRAFT";
        public static final String FEEDBACK = "FEEDBACK";
        public static final String RATING = "RATING";
        public static final String IS_TRIGGERED = "IS_TRIGGERED";
        /** SalesIQChat.TriggerData as JSON. */
        public static final String TRIGGER_DATA = "TRIGGER_DATA";
        /** SalesIQChat.Media as JSON. */
        public static final String MEDIA = "MEDIA";
        /** SalesIQChat.Extras as JSON. */
        public static final String EXTRAS = "EXTRAS";

        private ChatConversation() {
        }
    }

    /** The chat messages that came as push notifications and have not been read in the window. */
    public static final class PushNotification implements BaseColumns {
        public static final String TABLE_NAME = "SIQ_PUSH_NOTIFICATIONS";
        public static final Uri contenturi = Uri.withAppendedPath(BASE_CONTENT_URI, TABLE_NAME);

        public static final String CHATID = "CHATID";
        public static final String MESSAGE = "MESSAGE";
        public static final String TIME = "TIME";
    }
}
