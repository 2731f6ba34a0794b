/*
 * Maps the SIQ_CONVERSATIONS table's rows to SalesIQChat objects and back, and runs raw read
 * queries, through the content resolver of the application that MobilistenInitProvider keeps (or a
 * resolver the caller passes), so the calls reach ZohoLDProvider. Writes build their columns in
 * toContentValues and reads rebuild chats in toChat, which uses the null-tolerant column getters
 * at the end; JSON columns go through the shared Gson of JsonParsingModule. The chat readers sort
 * by LMTIME descending, so the newest conversation comes first. Exceptions are caught and logged,
 * and callers get null, an empty or partial list, or 0 instead.
 */
package com.zoho.livechat.android.provider;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;

import com.google.gson.Gson;
import com.zoho.livechat.android.models.SalesIQChat;
import com.zoho.livechat.android.modules.common.JsonParsingModule;
import com.zoho.livechat.android.provider.ZohoLDContract.ChatConversation;
import com.zoho.livechat.android.utils.LiveChatUtil;

import java.util.ArrayList;

/**
 * Reads and writes the local store's conversations through the application's content resolver.
 * A failing write is logged, not thrown.
 */
public final class CursorUtility {

    /**
     * Only static helpers; no instances.
     */
    private CursorUtility() {
    }

    /**
     * Depends on MobilistenInitProvider.onCreate having stored the application, which happens when
     * the host process starts its providers; before that, application() is null and this call
     * throws.
     */
    private static ContentResolver contentResolver() {
        return MobilistenInitProvider.application().getContentResolver();
    }

    /**
     * One shared Gson is used for writing and reading the JSON columns, so both sides use the same
     * settings.
     */
    private static Gson gson() {
        return JsonParsingModule.gson;
    }

    /** Runs a read-only SQL query on the store; the caller closes the cursor. */
    public static Cursor executeRawQuery(String query) {
        // With no ? placeholders, the query text must carry its own values.
        return executeRawQuery(query, null);
    }

    /** Runs a read-only SQL query on the store with its ? values; the caller closes the cursor. */
    public static Cursor executeRawQuery(String query, String[] selectionArgs) {
        // The provider runs the selection string as the whole SQL text through rawQuery. The
        // cursor is registered on the base URI, so it hears of changes to any table.
        return contentResolver().query(ZohoLDContract.RAW_QUERY_URI, null, query, selectionArgs, null);
    }

    /**
     * Writes the chat to its row, matched by CONVID (by CHATID when it has no conversation id), or
     * inserts a row when none matches. A null chat writes nothing.
     */
    public static synchronized void syncConversation(SalesIQChat chat) {
        // Nothing to write and no row to match, so the method returns before touching the store.
        if (chat == null) {
            return;
        }
        // The class lock makes the update-then-insert a single step for callers in this process.
        // Without it, two syncs of the same new chat could both see 0 updated rows and both
        // insert.
        try {
            ContentResolver resolver = contentResolver();
            ContentValues values = toContentValues(chat);
            // Starting at 0 means a chat with neither a conversation id nor a chat id skips both
            // updates and is always inserted.
            int rows = 0;
            if (chat.getConvID() != null) {
                // When the chat has a CONVID, that is the only key tried. A chat with CONVID "v9"
                // and CHATID "c1" never updates a row stored earlier under "c1" with no CONVID. It
                // inserts a second row instead.
                rows = resolver.update(ChatConversation.contenturi, values, ChatConversation.CONVID + "=?", new String[]{chat.getConvID()});
            } else if (chat.getChid() != null) {
                rows = resolver.update(ChatConversation.contenturi, values, ChatConversation.CHATID + "=?", new String[]{chat.getChid()});
            }
            // 0 rows means no row matched, so a new row is added. The insert is allowed because
            // the CONVID matched nothing (or is null, which SQLite lets repeat in a UNIQUE
            // column).
            if (rows == 0) {
                resolver.insert(ChatConversation.contenturi, values);
            }
        } catch (Exception e) {
            LiveChatUtil.log(e);
        }
    }

    /** Deletes the rows of the URI that the selection matches; returns how many went. */
    public static int delete(ContentResolver resolver, Uri uri, String selection, String[] selectionArgs) {
        try {
            // A null resolver falls back to the application's.
            return (resolver != null ? resolver : contentResolver()).delete(uri, selection, selectionArgs);
        } catch (Exception e) {
            LiveChatUtil.log(e);
            // A failure returns 0, the same as a selection that matched nothing, so callers cannot
            // tell the two apart.
            return 0;
        }
    }

    /**
     * Deletes a conversation, found by its chat id or its visitor id; with matchBothIds a row must
     * have both. Returns how many rows went.
     *
     * @param resolver       the resolver to use; the application's when null
     * @param deleteMessages whether the conversation's messages go too
     */
    public static int deleteConversation(ContentResolver resolver, String visitorId, String chatId, boolean deleteMessages, boolean matchBothIds) {
        String selection;
        String[] selectionArgs;
        // Example: chatId "c1", visitorId "v1" and matchBothIds false give "CHATID=? OR
        // VISITORID=?". That removes c1 and every other conversation of visitor v1; with
        // matchBothIds true only rows having both ids go.
        if (chatId != null && visitorId != null) {
            selection = ChatConversation.CHATID + "=? " + (matchBothIds ? "AND " : "OR ") + ChatConversation.VISITORID + "=?";
            selectionArgs = new String[]{chatId, visitorId};
        } else if (chatId != null && !matchBothIds) {
            selection = ChatConversation.CHATID + "=?";
            selectionArgs = new String[]{chatId};
        } else if (visitorId != null && !matchBothIds) {
            selection = ChatConversation.VISITORID + "=?";
            selectionArgs = new String[]{visitorId};
        } else {
            // No usable id: nothing is deleted and 0 is returned.
            return 0;
        }
        // Goes through delete, so a failure is logged and counted as 0 rows.
        int rows = delete(resolver, ChatConversation.contenturi, selection, selectionArgs);
        if (deleteMessages) {
            // TODO(messages-store): delete the conversation's messages once the messages store is built.
            LiveChatUtil.log("Messages of conversation " + chatId + " are kept: no messages store");
        }
        // Counts conversation rows only.
        return rows;
    }

    /**
     * The most recently changed conversation that the selection matches, or null.
     */
    public static SalesIQChat getChat(String selection, String[] selectionArgs) {
        // try-with-resources closes the cursor even when toChat throws. The LMTIME DESC order
        // makes the first row the latest-changed match; rows with equal times come in no set
        // order.
        try (Cursor cursor = contentResolver().query(ChatConversation.contenturi, null, selection, selectionArgs,
                ChatConversation.LMTIME + " DESC")) {
            // A null cursor (the provider could not be reached) and an empty result both end in
            // null.
            if (cursor != null && cursor.moveToFirst()) {
                return toChat(cursor);
            }
        } catch (Exception e) {
            LiveChatUtil.log(e);
        }
        return null;
    }

    /**
     * The conversations that the selection matches (all for a null selection), most recently
     * changed first, as the home screen lists them.
     */
    public static ArrayList<SalesIQChat> getChats(String selection, String[] selectionArgs) {
        ArrayList<SalesIQChat> chats = new ArrayList<>();
        try (Cursor cursor = contentResolver().query(ChatConversation.contenturi, null, selection, selectionArgs,
                ChatConversation.LMTIME + " DESC")) {
            // If a row fails partway, the exception is logged and the chats read before it are
            // still returned.
            while (cursor != null && cursor.moveToNext()) {
                chats.add(toChat(cursor));
            }
        } catch (Exception e) {
            LiveChatUtil.log(e);
        }
        return chats;
    }

    /**
     * The chat ids (CHATID) of the conversations that the selection matches, most recently changed
     * first; rows with no chat id are left out.
     */
    public static ArrayList<String> getChatIds(String selection, String[] selectionArgs) {
        ArrayList<String> chatIds = new ArrayList<>();
        // Only CHATID is fetched, which is why the value is read at index 0.
        try (Cursor cursor = contentResolver().query(ChatConversation.contenturi, new String[]{ChatConversation.CHATID},
                selection, selectionArgs, ChatConversation.LMTIME + " DESC")) {
            while (cursor != null && cursor.moveToNext()) {
                String chatId = cursor.getString(0);
                // Skips null ids and repeats, keeping each id at its newest position. Rows c2, c1,
                // c2 give [c2, c1]. The contains check scans the whole list, so the cost grows
                // with the square of the number of rows.
                if (chatId != null && !chatIds.contains(chatId)) {
                    chatIds.add(chatId);
                }
            }
        } catch (Exception e) {
            LiveChatUtil.log(e);
        }
        return chatIds;
    }

    /**
     * Every listed column is written, null values included, so an update overwrites a stored value
     * with null when the chat's field is null. END_TIME and _ID are not written: an update keeps
     * them, and an insert gets null and a new id.
     */
    private static ContentValues toContentValues(SalesIQChat chat) {
        ContentValues values = new ContentValues();
        values.put(ChatConversation.CONVID, chat.getConvID());
        values.put(ChatConversation.CHATID, chat.getChid());
        values.put(ChatConversation.RCHATID, chat.getRchatid());
        values.put(ChatConversation.VISITORID, chat.getVisitorid());
        values.put(ChatConversation.VISITID, chat.getVisitid());
        // Stores the enum's name, which toChat maps back by comparing against Call.
        values.put(ChatConversation.TYPE, chat.getType().name());
        values.put(ChatConversation.QUESTION, chat.getQuestion());
        values.put(ChatConversation.DEPTID, chat.getDeptid());
        values.put(ChatConversation.DEPTNAME, chat.getDepartmentName());
        values.put(ChatConversation.STATUS, chat.getStatus());
        values.put(ChatConversation.STATUS_KEY, chat.getStatusKey());
        values.put(ChatConversation.LMTIME, chat.getLastmsgtime());
        values.put(ChatConversation.LAST_INITIATED_TIME, chat.getChatLastInitiatedTime());
        values.put(ChatConversation.MISSED_TIME, chat.getMissedTime());
        values.put(ChatConversation.ATTENDER_ID, chat.getAttenderid());
        values.put(ChatConversation.ATTENDER, chat.getAttenderName());
        values.put(ChatConversation.ATTENDER_IMGKEY, chat.getAttenderImgkey());
        values.put(ChatConversation.ATTENDER_EMAIL, chat.getAttenderEmail());
        // Booleans are stored as 1 and 0, which toChat turns back by comparing with 1.
        values.put(ChatConversation.IS_BOT_ATTENDER, chat.isBotAttender() ? 1 : 0);
        values.put(ChatConversation.UNREAD_COUNT, chat.getUnreadCount());
        values.put(ChatConversation.TIMER_START_TIME, chat.getTimerStartTime());
        values.put(ChatConversation.TIMER_END_TIME, chat.getTimerEndTime());
        values.put(ChatConversation.QUEUEPOSITION, chat.getQueuePosition());
        values.put(ChatConversation.QUEUE_START_TIME, chat.getQueueStartTime());
        values.put(ChatConversation.QUEUE_END_TIME, chat.getQueueEndTime());
        values.put(ChatConversation.SHOW_QUEUE, chat.canShowQueue() ? 1 : 0);
        values.put(ChatConversation.WAITING_TIMER_START_TIME, chat.getWaitingTimerStartTime());
        values.put(ChatConversation.DRAFT, chat.getDraft());
        values.put(ChatConversation.FEEDBACK, chat.getFeedback());
        values.put(ChatConversation.RATING, chat.getRating());
        values.put(ChatConversation.IS_TRIGGERED, chat.isTriggeredChat() ? 1 : 0);
        // Nested objects are stored as JSON text; a null object stays SQL NULL, not the text
        // "null".
        values.put(ChatConversation.TRIGGER_DATA, chat.getTriggerData() != null ? gson().toJson(chat.getTriggerData()) : null);
        values.put(ChatConversation.MEDIA, chat.getMedia() != null ? gson().toJson(chat.getMedia()) : null);
        values.put(ChatConversation.EXTRAS, chat.getExtras() != null ? gson().toJson(chat.getExtras()) : null);
        return values;
    }

    /**
     * The chat at the cursor's row; a column the cursor lacks keeps the chat's default.
     */
    private static SalesIQChat toChat(Cursor cursor) {
        // Read first so the constructor gets the chat's type.
        String type = getString(cursor, ChatConversation.TYPE);
        // A null or unknown TYPE value becomes Chat; only the exact text "Call" gives Call.
        SalesIQChat chat = new SalesIQChat(
                getString(cursor, ChatConversation.CONVID),
                getString(cursor, ChatConversation.CHATID),
                getString(cursor, ChatConversation.VISITORID),
                getLong(cursor, ChatConversation.LMTIME, 0L),
                getInt(cursor, ChatConversation.STATUS, 0),
                SalesIQChat.Type.Call.name().equals(type) ? SalesIQChat.Type.Call : SalesIQChat.Type.Chat
        );
        chat.setRchatid(getString(cursor, ChatConversation.RCHATID));
        chat.setVisitid(getString(cursor, ChatConversation.VISITID));
        chat.setQuestion(getString(cursor, ChatConversation.QUESTION));
        chat.setDeptid(getString(cursor, ChatConversation.DEPTID));
        chat.setDepartmentName(getString(cursor, ChatConversation.DEPTNAME));
        chat.setStatusKey(getString(cursor, ChatConversation.STATUS_KEY));
        // Read as nullable so that a missing time stays null rather than turning into 0.
        chat.setChatLastInitiatedTime(getLongOrNull(cursor, ChatConversation.LAST_INITIATED_TIME));
        chat.setMissedTime(getLongOrNull(cursor, ChatConversation.MISSED_TIME));
        chat.setAttenderid(getString(cursor, ChatConversation.ATTENDER_ID));
        chat.setAttenderName(getString(cursor, ChatConversation.ATTENDER));
        chat.setAttenderImgkey(getString(cursor, ChatConversation.ATTENDER_IMGKEY));
        chat.setAttenderEmail(getString(cursor, ChatConversation.ATTENDER_EMAIL));
        chat.setIsBotAttender(getInt(cursor, ChatConversation.IS_BOT_ATTENDER, 0) == 1);
        chat.setUnreadCount(getInt(cursor, ChatConversation.UNREAD_COUNT, 0));
        chat.setTimerStartTime(getLong(cursor, ChatConversation.TIMER_START_TIME, 0L));
        chat.setTimerEndTime(getInt(cursor, ChatConversation.TIMER_END_TIME, 0));
        // -1 matches the column's own default for QUEUEPOSITION.
        chat.setQueuePosition(getInt(cursor, ChatConversation.QUEUEPOSITION, -1));
        chat.setQueueStartTime(getLong(cursor, ChatConversation.QUEUE_START_TIME, 0L));
        chat.setQueueEndTime(getLong(cursor, ChatConversation.QUEUE_END_TIME, 0L));
        chat.showQueue(getInt(cursor, ChatConversation.SHOW_QUEUE, 0) == 1);
        chat.setWaitingTimerStartTime(getLong(cursor, ChatConversation.WAITING_TIMER_START_TIME, 0L));
        chat.setDraft(getString(cursor, ChatConversation.DRAFT));
        chat.setFeedback(getString(cursor, ChatConversation.FEEDBACK));
        chat.setRating(getInt(cursor, ChatConversation.RATING, 0));
        chat.setTriggeredChat(getInt(cursor, ChatConversation.IS_TRIGGERED, 0) == 1);
        // JSON that cannot be parsed leaves the field null instead of failing the whole row.
        chat.setTriggerData(fromJson(getString(cursor, ChatConversation.TRIGGER_DATA), SalesIQChat.TriggerData.class));
        chat.setMedia(fromJson(getString(cursor, ChatConversation.MEDIA), SalesIQChat.Media.class));
        chat.setExtras(fromJson(getString(cursor, ChatConversation.EXTRAS), SalesIQChat.Extras.class));
        return chat;
    }

    /** Null for null or unreadable JSON. */
    private static <T> T fromJson(String json, Class<T> type) {
        // Empty text is treated like null, so Gson is not asked to parse it.
        if (json == null || json.isEmpty()) {
            return null;
        }
        try {
            return gson().fromJson(json, type);
        } catch (Exception e) {
            LiveChatUtil.log(e);
            return null;
        }
    }

    /**
     * getColumnIndex returns -1 for a column the cursor lacks; that case is handled like SQL NULL,
     * so the caller gets null or its default.
     */
    private static String getString(Cursor cursor, String column) {
        int index = cursor.getColumnIndex(column);
        return index < 0 || cursor.isNull(index) ? null : cursor.getString(index);
    }

    /**
     * Returns the default for NULL as well, because Cursor.getInt would give 0 for it.
     */
    private static int getInt(Cursor cursor, String column, int defaultValue) {
        int index = cursor.getColumnIndex(column);
        return index < 0 || cursor.isNull(index) ? defaultValue : cursor.getInt(index);
    }

    private static long getLong(Cursor cursor, String column, long defaultValue) {
        int index = cursor.getColumnIndex(column);
        return index < 0 || cursor.isNull(index) ? defaultValue : cursor.getLong(index);
    }

    /**
     * Boxed so that NULL and a missing column can come back as null, which getLong cannot express.
     */
    private static Long getLongOrNull(Cursor cursor, String column) {
        int index = cursor.getColumnIndex(column);
        return index < 0 || cursor.isNull(index) ? null : cursor.getLong(index);
    }
}
