package com.zoho.livechat.android.modules.messages.data.local

import android.content.ContentValues
import android.database.Cursor
import android.database.sqlite.SQLiteDatabase
import com.zoho.livechat.android.modules.common.result.SalesIQResult
import com.zoho.livechat.android.modules.messages.data.local.entities.MessageEntity
import com.zoho.livechat.android.modules.messages.domain.entities.Message
import com.zoho.livechat.android.provider.MobilistenInitProvider
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.flowOn
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.withContext

/**
 * The messages stored on the device, in the current application's messages database.
 *
 * A conversation's messages are found by its acknowledgement key or by its chat id: until the
 * server creates the conversation its chat id is the acknowledgement key, and [updateChatId] then
 * moves the messages to the server's ids. Each write that changes rows makes the flows of
 * [getMessages] read their messages again.
 */
class MessagesLocalDataSource {

    /**
     * The messages of a conversation, newest first, of one type or of every type; read again after
     * each change to the table.
     */
    fun getMessages(
        acknowledgementKey: String?,
        chatId: String?,
        type: Message.Type? = null
    ): SalesIQResult<Flow<List<MessageEntity>>> {
        val (conversation, conversationArgs) = conversationSelection(acknowledgementKey, chatId)
        val selection = if (type != null) "$conversation AND ${MessagesTable.MESSAGE_TYPE} = ?" else conversation
        val args = if (type != null) conversationArgs + type.stringValue else conversationArgs
        // changes is a StateFlow, so a new collector reads at once. Bumps that come faster than a
        // read are merged into one read. distinctUntilChanged compares the lists by the entities'
        // data class equality, so a write to another conversation emits nothing here.
        val flow = changes
            .map { query(database(), selection, args, NEWEST_FIRST) }
            .distinctUntilChanged()
            .flowOn(Dispatchers.IO)
        // Nothing is queried yet. The query runs on Dispatchers.IO when the flow is collected, so
        // a failure to open the database reaches the collector, not this result.
        return SalesIQResult.success(flow)
    }

    /** A conversation's messages in any of these statuses, oldest first, as they are to be resent. */
    suspend fun getMessagesByStatus(
        acknowledgementKey: String?,
        chatId: String?,
        statuses: List<Message.Status>
    ): SalesIQResult<List<MessageEntity>> = io { db ->
        if (statuses.isEmpty()) return@io emptyList()
        // With no statuses, nothing is queried and the list is empty.
        val (conversation, args) = conversationSelection(acknowledgementKey, chatId)
        // There is one placeholder per status, so two statuses give "?, ?". Their ordinals are
        // bound as strings, and the INTEGER affinity of the status column makes SQLite compare
        // them as numbers.
        val placeholders = statuses.joinToString(", ") { "?" }
        query(
            db,
            "$conversation AND ${MessagesTable.STATUS} IN ($placeholders)",
            args + statuses.map { it.ordinal.toString() },
            OLDEST_FIRST
        )
    }

    /** The newest message of a chat that is not still shown as typing, or null for none. */
    suspend fun getLastMessageWithChatId(chatId: String): SalesIQResult<MessageEntity?> = io { db ->
        query(
            db,
            "${MessagesTable.CHAT_ID} = ? AND (${MessagesTable.IS_TYPING} IS NULL OR ${MessagesTable.IS_TYPING} = 0)",
            arrayOf(chatId),
            NEWEST_FIRST,
            "1"
        ).firstOrNull()
    }

    /** The newest message of each chat that is not still shown as typing. */
    suspend fun getLastMessages(): SalesIQResult<List<MessageEntity>> = io { db ->
        query(
            db,
            "(${MessagesTable.IS_TYPING} IS NULL OR ${MessagesTable.IS_TYPING} = 0)",
            emptyArray(),
            NEWEST_FIRST
        ).distinctBy { it.chatId }
    }

    /** One message of a chat by its own id, or null. */
    suspend fun getMessage(chatId: String, messageId: String): SalesIQResult<MessageEntity?> = io { db ->
        query(
            db,
            "${MessagesTable.CHAT_ID} = ? AND ${MessagesTable.MESSAGE_ID} = ?",
            arrayOf(chatId, messageId),
            NEWEST_FIRST,
            "1"
        ).firstOrNull()
    }

    /** The message that the server knows by this id, or null. */
    suspend fun getMessageWithUID(messageUID: String): SalesIQResult<MessageEntity?> = io { db ->
        query(db, "${MessagesTable.MESSAGE_UID} = ?", arrayOf(messageUID), NEWEST_FIRST, "1").firstOrNull()
    }

    /**
     * The oldest ([Message.Position.Top]) or newest ([Message.Position.Bottom]) message of a
     * conversation that is not still shown as typing, leaving out the messages of
     * [excludedSender]; null for none.
     */
    suspend fun getMessage(
        acknowledgementKey: String?,
        chatId: String?,
        position: Message.Position,
        excludedSender: String? = null
    ): SalesIQResult<MessageEntity?> = io { db ->
        val (conversation, args) = conversationSelection(acknowledgementKey, chatId)
        // A null typing flag counts as not typing. A plain "= 0" would leave out rows where it was
        // never set, since NULL = 0 is not true.
        val notTyping = "(${MessagesTable.IS_TYPING} IS NULL OR ${MessagesTable.IS_TYPING} = 0)"
        // The sender's argument is appended last because its placeholder comes last. The exclusion
        // keeps rows whose sender is null, since NULL != ? is not true.
        query(
            db,
            "$conversation AND $notTyping${senderExclusion(excludedSender)}",
            if (excludedSender != null) args + excludedSender else args,
            if (position == Message.Position.Top) OLDEST_FIRST else NEWEST_FIRST,
            "1"
        ).firstOrNull()
    }

    /**
     * Stores the message, replacing the one with its chat id and message id. With [notify] false
     * the flows are not told; the next change that notifies shows it.
     */
    suspend fun updateMessage(entity: MessageEntity, notify: Boolean = true): SalesIQResult<Boolean> = io { db ->
        val stored = db.insertWithOnConflict(
            MessagesTable.NAME,
            null,
            entity.toContentValues(),
            SQLiteDatabase.CONFLICT_REPLACE
        ) != -1L
        // insertWithOnConflict returns -1 on failure rather than throwing, so the flows are
        // notified only for a row that was stored.
        if (stored && notify) notifyChanged()
        stored
    }

    /** Stores the messages in one transaction, as [updateMessage] does each, and notifies once. */
    suspend fun updateMessages(entities: List<MessageEntity>): SalesIQResult<Int> = io { db ->
        db.beginTransaction()
        // If an insert throws, setTransactionSuccessful is never reached and endTransaction rolls
        // every insert back; io then returns the failure. An insert that returns -1 does not stop
        // the others and is just not counted.
        val stored = try {
            entities.count {
                db.insertWithOnConflict(MessagesTable.NAME, null, it.toContentValues(), SQLiteDatabase.CONFLICT_REPLACE) != -1L
            }.also { db.setTransactionSuccessful() }
        } finally {
            db.endTransaction()
        }
        // The flows are notified after the transaction has ended, so they read committed rows.
        if (stored > 0) notifyChanged()
        stored
    }

    /** Sets one message's status; the number of messages changed. */
    suspend fun updateStatus(chatId: String?, messageId: String?, status: Message.Status?): SalesIQResult<Int> {
        if (chatId == null || messageId == null || status == null) {
            return SalesIQResult.failure(IllegalArgumentException("chatId, messageId and status must not be null"))
        }
        // Status is stored as the enum's ordinal, so reordering Message.Status changes what every
        // stored row means.
        return update(
            ContentValues().apply { put(MessagesTable.STATUS, status.ordinal) },
            "${MessagesTable.CHAT_ID} = ? AND ${MessagesTable.MESSAGE_ID} = ?",
            arrayOf(chatId, messageId)
        )
    }

    /** Sets the status of a conversation's messages of one type, the conversation named by its server id. */
    suspend fun updateStatus(conversationId: String?, type: Message.Type, status: Message.Status): SalesIQResult<Int> {
        if (conversationId == null) {
            return SalesIQResult.failure(IllegalArgumentException("conversationId must not be null"))
        }
        // Rows whose conversation id is still null are never matched here, since NULL = ? is not
        // true.
        return update(
            ContentValues().apply { put(MessagesTable.STATUS, status.ordinal) },
            "${MessagesTable.CONVERSATION_ID} = ? AND ${MessagesTable.MESSAGE_TYPE} = ?",
            arrayOf(conversationId, type.stringValue)
        )
    }

    /** Sets the status of a conversation's messages of one type, the conversation named by its acknowledgement key. */
    suspend fun updateStatusWithAcknowledgementKey(
        acknowledgementKey: String?,
        type: Message.Type,
        status: Message.Status
    ): SalesIQResult<Int> {
        if (acknowledgementKey == null) {
            return SalesIQResult.failure(IllegalArgumentException("acknowledgementKey must not be null"))
        }
        // With no chat id, the selection is limited to the acknowledgement key and the chat id
        // that equals it.
        val (conversation, args) = conversationSelection(acknowledgementKey, null)
        return update(
            ContentValues().apply { put(MessagesTable.STATUS, status.ordinal) },
            "$conversation AND ${MessagesTable.MESSAGE_TYPE} = ?",
            args + type.stringValue
        )
    }

    /**
     * Sets one message's extras, given as their JSON (null clears them). With no chat id, the
     * message of that id in any chat.
     */
    suspend fun updateExtras(chatId: String?, messageId: String?, extras: String?): SalesIQResult<Int> {
        if (messageId == null) {
            return SalesIQResult.failure(IllegalArgumentException("messageId must not be null"))
        }
        // With a null chatId, the message id alone selects, so every chat holding that id is
        // changed.
        return update(
            ContentValues().apply { put(MessagesTable.EXTRAS, extras) },
            if (chatId != null) "${MessagesTable.CHAT_ID} = ? AND ${MessagesTable.MESSAGE_ID} = ?" else "${MessagesTable.MESSAGE_ID} = ?",
            if (chatId != null) arrayOf(chatId, messageId) else arrayOf(messageId)
        )
    }

    /** Shows one message as typing, or (null) as not typing. */
    suspend fun updateTypingStatus(chatId: String, messageId: String, isTyping: Boolean?): SalesIQResult<Int> = update(
        ContentValues().apply { put(MessagesTable.IS_TYPING, isTyping) },
        "${MessagesTable.CHAT_ID} = ? AND ${MessagesTable.MESSAGE_ID} = ?",
        arrayOf(chatId, messageId)
    )

    /**
     * Marks as read the messages of a chat sent up to [serverTime], leaving out those of
     * [excludedSender] (the visitor's own, whose read state is the operator's).
     */
    suspend fun updateReadStatus(chatId: String, serverTime: Long, excludedSender: String?): SalesIQResult<Int> = update(
        ContentValues().apply { put(MessagesTable.IS_READ, true) },
        "${MessagesTable.CHAT_ID} = ? AND ${MessagesTable.SERVER_TIME} <= ? " +
            "AND (${MessagesTable.IS_READ} IS NULL OR ${MessagesTable.IS_READ} = 0)${senderExclusion(excludedSender)}",
        listOfNotNull(chatId, serverTime.toString(), excludedSender).toTypedArray()
    )

    /**
     * Moves the messages of a chat, found by its old chat id or by its acknowledgement key, to the
     * ids that the server gave the conversation. A null new id leaves that id as it is; a message
     * already stored under the new chat id is replaced by the moved one.
     */
    suspend fun updateChatId(
        acknowledgementKey: String?,
        oldChatId: String?,
        conversationId: String?,
        chatId: String?,
        rChatId: String?
    ): SalesIQResult<Int> {
        // At least one is required, because with neither, conversationSelection selects no rows.
        if (acknowledgementKey == null && oldChatId == null) {
            return SalesIQResult.failure(IllegalArgumentException("acknowledgementKey or oldChatId must not be null"))
        }
        val values = ContentValues().apply {
            conversationId?.let { put(MessagesTable.CONVERSATION_ID, it) }
            chatId?.let { put(MessagesTable.CHAT_ID, it) }
            rChatId?.let { put(MessagesTable.R_CHAT_ID, it) }
        }
        // SQLiteDatabase throws IllegalArgumentException for an update with empty values. So when
        // every new id is null, nothing is run and 0 is returned.
        if (values.size() == 0) return SalesIQResult.success(0)
        val (selection, args) = conversationSelection(acknowledgementKey, oldChatId)
        // The update uses CONFLICT_REPLACE, so a moved row whose new chat id and message id are
        // already taken deletes the stored row in its place.
        return update(values, selection, args)
    }

    /**
     * Once a triggered conversation is created on the server, the messages that its trigger showed
     * belong to it: they are no longer trigger messages, and count as sent.
     */
    suspend fun updateTriggeredChatMessages(acknowledgementKey: String?): SalesIQResult<Int> {
        if (acknowledgementKey == null) {
            return SalesIQResult.failure(IllegalArgumentException("acknowledgementKey must not be null"))
        }
        val (conversation, args) = conversationSelection(acknowledgementKey, null)
        // Only rows still flagged as 1 match, so a second run changes no rows and does not notify.
        return update(
            ContentValues().apply {
                put(MessagesTable.IS_TRIGGER_MESSAGE, false)
                put(MessagesTable.STATUS, Message.Status.Sent.ordinal)
            },
            "$conversation AND ${MessagesTable.IS_TRIGGER_MESSAGE} = 1",
            args
        )
    }

    /**
     * Deletes the messages of a chat, found by its chat id or by the server's id of its
     * conversation, of one type or of every type; the number deleted.
     */
    suspend fun deleteMessages(chatId: String?, conversationId: String? = null, type: Message.Type? = null): SalesIQResult<Int> {
        if (chatId == null && conversationId == null) {
            return SalesIQResult.failure(IllegalArgumentException("chatId or conversationId must not be null"))
        }
        // Placeholders and arguments are both built with listOfNotNull in the same order, so they
        // stay aligned. A chat id alone gives "(chat_id = ?)", and both give "(chat_id = ? OR
        // conversation_id = ?)". The parentheses keep the OR inside, apart from the type's AND.
        val chat = listOfNotNull(
            chatId?.let { "${MessagesTable.CHAT_ID} = ?" },
            conversationId?.let { "${MessagesTable.CONVERSATION_ID} = ?" }
        ).joinToString(" OR ", "(", ")")
        val selection = if (type != null) "$chat AND ${MessagesTable.MESSAGE_TYPE} = ?" else chat
        return delete(selection, listOfNotNull(chatId, conversationId, type?.stringValue).toTypedArray())
    }

    /** Deletes these messages of a chat, by their own ids; the number deleted. */
    suspend fun deleteMessages(chatId: String, messageIds: List<String>): SalesIQResult<Int> {
        // With no ids, nothing is deleted or notified.
        if (messageIds.isEmpty()) return SalesIQResult.success(0)
        // There is one placeholder per id, bound after the chat id. Three ids give "message_id IN
        // (?, ?, ?)" with four arguments in all.
        val placeholders = messageIds.joinToString(", ") { "?" }
        return delete(
            "${MessagesTable.CHAT_ID} = ? AND ${MessagesTable.MESSAGE_ID} IN ($placeholders)",
            arrayOf(chatId) + messageIds
        )
    }

    /**
     * Only a delete or update that touched rows notifies, so writes that change nothing make no
     * flow read again.
     */
    private suspend fun delete(selection: String, args: Array<String>): SalesIQResult<Int> = io { db ->
        db.delete(MessagesTable.NAME, selection, args).also { if (it > 0) notifyChanged() }
    }

    /**
     * With CONFLICT_REPLACE, an update that would duplicate a chat id and message id removes the
     * row that already holds them.
     */
    private suspend fun update(values: ContentValues, selection: String, args: Array<String>): SalesIQResult<Int> = io { db ->
        db.updateWithOnConflict(MessagesTable.NAME, values, selection, args, SQLiteDatabase.CONFLICT_REPLACE)
            .also { if (it > 0) notifyChanged() }
    }

    /** The condition that leaves out the messages of [excludedSender], taking it as an argument; none for null. */
    private fun senderExclusion(excludedSender: String?): String =
        if (excludedSender != null) " AND (${MessagesTable.SENDER} IS NULL OR ${MessagesTable.SENDER} != ?)" else ""

    /**
     * The selection of a conversation's messages. An acknowledgement key also names the chat id
     * that the messages have until the server creates the conversation.
     */
    private fun conversationSelection(acknowledgementKey: String?, chatId: String?): Pair<String, Array<String>> {
        val key = MessagesTable.ACKNOWLEDGEMENT_KEY
        val chat = MessagesTable.CHAT_ID
        // With neither id, "0" is a selection no row satisfies: reads return nothing and writes
        // change nothing.
        return when {
            // The key is bound twice, once for its own column and once as the chat id the messages
            // carry before the server's. For key "k" and chat "c" the arguments are ["k", "k",
            // "c"].
            acknowledgementKey != null && chatId != null -> "($key = ? OR $chat = ? OR $chat = ?)" to arrayOf(acknowledgementKey, acknowledgementKey, chatId)
            acknowledgementKey != null -> "($key = ? OR $chat = ?)" to arrayOf(acknowledgementKey, acknowledgementKey)
            chatId != null -> "$chat = ?" to arrayOf(chatId)
            else -> "0" to emptyArray()
        }
    }

    /**
     * Every database call runs on Dispatchers.IO. Anything thrown, including while opening the
     * database, becomes a failure result instead of reaching the caller.
     */
    private suspend fun <T> io(block: (SQLiteDatabase) -> T): SalesIQResult<T> = withContext(Dispatchers.IO) {
        runCatching { block(database()) }.fold(
            onSuccess = { SalesIQResult.success(it) },
            onFailure = { SalesIQResult.failure(it) }
        )
    }

    /**
     * use closes the cursor even when a row fails to convert. A limit of "1" reads only the first
     * row in the given order.
     */
    private fun query(
        db: SQLiteDatabase,
        selection: String,
        args: Array<String>,
        orderBy: String,
        limit: String? = null
    ): List<MessageEntity> =
        db.query(MessagesTable.NAME, null, selection, args, null, null, orderBy, limit).use { cursor ->
            buildList { while (cursor.moveToNext()) add(cursor.toMessageEntity()) }
        }

    /**
     * Every column is written, nulls included, so a replace never keeps a value from the old row.
     * Booleans in ContentValues are bound as 1 and 0, which the "= 0" and "= 1" filters compare
     * against.
     */
    private fun MessageEntity.toContentValues(): ContentValues = ContentValues().apply {
        put(MessagesTable.ACKNOWLEDGEMENT_KEY, acknowledgementKey)
        put(MessagesTable.CONVERSATION_ID, conversationId)
        put(MessagesTable.CHAT_ID, chatId)
        put(MessagesTable.R_CHAT_ID, rChatId)
        put(MessagesTable.MESSAGE_UID, messageUID)
        put(MessagesTable.MESSAGE_TYPE, messageType)
        put(MessagesTable.STATUS, status)
        put(MessagesTable.MESSAGE_ID, messageId)
        put(MessagesTable.SENDER, sender)
        put(MessagesTable.MESSAGE, message)
        put(MessagesTable.DISPLAY_NAME, displayName)
        put(MessagesTable.ATTACHMENT, attachment)
        put(MessagesTable.EXTRAS, extras)
        put(MessagesTable.META, meta)
        put(MessagesTable.RESPONDED_MESSAGE, respondedMessage)
        put(MessagesTable.REPLY_MESSAGE, replyMessage)
        put(MessagesTable.COMMENT, comment)
        put(MessagesTable.IS_BOT, isBot)
        put(MessagesTable.IS_READ, isRead)
        put(MessagesTable.RATING_RESPONSE, ratingResponse)
        put(MessagesTable.SEQUENCE_ID, sequenceId)
        put(MessagesTable.CREATED_BY_GROUP_MESSAGE_ID, createdByGroupMessageId)
        put(MessagesTable.DELETED_TIME, deletedTime)
        put(MessagesTable.EDITED_TIME, editedTime)
        put(MessagesTable.IS_TRIGGER_MESSAGE, isTriggerMessage)
        put(MessagesTable.IS_TYPING, isTyping)
        put(MessagesTable.SERVER_TIME, time.serverTime)
        put(MessagesTable.CLIENT_TIME, time.clientTime)
        put(MessagesTable.PREVIOUS_MESSAGE_TIME, time.previousMessageTime)
    }

    /**
     * Each !! reads a NOT NULL column, so it holds for every row of this table.
     */
    private fun Cursor.toMessageEntity(): MessageEntity = MessageEntity(
        acknowledgementKey = string(MessagesTable.ACKNOWLEDGEMENT_KEY),
        conversationId = string(MessagesTable.CONVERSATION_ID),
        chatId = string(MessagesTable.CHAT_ID)!!,
        rChatId = string(MessagesTable.R_CHAT_ID),
        messageUID = string(MessagesTable.MESSAGE_UID),
        messageType = string(MessagesTable.MESSAGE_TYPE)!!,
        status = long(MessagesTable.STATUS)!!.toInt(),
        messageId = string(MessagesTable.MESSAGE_ID)!!,
        sender = string(MessagesTable.SENDER),
        message = string(MessagesTable.MESSAGE),
        displayName = string(MessagesTable.DISPLAY_NAME),
        attachment = string(MessagesTable.ATTACHMENT),
        extras = string(MessagesTable.EXTRAS),
        meta = string(MessagesTable.META),
        respondedMessage = string(MessagesTable.RESPONDED_MESSAGE),
        replyMessage = string(MessagesTable.REPLY_MESSAGE),
        comment = string(MessagesTable.COMMENT),
        isBot = boolean(MessagesTable.IS_BOT) ?: false,
        isRead = boolean(MessagesTable.IS_READ),
        ratingResponse = string(MessagesTable.RATING_RESPONSE),
        sequenceId = long(MessagesTable.SEQUENCE_ID),
        createdByGroupMessageId = long(MessagesTable.CREATED_BY_GROUP_MESSAGE_ID),
        deletedTime = long(MessagesTable.DELETED_TIME),
        editedTime = long(MessagesTable.EDITED_TIME),
        isTriggerMessage = boolean(MessagesTable.IS_TRIGGER_MESSAGE) ?: false,
        isTyping = boolean(MessagesTable.IS_TYPING),
        time = MessageEntity.Time(
            long(MessagesTable.SERVER_TIME)!!,
            long(MessagesTable.CLIENT_TIME)!!,
            long(MessagesTable.PREVIOUS_MESSAGE_TIME)
        )
    )

    private fun Cursor.string(column: String): String? =
        getColumnIndexOrThrow(column).let { if (isNull(it)) null else getString(it) }

    private fun Cursor.long(column: String): Long? =
        getColumnIndexOrThrow(column).let { if (isNull(it)) null else getLong(it) }

    /**
     * Any nonzero value reads as true. NULL stays null, which isBot and isTriggerMessage then take
     * as false.
     */
    private fun Cursor.boolean(column: String): Boolean? = long(column)?.let { it != 0L }

    companion object {
        @Volatile
        @JvmField
        var instance: MessagesLocalDataSource? = null

        @JvmField
        val lock = Any()

        /**
         * Rows are ordered by server time first; client time orders messages whose server times
         * are equal.
         */
        private const val NEWEST_FIRST = "${MessagesTable.SERVER_TIME} DESC, ${MessagesTable.CLIENT_TIME} DESC"
        private const val OLDEST_FIRST = "${MessagesTable.SERVER_TIME} ASC, ${MessagesTable.CLIENT_TIME} ASC"

        /** Bumped by every write that changes rows, for the flows to read again. */
        private val changes = MutableStateFlow(0L)

        private val databaseLock = Any()
        private var databaseHelper: MessagesDatabaseHelper? = null

        @JvmStatic
        fun getInstance(): MessagesLocalDataSource = instance ?: synchronized(lock) {
            instance ?: MessagesLocalDataSource().also { instance = it }
        }

        /**
         * changes lives in the companion, so a write through any instance reaches the flows of
         * every instance.
         */
        private fun notifyChanged() {
            changes.update { it + 1 }
        }

        /**
         * The database of the application that runs now. The helper is kept per application, so
         * a data source made while an earlier application ran still writes to the current one's.
         */
        private fun database(): SQLiteDatabase = synchronized(databaseLock) {
            // With no application this throws. io turns that into a failure result, and a
            // getMessages flow throws it to its collector.
            val application = MobilistenInitProvider.application()
                ?: throw IllegalStateException("The application is not created yet")
            val current = databaseHelper
            // Helpers are matched by identity: a new Application object gets a new helper. The old
            // helper is closed, and any error from closing it is ignored.
            val helper = if (current?.application === application) {
                current
            } else {
                current?.let { runCatching { it.close() } }
                MessagesDatabaseHelper(application).also { databaseHelper = it }
            }
            // The first open creates or upgrades the database.
            helper.writableDatabase
        }
    }
}
