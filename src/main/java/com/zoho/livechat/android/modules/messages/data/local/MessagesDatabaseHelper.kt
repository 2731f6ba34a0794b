/*
 * Defines the on-device SQLite schema for chat messages: a helper that creates the single messages
 * table with its indexes, and the table and column names that the data source builds its queries
 * from. The table is created on first open; when DATABASE_VERSION is raised, it is dropped and
 * created again, so all stored messages are lost. Rows are keyed by chat id and message id
 * together, and the data source's replace-on-conflict writes rely on that key.
 */
package com.zoho.livechat.android.modules.messages.data.local

import android.app.Application
import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteOpenHelper

/**
 * The messages database of one application: a single table, [MessagesTable.NAME], with a row per
 * chat id and message id.
 */
internal class MessagesDatabaseHelper(val application: Application) :
    SQLiteOpenHelper(application, DATABASE_NAME, null, DATABASE_VERSION) {

    /**
     * Runs only when the database file is first made, so a column added here reaches existing
     * installs only if DATABASE_VERSION is raised too.
     */
    override fun onCreate(db: SQLiteDatabase) {
        with(MessagesTable) {
            // With the composite key, a second row with the same chat id and message id is a
            // conflict, which the data source's writes settle by replacing the old row;
            // updateChatId depends on this when moved messages meet ones already stored under the
            // new chat id.
            db.execSQL(
                "CREATE TABLE $NAME (" +
                    "$ACKNOWLEDGEMENT_KEY TEXT, " +
                    "$CONVERSATION_ID TEXT, " +
                    "$CHAT_ID TEXT NOT NULL, " +
                    "$R_CHAT_ID TEXT, " +
                    "$MESSAGE_UID TEXT, " +
                    "$MESSAGE_TYPE TEXT NOT NULL, " +
                    "$STATUS INTEGER NOT NULL, " +
                    "$MESSAGE_ID TEXT NOT NULL, " +
                    "$SENDER TEXT, " +
                    "$MESSAGE TEXT, " +
                    "$DISPLAY_NAME TEXT, " +
                    "$ATTACHMENT TEXT, " +
                    "$EXTRAS TEXT, " +
                    "$META TEXT, " +
                    "$RESPONDED_MESSAGE TEXT, " +
                    "$REPLY_MESSAGE TEXT, " +
                    "$COMMENT TEXT, " +
                    "$IS_BOT INTEGER NOT NULL DEFAULT 0, " +
                    "$IS_READ INTEGER, " +
                    "$RATING_RESPONSE TEXT, " +
                    "$SEQUENCE_ID INTEGER, " +
                    "$CREATED_BY_GROUP_MESSAGE_ID INTEGER, " +
                    "$DELETED_TIME INTEGER, " +
                    "$EDITED_TIME INTEGER, " +
                    "$IS_TRIGGER_MESSAGE INTEGER NOT NULL DEFAULT 0, " +
                    "$IS_TYPING INTEGER, " +
                    "$SERVER_TIME INTEGER NOT NULL, " +
                    "$CLIENT_TIME INTEGER NOT NULL, " +
                    "$PREVIOUS_MESSAGE_TIME INTEGER, " +
                    "PRIMARY KEY ($CHAT_ID, $MESSAGE_ID))"
            )
            // Lookups by acknowledgement key or conversation id use these indexes; chat id needs
            // none, since it leads the primary key's index.
            db.execSQL("CREATE INDEX ${NAME}_acknowledgement_key ON $NAME ($ACKNOWLEDGEMENT_KEY)")
            db.execSQL("CREATE INDEX ${NAME}_conversation_id ON $NAME ($CONVERSATION_ID)")
        }
    }

    /** The messages are a cache of the server's: an older table is dropped and made anew. */
    override fun onUpgrade(db: SQLiteDatabase, oldVersion: Int, newVersion: Int) {
        db.execSQL("DROP TABLE IF EXISTS ${MessagesTable.NAME}")
        // Called on the same open database, so the empty table exists before the helper hands the
        // database out.
        onCreate(db)
    }

    companion object {
        const val DATABASE_NAME = "siq_messages.db"
        const val DATABASE_VERSION = 1
    }
}

/** The messages table's name and columns. */
internal object MessagesTable {
    const val NAME = "messages"

    const val ACKNOWLEDGEMENT_KEY = "acknowledgement_key"
    const val CONVERSATION_ID = "conversation_id"
    const val CHAT_ID = "chat_id"
    const val R_CHAT_ID = "r_chat_id"
    const val MESSAGE_UID = "message_uid"
    /**
     * Holds Message.Type string values, which type filters match by equality.
     */
    const val MESSAGE_TYPE = "message_type"
    /**
     * Holds Message.Status ordinals, so reordering that enum changes the meaning of every stored
     * status.
     */
    const val STATUS = "status"
    const val MESSAGE_ID = "message_id"
    const val SENDER = "sender"
    const val MESSAGE = "message"
    const val DISPLAY_NAME = "display_name"
    const val ATTACHMENT = "attachment"
    const val EXTRAS = "extras"
    const val META = "meta"
    const val RESPONDED_MESSAGE = "responded_message"
    const val REPLY_MESSAGE = "reply_message"
    const val COMMENT = "comment"
    const val IS_BOT = "is_bot"
    const val IS_READ = "is_read"
    const val RATING_RESPONSE = "rating_response"
    const val SEQUENCE_ID = "sequence_id"
    const val CREATED_BY_GROUP_MESSAGE_ID = "created_by_group_message_id"
    const val DELETED_TIME = "deleted_time"
    const val EDITED_TIME = "edited_time"
    const val IS_TRIGGER_MESSAGE = "is_trigger_message"
    const val IS_TYPING = "is_typing"
    /**
     * Every query orders by server time, then by client time.
     */
    const val SERVER_TIME = "server_time"
    const val CLIENT_TIME = "client_time"
    const val PREVIOUS_MESSAGE_TIME = "previous_message_time"
}
