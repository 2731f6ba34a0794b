package com.zoho.livechat.android.utils;

import android.util.Log;

import com.zoho.livechat.android.models.SalesIQChat;
import com.zoho.livechat.android.modules.conversations.data.repositories.ConversationsRepositoryMappers;
import com.zoho.livechat.android.provider.CursorUtility;
import com.zoho.livechat.android.provider.ZohoLDContract.ChatConversation;

import java.util.ArrayList;

/**
 * The module's shared helpers.
 */
public final class LiveChatUtil {
    private static final String TAG = "SalesIQ";

    /** The value as a string; null stays null. */
    public static String getString(Object value) {
        return value == null ? null : String.valueOf(value);
    }

    public static void log(Throwable throwable) {
        Log.e(TAG, throwable.getMessage(), throwable);
    }

    public static void log(String message) {
        Log.d(TAG, message);
    }

    /**
     * Tells the app of an SDK event; this app registers no SalesIQ listener, so the event is
     * logged.
     */
    public static void triggerSalesIQListener(String event, Object data, Object extra) {
        Log.i(TAG, event);
    }

    /** The conversation with this chat id (CHATID), or null. */
    public static SalesIQChat getChat(String chid) {
        if (chid == null) {
            return null;
        }
        return CursorUtility.getChat(ChatConversation.CHATID + "=?", new String[]{chid});
    }

    /** The conversation with this conversation id (CONVID, the acknowledgement key), or null. */
    public static SalesIQChat getChatFromConvID(String convId) {
        if (convId == null) {
            return null;
        }
        return CursorUtility.getChat(ChatConversation.CONVID + "=?", new String[]{convId});
    }

    /**
     * The conversation that has this id as its conversation id, chat id or visitor id, tried in
     * that order; null when none has.
     */
    public static SalesIQChat getChatWithAnyId(String id) {
        if (id == null) {
            return null;
        }
        SalesIQChat chat = getChatFromConvID(id);
        if (chat == null) {
            chat = getChat(id);
        }
        if (chat == null) {
            chat = CursorUtility.getChat(ChatConversation.VISITORID + "=?", new String[]{id});
        }
        return chat;
    }

    /**
     * The local chat id for a chat id that the messaging socket names (RCHATID); the id itself when
     * it already is a local chat id or no conversation has it.
     */
    public static String getChatid(String chid) {
        if (chid == null) {
            return null;
        }
        SalesIQChat chat = CursorUtility.getChat(ChatConversation.RCHATID + "=?", new String[]{chid});
        return chat != null && chat.getChid() != null ? chat.getChid() : chid;
    }

    /**
     * The chat ids of the open conversations, chats and calls: connected ones (status 2) and
     * waiting ones (1, 5) that the server has created (with a visitor id). Missed (3), closed (4),
     * triggered (6) and proactive (7) ones are not open.
     */
    public static ArrayList<String> getAllOpenChatIds() {
        ArrayList<String> args = new ArrayList<>();
        String selection = openChatsSelection(args);
        return CursorUtility.getChatIds(selection, args.toArray(new String[0]));
    }

    /** The chat ids of the open conversations of this type; see getAllOpenChatIds(). */
    public static ArrayList<String> getAllOpenChatIds(SalesIQChat.Type type) {
        ArrayList<String> args = new ArrayList<>();
        String selection = openChatsSelection(args) + " AND " + ChatConversation.TYPE + "=?";
        args.add(type.name());
        return CursorUtility.getChatIds(selection, args.toArray(new String[0]));
    }

    /** The chat ids of the connected conversations (status 2). */
    public static ArrayList<String> getConnectedChatIds() {
        return CursorUtility.getChatIds(ChatConversation.STATUS + "=?", new String[]{"2"});
    }

    /** The most recently changed chat (not call), whatever its status; null when there is none. */
    public static SalesIQChat getRecentChat() {
        return CursorUtility.getChat(ChatConversation.TYPE + "=?", new String[]{SalesIQChat.Type.Chat.name()});
    }

    /** Whether a triggered chat (status 6) waits that the server has not created yet. */
    public static boolean isTriggerChatAvailable() {
        return CursorUtility.getChat(ChatConversation.STATUS + "=? AND " + ChatConversation.VISITORID + " IS NULL", new String[]{"6"}) != null;
    }

    /** Deletes the triggered chats (status 6) that the server has not created yet. */
    public static void deleteTriggerChat() {
        CursorUtility.delete(null, ChatConversation.contenturi,
                ChatConversation.STATUS + "=? AND " + ChatConversation.VISITORID + " IS NULL", new String[]{"6"});
    }

    /**
     * The STATUS clause of the open conversations, one fragment for each status that is left out;
     * waiting statuses 1 and 5 are left out only while the server has not created the chat.
     */
    private static String openChatsSelection(ArrayList<String> args) {
        StringBuilder selection = new StringBuilder();
        for (int status : new int[]{1, 3, 4, 5, 6, 7}) {
            if (selection.length() > 0) {
                selection.append(" AND ");
            }
            selection.append(ConversationsRepositoryMappers.Companion.getINSTANCE1().invoke(status));
            args.add(String.valueOf(status));
        }
        return "(" + selection + ")";
    }
}
