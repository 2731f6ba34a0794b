package com.zoho.livechat.android.modules.conversations.data.local

import android.content.ContentResolver
import android.content.ContentValues
import com.zoho.livechat.android.models.SalesIQChat
import com.zoho.livechat.android.modules.common.DataModule
import com.zoho.livechat.android.modules.common.result.SalesIQResult
import com.zoho.livechat.android.provider.CursorUtility
import com.zoho.livechat.android.provider.MobilistenInitProvider
import com.zoho.livechat.android.provider.ZohoLDContract.ChatConversation

/**
 * The conversations in the local store. Each call reads or writes the store at once, so callers
 * run it off the main thread; a failure comes back in the result.
 */
class ConversationsLocalDataSource {

    /**
     * Read on each use from the running application rather than held.
     */
    private val contentResolver: ContentResolver
        get() = MobilistenInitProvider.application().contentResolver

    private fun update(values: ContentValues, selection: String, vararg selectionArgs: String?): SalesIQResult<Int> =
        runCatching {
            // runCatching turns a provider failure into a failed result. On success the data is
            // the number of rows changed.
            contentResolver.update(ChatConversation.contenturi, values, selection, selectionArgs)
        }.fold({ SalesIQResult.success(it) }, { SalesIQResult.failure(it) })

    /**
     * The latest start time (LAST_INITIATED_TIME) stored for the chat id; null data when none is.
     */
    fun getLatestConversationTime(chatId: String?): SalesIQResult<Long> {
        // A null chat id gives success with null data, not a failure.
        chatId ?: return SalesIQResult.success(null)
        return runCatching {
            // MAX over no rows gives one null row, so isNull turns "no stored time" into null
            // data.
            CursorUtility.executeRawQuery(
                "SELECT MAX(${ChatConversation.LAST_INITIATED_TIME}) FROM ${ChatConversation.TABLE_NAME} WHERE ${ChatConversation.CHATID}=?",
                arrayOf(chatId)
            ).use { cursor ->
                if (cursor.moveToFirst() && !cursor.isNull(0)) cursor.getLong(0) else null
            }
        }.fold({ SalesIQResult.success(it) }, { SalesIQResult.failure(it) })
    }

    /**
     * Puts the chat in the queue at the position (a position of 0 or none is stored as -1, out of
     * the queue), from now, with the average response time in milliseconds as the wait for each
     * place, stored in seconds: 60 when the server gives none.
     */
    fun updateChatQueueDetails(chatId: String, position: Int?, averageResponseTime: Long?): SalesIQResult<Int> {
        // Example: 45000 ms gives 45 s. 800 ms rounds down to 0 and so becomes 60, as does a null
        // or negative time.
        val waitForEachPlace = averageResponseTime?.div(1000L)?.takeIf { it > 0L } ?: DEFAULT_QUEUE_WAIT_SECONDS
        val values = ContentValues().apply {
            put(ChatConversation.SHOW_QUEUE, 1)
            // 0 and null both mean "not in the queue" and are stored as -1; position 3 stays 3.
            put(ChatConversation.QUEUEPOSITION, position?.takeIf { it != 0 } ?: -1)
            put(ChatConversation.QUEUE_START_TIME, System.currentTimeMillis())
            // QUEUE_END_TIME takes the wait per place in seconds, not a timestamp.
            put(ChatConversation.QUEUE_END_TIME, waitForEachPlace)
        }
        return update(values, "${ChatConversation.CHATID}=?", chatId)
    }

    /**
     * Applies a server error about a conversation, named by any of its ids: one that says the
     * conversation is over or unknown there closes it here (status 4) and stops its queue and
     * timers. Other errors change nothing. The data is the number of rows changed.
     */
    fun handleError(id: String?, code: Int): SalesIQResult<Int> {
        // Only codes 1010 and 1011 change rows. Any other code, or a null id, is success with 0
        // rows.
        if (id == null || code !in CONVERSATION_ENDED_ERROR_CODES) {
            return SalesIQResult.success(0)
        }
        val values = ContentValues().apply {
            // Rows already at status 4 are excluded in the selection below, so a closed
            // conversation keeps its first END_TIME.
            put(ChatConversation.STATUS, 4)
            put(ChatConversation.END_TIME, System.currentTimeMillis())
            put(ChatConversation.SHOW_QUEUE, 0)
            put(ChatConversation.QUEUEPOSITION, -1)
            put(ChatConversation.TIMER_START_TIME, 0)
            put(ChatConversation.TIMER_END_TIME, 0)
            put(ChatConversation.WAITING_TIMER_START_TIME, 0)
        }
        // The id is matched against three columns because the error can name the conversation by
        // any of them.
        return update(
            values,
            "(${ChatConversation.CONVID}=? OR ${ChatConversation.CHATID}=? OR ${ChatConversation.VISITORID}=?) AND ${ChatConversation.STATUS}!=?",
            id, id, id, "4"
        )
    }

    /**
     * Stores the text left in the input field for the conversation, named by its chat id or its
     * conversation id; null clears it.
     */
    fun saveDraft(conversationId: String?, data: String?): SalesIQResult<Int> {
        // A null id changes nothing and reports 0 rows, not a failure.
        conversationId ?: return SalesIQResult.success(0)
        // Null data writes null to DRAFT, clearing the saved text.
        val values = ContentValues().apply { put(ChatConversation.DRAFT, data) }
        return update(values, "${ChatConversation.CHATID}=? OR ${ChatConversation.CONVID}=?", conversationId, conversationId)
    }

    /**
     * Updates the conversation with the chat id; a null value leaves its column as it is.
     *
     * @param unreadCount the unread count (UNREAD_COUNT)
     * @param timerStartTime when the end-chat timer started (TIMER_START_TIME); 0 stops the timer
     * @param timerEndTime the end-chat timer's length (TIMER_END_TIME); 0 stops the timer
     * @param extras the extras (EXTRAS), written without the attributes' secret info
     */
    fun updateConversation(
        chid: String?,
        unreadCount: Int? = null,
        timerStartTime: Long? = null,
        timerEndTime: Long? = null,
        extras: SalesIQChat.Extras? = null
    ): SalesIQResult<Int> {
        // Unlike saveDraft, a null chat id is a failure here.
        chid ?: return SalesIQResult.failure(IllegalArgumentException("The chat id is null"))
        val values = ContentValues().apply {
            unreadCount?.let { put(ChatConversation.UNREAD_COUNT, it) }
            timerStartTime?.let { put(ChatConversation.TIMER_START_TIME, it) }
            timerEndTime?.let { put(ChatConversation.TIMER_END_TIME, it) }
            extras?.let { put(ChatConversation.EXTRAS, DataModule.gson.toJson(it)) }
        }
        // With every argument null there is nothing to write, so the store is not touched.
        if (values.size() == 0) {
            return SalesIQResult.success(0)
        }
        return update(values, "${ChatConversation.CHATID}=?", chid)
    }

    /**
     * The conversation with the server's conversation id (VISITORID), or null.
     */
    fun getChatFromConversationId(conversationId: String?): SalesIQChat? {
        conversationId ?: return null
        return CursorUtility.getChat("${ChatConversation.VISITORID}=?", arrayOf(conversationId))
    }

    companion object {
        /**
         * The seconds each place in the queue waits when the server gives no average response
         * time.
         */
        private const val DEFAULT_QUEUE_WAIT_SECONDS = 60L

        /**
         * The server's error codes saying a conversation is over (1010) or unknown (1011) there.
         */
        val CONVERSATION_ENDED_ERROR_CODES = setOf(1010, 1011)

        /**
         * Volatile, so a thread that reads it outside the lock sees a fully built instance.
         */
        @JvmField
        @Volatile
        var instance: ConversationsLocalDataSource? = null
        val lock = Any()

        @JvmStatic
        fun getInstance(): ConversationsLocalDataSource = instance ?: synchronized(lock) {
            // Checked again inside the lock, so two threads that both saw null still build only
            // one instance.
            instance ?: ConversationsLocalDataSource().also { instance = it }
        }
    }
}
