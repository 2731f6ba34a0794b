package com.zoho.livechat.android.modules.messages.data.repository

import android.app.Application
import com.zoho.livechat.android.config.LDChatConfig
import com.zoho.livechat.android.models.SalesIQChat
import com.zoho.livechat.android.modules.common.DataModule
import com.zoho.livechat.android.modules.common.data.remote.responses.SalesIQResponse
import com.zoho.livechat.android.modules.common.domain.entities.Form
import com.zoho.livechat.android.modules.common.result.SalesIQResult
import com.zoho.livechat.android.modules.commonpreferences.data.inmemory.CommonPreferencesInMemoryDataSource
import com.zoho.livechat.android.modules.commonpreferences.data.local.CommonPreferencesLocalDataSource
import com.zoho.livechat.android.modules.messages.data.local.MessagesLocalDataSource
import com.zoho.livechat.android.modules.messages.data.local.entities.MessageEntity
import com.zoho.livechat.android.modules.messages.data.remote.MessagesRemoteDataSource
import com.zoho.livechat.android.modules.messages.data.remote.requests.ContextMessageRequest
import com.zoho.livechat.android.modules.messages.data.remote.requests.MessageRequest
import com.zoho.livechat.android.modules.messages.data.remote.responses.MessageResponse
import com.zoho.livechat.android.modules.messages.data.repository.mapper.toDomainEntity
import com.zoho.livechat.android.modules.messages.data.repository.mapper.toRoomEntity
import com.zoho.livechat.android.modules.messages.domain.entities.Message
import com.zoho.livechat.android.modules.messages.domain.entities.MessageDataTransferProgress
import com.zoho.livechat.android.modules.messages.domain.entities.MessageSyncData
import com.zoho.livechat.android.modules.messages.domain.entities.UploadFileType
import com.zoho.livechat.android.modules.messages.domain.usecases.SyncMessagesTranscriptUseCase.MessageSyncType
import com.zoho.livechat.android.provider.MobilistenInitProvider
import com.zoho.livechat.android.utils.LiveChatUtil
import com.zoho.livechat.android.utils.SalesIQCache
import java.io.File
import kotlin.coroutines.cancellation.CancellationException
import java.util.concurrent.ConcurrentHashMap
import kotlinx.coroutines.NonCancellable
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import kotlinx.coroutines.withContext

/**
 * A chat's messages: those stored on this device, which the chat window shows, and the server's,
 * which sending and syncing bring here. A conversation's server id is its visitor id (the chat's
 * VISITORID). A repository may outlive the application that made it: the store and the
 * preferences are always the running application's.
 */
class MessagesRepository(@Suppress("UNUSED_PARAMETER") application: Application? = null) {

    val messagesLocalDataSource: MessagesLocalDataSource = MessagesLocalDataSource.getInstance()
    private val messagesRemoteDataSource = MessagesRemoteDataSource()

    /**
     * A getter, read anew each time, so it never keeps preferences of an application that is gone.
     */
    private val preferences: CommonPreferencesLocalDataSource
        get() = CommonPreferencesLocalDataSource(MobilistenInitProvider.application())

    /** Whether a message goes to the server for the first time, or again. */
    enum class RetryType {
        // The request's retry stays null for a first send, so it is left out of the JSON.
        None,

        /** Sent again; it may have reached the server already, which then keeps one copy. */
        GeneralRetry
    }

    /** A conversation's messages, newest first, read again as they change. */
    fun getMessages(
        acknowledgementKey: String?,
        chatId: String?,
        type: Message.Type? = null
    ): SalesIQResult<Flow<List<Message>>> {
        // Each list that the store emits is mapped again. copy keeps the store's error.
        val result = messagesLocalDataSource.getMessages(acknowledgementKey, chatId, type)
        return result.copy(result.data?.map { it.toMessages() })
    }

    /** A conversation's oldest or newest message. */
    suspend fun getMessage(acknowledgementKey: String?, chatId: String?, position: Message.Position): SalesIQResult<Message?> =
        messagesLocalDataSource.getMessage(acknowledgementKey, chatId, position).toMessage()

    /** A conversation's newest message; with [onlyOperatorMessages], the newest that the visitor did not send. */
    suspend fun getLastMessage(
        acknowledgementKey: String?,
        chatId: String?,
        onlyOperatorMessages: Boolean = false
    ): SalesIQResult<Message?> = messagesLocalDataSource.getMessage(
        acknowledgementKey,
        chatId,
        Message.Position.Bottom,
        preferences.visitorWmsId.takeIf { onlyOperatorMessages }
    ).toMessage()

    /** Each conversation's newest message. */
    suspend fun getLastMessages(): SalesIQResult<List<Message>> =
        messagesLocalDataSource.getLastMessages().let { it.copy(it.data?.toMessages()) }

    /**
     * False while the channel is not known.
     */
    fun isReadReceiptEnabled(): Boolean = preferences.channel?.readReceipt == true

    fun isMessageReplyEnabled(): Boolean = preferences.channel?.messageActions?.enabled == true

    /**
     * Edit and delete need message actions on as well as the visitor's own flag. Reply needs only
     * the former. Unknown settings give false.
     */
    fun isMessageEditEnabled(): Boolean = visitorMessageActions()?.edit == true

    fun isMessageDeleteEnabled(): Boolean = visitorMessageActions()?.delete == true

    /** What the channel lets the visitor do with the visitor's own messages, when message actions are on. */
    private fun visitorMessageActions() = preferences.channel?.messageActions?.takeIf { it.enabled == true }?.visitor

    /**
     * Sends the visitor's message to the conversation [visitorId]: stored first as sending (or
     * uploading, with a file: the first of [mediaAttachmentFiles], or else the one on disk that
     * [extras] name), then as the server answers it, sent with the server's id and time, or as
     * failed. A message that is stored already keeps what only this device knows of it. A
     * cancelled send is stored as failed.
     */
    suspend fun sendMessage(
        acknowledgementKey: String?,
        chatId: String,
        visitorId: String,
        clientMessageId: String,
        replyMessageUId: String?,
        content: String?,
        type: Message.Type,
        attachment: Message.Attachment?,
        extras: Message.Extras?,
        respondedMessage: Message.RespondedMessage?,
        mediaAttachmentFiles: List<File>?,
        retryType: RetryType = RetryType.None
    ): SalesIQResult<Message> {
        // A chat's messages are sent one at a time, in the order that they were asked for.
        sendLocks.getOrPut(chatId) { Mutex() }.withLock {
            // With no files passed (as on a retry), the file is found again by the extras' path.
            // That path is used only if it is still a file on disk. The chat's Mutex is not
            // reentrant, so nothing under it may send to the same chat again.
            val file = mediaAttachmentFiles?.firstOrNull() ?: extras?.filePath?.let { File(it) }?.takeIf { it.isFile }
            val now = LDChatConfig.getServerTime()
            val stored = messagesLocalDataSource.getMessage(chatId, clientMessageId).toMessage().data
            // A stored copy keeps its own times and what only this device set. The fields listed
            // here are replaced. A missing reply uid or acknowledgement key keeps the stored one.
            val message = (stored ?: Message(
                chatId = chatId,
                id = clientMessageId,
                messageType = type,
                status = Message.Status.Sending,
                serverTime = now,
                clientTime = now,
                createdByGroupMessageId = now
            )).copy(
                acknowledgementKey = acknowledgementKey ?: stored?.acknowledgementKey,
                conversationId = visitorId,
                messageType = type,
                status = if (file != null) Message.Status.Uploading else Message.Status.Sending,
                content = content,
                attachment = attachment,
                extras = extras,
                respondedMessage = respondedMessage,
                replyMessage = replyMessageUId?.let { getMessageWithUID(it) } ?: stored?.replyMessage
            )
            // The message is stored before the call, so the chat shows it even when the call fails
            // or is cancelled. The status writes below then find it by its client id.
            store(message)
            val screenName = preferences.screenName
            val retry = retryType != RetryType.None
            // The arguments are positional, in MessageRequest's field order. retry is true or
            // null, so a first send leaves it out of the JSON.
            val request = MessageRequest(
                preferences.visitorWmsId,
                clientMessageId,
                type.stringValue,
                content,
                replyMessageUId,
                respondedMessage,
                extras?.uploadFileType,
                true.takeIf { retry }
            )
            val response = try {
                when {
                    // A missing screen name fails without a call, but through the same path as a
                    // failed call, so the stored message is still marked failed.
                    screenName == null -> SalesIQResponse.failure<MessageResponse>(IllegalStateException("The screen name is not set"))
                    file != null -> messagesRemoteDataSource.uploadFile(
                        screenName, visitorId, request, file, attachment?.fileName, attachment?.type
                    ) { progress -> updateDataTransferProgress(chatId, clientMessageId, progress) }
                    else -> messagesRemoteDataSource.sendMessage(screenName, visitorId, request, retry)
                }
            } catch (cancelled: CancellationException) {
                // NonCancellable lets the status write finish although this coroutine is
                // cancelled. Without it the message would stay as sending or uploading. The
                // exception is thrown on, so the caller still sees the cancellation, and withLock
                // frees the chat's lock.
                withContext(NonCancellable) { messagesLocalDataSource.updateStatus(chatId, clientMessageId, Message.Status.Failure) }
                throw cancelled
            } finally {
                // This runs on success, failure and cancellation alike, so no progress entry
                // outlives its send.
                if (file != null) updateDataTransferProgress(chatId, clientMessageId, null)
            }
            // A return here leaves withLock, which frees the chat's lock.
            val answer = response.data ?: run {
                messagesLocalDataSource.updateStatus(chatId, clientMessageId, Message.Status.Failure)
                return response.toFailure()
            }
            // The stored message is passed in, so the server's answer keeps what only this device
            // knows. now is the batch time, as in a sync.
            val sent = answer.toDomainEntity(message.acknowledgementKey, visitorId, chatId, message.rChatId, message, message.replyMessage, now)
            store(sent)
            return SalesIQResult(sent)
        }
    }

    /**
     * Sends again a stored message of the visitor's, under its own id. The data is whether its
     * file is over the server's size limit, in which case it stays failed.
     */
    suspend fun retrySendingMessage(chatId: String, messageId: String): SalesIQResult<Boolean> {
        val message = messagesLocalDataSource.getMessage(chatId, messageId).toMessage().data
            ?: return failure("No message $messageId in chat $chatId")
        // A message first tried before its conversation existed has no conversation id; the chat's
        // visitorid is used once it is set.
        val conversationId = message.conversationId ?: LiveChatUtil.getChat(chatId)?.visitorid
            ?: return failure("The conversation of chat $chatId is not created yet")
        // An empty reply uid counts as none. Null files make sendMessage find the file again by
        // its extras' path.
        val result = sendMessage(
            message.acknowledgementKey,
            chatId,
            conversationId,
            messageId,
            message.replyMessage?.uniqueID?.takeIf { it.isNotEmpty() },
            message.content,
            message.messageType,
            message.attachment,
            message.extras,
            message.respondedMessage,
            null,
            RetryType.GeneralRetry
        )
        // A success means the file was not over the limit, so the data is false. Code 1404 gives
        // true. Any other failure keeps its error, with null data.
        return when {
            result.isSuccess -> SalesIQResult(false)
            (result.error as? SalesIQResult.Error)?.code == FILE_SIZE_LIMIT_EXCEEDED -> SalesIQResult(true)
            else -> result.copy(null)
        }
    }

    /**
     * Sends the visitor's unsent messages of a chat as one: their texts, oldest first, a line each,
     * in a message that takes the oldest one's id and names them all as chained. It replaces them
     * here. [respondedMessage] is the message that they answer, if any.
     */
    suspend fun sendAsSingleMessage(
        acknowledgementKey: String?,
        chatId: String,
        visitorId: String,
        messages: List<Message>,
        respondedMessage: Message.RespondedMessage?
    ): SalesIQResult<Message> {
        // Sorted by server time, and by client time where those tie. Messages with no content are
        // skipped in the join.
        val ordered = messages.sortedWith(compareBy({ it.serverTime }, { it.clientTime }))
        // An empty list fails before anything is deleted.
        val first = ordered.firstOrNull() ?: return failure("No messages to send")
        val ids = ordered.map { it.id }
        // The others are deleted before the send. If the send fails, only the first remains,
        // holding the joined text, as failed. Example: ids [a, b, c] delete b and c, and send
        // "t1\nt2\nt3" under a, with chained ids [a, b, c].
        messagesLocalDataSource.deleteMessages(chatId, ids - first.id)
        return sendMessage(
            acknowledgementKey,
            chatId,
            visitorId,
            first.id,
            first.replyMessage?.uniqueID?.takeIf { it.isNotEmpty() },
            ordered.mapNotNull { it.content }.joinToString("\n"),
            Message.Type.Text,
            null,
            Message.Extras(chainedMessageIds = ids),
            respondedMessage ?: first.respondedMessage,
            null
        )
    }

    /** Sends the app's log file as a file message of the conversation [encryptedConversationId]. */
    suspend fun sendLog(
        encryptedConversationId: String,
        acknowledgementKey: String?,
        chatId: String,
        logFile: File
    ): SalesIQResult<Message> = sendMessage(
        acknowledgementKey,
        chatId,
        encryptedConversationId,
        LDChatConfig.getServerTime().toString(),
        null,
        null,
        Message.Type.File,
        Message.Attachment(contentType = LOG_CONTENT_TYPE, size = logFile.length(), fileName = logFile.name, mimeType = LOG_CONTENT_TYPE),
        Message.Extras(logFile.absolutePath, logFile.name, logFile.length(), UploadFileType.AppLogs),
        null,
        listOf(logFile)
    )

    /** Edits the text of a message of the visitor's on the server, and stores it as the server answers. */
    suspend fun editMessage(conversationId: String, messageUId: String, content: String): SalesIQResult<Message?> =
        storeAnswer(messageUId) { screenName ->
            messagesRemoteDataSource.editMessage(screenName, conversationId, messageUId, preferences.visitorWmsId, content)
        }

    /** Deletes a message of the visitor's on the server; it stays here as deleted, as the server answers. */
    suspend fun deleteMessageFromRemote(conversationId: String, messageUId: String): SalesIQResult<Message?> =
        storeAnswer(messageUId) { screenName ->
            messagesRemoteDataSource.deleteMessage(screenName, conversationId, messageUId, preferences.visitorWmsId)
        }

    /** Tells the server that the visitor read the operators' messages up to this one, and marks them read here. */
    suspend fun readMessage(conversationId: String?, messageUId: String): SalesIQResult<Int> {
        // The screen name is checked before the conversation id.
        val screenName = preferences.screenName ?: return failure("The screen name is not set")
        conversationId ?: return failure("conversationId must not be null")
        val response = messagesRemoteDataSource.readMessage(screenName, conversationId, messageUId, preferences.visitorWmsId)
        // The read marks are changed here only after the server accepted them.
        if (!response.isSuccess) return response.toFailure()
        // A message that is not stored here gives 0 rows, not a failure.
        val message = getMessageWithUID(messageUId) ?: return SalesIQResult(0)
        // The marks are set by the message's chat and server time, not by its id.
        return messagesLocalDataSource.updateReadStatus(message.chatId, message.serverTime, preferences.visitorWmsId)
    }

    /** Fetches the newest messages of a conversation that the server has just created from chat [chatId]. */
    suspend fun syncMessagesTranscript(
        acknowledgementKey: String?,
        chatId: String,
        conversationId: String?
    ): SalesIQResult<MessageSyncData> =
        syncMessages(acknowledgementKey, conversationId, chatId, null, null, null, null, false, MessageSyncType.Bottom, true, false)

    /**
     * Fetches a chat's messages from the server and stores them. [MessageSyncType.Top] fetches a
     * page of the messages before [toTime] or else before the oldest one stored, and with
     * [messageUId] pages on until that message is here; [MessageSyncType.Bottom] fetches the
     * newest page, after [fromTime] and before [toTime] when given; [MessageSyncType.Reconnection]
     * fetches what was sent, edited or deleted since [fromTime], or else since the chat's last
     * sync, and is a bottom sync when neither is known. A proactive chat with no conversation id
     * yet is named by its chat id. With [updateSyncData] what the fetch tells is kept for the chat:
     * whether its first message is reached, whether newer ones are left, and the sync time. A top
     * sync of a chat whose first message is reached asks the server again only with [forceSync].
     */
    suspend fun syncMessages(
        acknowledgementKey: String?,
        conversationId: String?,
        chatId: String?,
        rChatId: String?,
        messageUId: String?,
        fromTime: Long?,
        toTime: Long?,
        isProactiveChat: Boolean,
        syncType: MessageSyncType,
        updateSyncData: Boolean,
        forceSync: Boolean
    ): SalesIQResult<MessageSyncData> {
        chatId ?: return failure("chatId must not be null")
        val id = conversationId ?: chatId.takeIf { isProactiveChat }
            ?: return failure("The conversation of chat $chatId is not created yet")
        val screenName = preferences.screenName ?: return failure("The screen name is not set")
        var syncData = getSyncData(chatId)
        // A top sync that has reached the first message answers from the kept data with no call.
        // The exceptions are forceSync and a search for [messageUId].
        if (syncType == MessageSyncType.Top && syncData.isAllMessagesReceivedFromTop && !forceSync && messageUId == null) {
            return SalesIQResult(syncData)
        }
        val modifiedSince = if (syncType == MessageSyncType.Reconnection) {
            // The fallbacks run in order: fromTime, the kept sync time, then the newest stored
            // message's time. If all are null, modifiedSince is null and the fetch falls through
            // to a plain page, as a bottom sync does.
            fromTime ?: getSyncTime(chatId) ?: messagesLocalDataSource.getMessage(acknowledgementKey, chatId, Message.Position.Bottom).data?.time?.serverTime
        } else null
        val fromTop = syncType == MessageSyncType.Top
        // With no toTime and nothing stored, before is null, so a top sync fetches the newest
        // page.
        var before = if (fromTop) toTime ?: messagesLocalDataSource.getMessage(acknowledgementKey, chatId, Message.Position.Top).data?.time?.serverTime else toTime
        while (true) {
            val response = if (modifiedSince != null) {
                // A modified-since fetch has no window and no limit; it brings every change in one
                // answer.
                messagesRemoteDataSource.getMessages(screenName, id, null, null, modifiedSince, null)
            } else {
                messagesRemoteDataSource.getMessages(screenName, id, fromTime, before, null, PAGE_SIZE)
            }
            val answers = response.data ?: return response.toFailure()
            val stored = storeAnswers(acknowledgementKey, conversationId, chatId, rChatId, answers)
            // With fromTime the page is bounded below, so the server having no more does not mean
            // that the first message is reached.
            val reachedTop = response.moreDataAvailable != true && fromTime == null
            syncData = when {
                fromTop -> syncData.copy(isAllMessagesReceivedFromTop = reachedTop)
                // A modified-since fetch returns everything up to now, so nothing newer is left.
                modifiedSince != null -> syncData.copy(hasMoreDataAvailableAtBottom = false)
                // A newest page with more before it may leave a gap behind the messages stored
                // before: the top is reached again only by fetching back to it.
                else -> MessageSyncData(toTime != null, (syncData.isAllMessagesReceivedFromTop && response.moreDataAvailable != true) || reachedTop)
            }
            if (updateSyncData) {
                // The sync time is kept only when the fetch reached the newest messages: not a top
                // sync, and not cut off by toTime. A later reconnection asks for changes from it.
                saveSyncData(chatId, syncData, response.syncTime.takeIf { !fromTop && toTime == null })
            }
            // Only a top sync looking for [messageUId] pages on; every other sync stops after one
            // fetch.
            val found = !fromTop || messageUId == null || getMessageWithUID(messageUId) != null
            // An empty page also ends the loop. Without that check, a message that the server
            // never returns would make this loop forever.
            if (found || syncData.isAllMessagesReceivedFromTop || stored.isEmpty()) return SalesIQResult(syncData)
            // storeAnswers returns oldest first, so the next page ends before the oldest message
            // that was just fetched.
            before = stored.first().serverTime
        }
    }

    /** Whether the chat's first message is reached and whether newer ones are left, as its last sync told. */
    fun getTopAndBottomSyncCompletionData(chatId: String?): SalesIQResult<MessageSyncData> = SalesIQResult(getSyncData(chatId))

    /**
     * Stores messages that came from the server; [syncTime], when given, is the server's time up
     * to which their chats are now synced.
     */
    suspend fun addMessages(messages: List<Message>, syncTime: Long? = null): SalesIQResult<Int> {
        val result = messagesLocalDataSource.updateMessages(messages.map { it.toEntity() })
        if (result.isSuccess && syncTime != null) {
            // The sync time is saved once per chat, and only after the store succeeded. The chat's
            // other sync data is kept.
            messages.map { it.chatId }.distinct().forEach { saveSyncData(it, getSyncData(it), syncTime) }
        }
        return result
    }

    /**
     * Stores a message. Without [saveLocally] a message that is stored already stays as it is,
     * keeping what this device made of it; the data is whether the message was stored.
     */
    suspend fun syncMessage(message: Message, saveLocally: Boolean): SalesIQResult<Boolean> {
        // Without saveLocally, a copy already stored wins, and nothing is written.
        if (!saveLocally && messagesLocalDataSource.getMessage(message.chatId, message.id).data != null) {
            return SalesIQResult(false)
        }
        return store(message)
    }

    /**
     * Shows a question of the pre-chat form in the chat, as the form's bot message to the visitor
     * with the input card that answers it. With [replaceShown] it takes the question's own id, so
     * that showing it again moves it down rather than adding it twice; otherwise it is a message of
     * its own, to ask it again below the visitor's answer.
     */
    suspend fun addFormMessage(chat: SalesIQChat, formMessage: Form.Message, replaceShown: Boolean): SalesIQResult<Boolean> {
        // Falls back to convID when the chat has no chid.
        val chatId = chat.chid ?: chat.convID ?: return failure("The chat has no id")
        val now = LDChatConfig.getServerTime()
        val inputCardType = formMessage.meta?.inputCard?.type?.let { Form.Message.Meta.InputCard.Type.getValue(it) }
        // Example: question id "7" with replaceShown gives id "form_7". Without replaceShown, or
        // with no question id, the id is the current server time, so each showing is new.
        return store(
            Message(
                acknowledgementKey = chat.convID,
                conversationId = chat.visitorid,
                chatId = chatId,
                rChatId = chat.rchatid,
                id = formMessage.id?.takeIf { replaceShown }?.let { FORM_MESSAGE_ID_PREFIX + it } ?: now.toString(),
                messageType = Message.Type.Text,
                status = Message.Status.Sent,
                sender = FORM_SENDER,
                content = formMessage.message,
                meta = Message.Meta(inputCard = inputCardType?.let { Message.Meta.InputCard(it) }),
                isBot = true,
                serverTime = now,
                clientTime = now
            )
        )
    }

    /**
     * Sends the visitor's answer to the current question of the pre-chat form in the chat, before
     * the conversation exists, under [messageId]: shown in the chat as sending, then as sent or
     * failed as the server answers, unless [isHidden] (an answer taken from what the visitor gave
     * before, to a question that was not shown). The question that the form is at next becomes the
     * current form message; the data is that question, null once the form is answered.
     */
    suspend fun sendContextMessage(
        acknowledgementKey: String?,
        chatId: String,
        message: String,
        messageId: String,
        type: Message.Type,
        autoReply: Boolean,
        isHidden: Boolean,
        autoPicked: Boolean
    ): SalesIQResult<Form.Message?> {
        val now = LDChatConfig.getServerTime()
        // A hidden answer is never stored, so it never shows in the chat.
        if (!isHidden) {
            store(
                Message(
                    acknowledgementKey = acknowledgementKey, chatId = chatId, id = messageId, messageType = type,
                    status = Message.Status.Sending, content = message, serverTime = now, clientTime = now
                )
            )
        }
        val screenName = preferences.screenName
        val appId = preferences.appId
        // A missing screen name or app id fails without a call; a shown answer is then marked
        // failed.
        val response = if (screenName == null || appId == null) {
            SalesIQResponse.failure(IllegalStateException("The screen name and app id must be set"))
        } else {
            val request = ContextMessageRequest(
                preferences.avuid, preferences.visitorWmsId, acknowledgementKey, messageId, type.stringValue, message, autoReply, autoPicked
            )
            messagesRemoteDataSource.sendContextMessage(screenName, appId, request)
        }
        if (!isHidden) {
            // The status follows the call's success alone; a hidden answer has no stored message
            // to update.
            messagesLocalDataSource.updateStatus(chatId, messageId, if (response.isSuccess) Message.Status.Sent else Message.Status.Failure)
        }
        val answer = response.data ?: return response.toFailure()
        // Set only from a successful answer with data. It is null once the form is answered.
        CommonPreferencesInMemoryDataSource.instance.currentFormMessage = answer.currentMessage
        return SalesIQResult(answer.currentMessage)
    }

    /** Deletes a chat's messages here, found by its chat id or its conversation's id, and what its syncs told. */
    suspend fun deleteMessages(chatId: String, visitorId: String?): SalesIQResult<Int> {
        // Removing the chat's sync keys makes its next sync start afresh instead of trusting data
        // about deleted messages.
        DataModule.getSharedPreferences().edit().remove(SYNC_DATA_KEY + chatId).remove(SYNC_TIME_KEY + chatId).apply()
        return messagesLocalDataSource.deleteMessages(chatId, visitorId)
    }

    /** Deletes a chat's messages of one type here. */
    suspend fun deleteMessages(chatId: String, type: Message.Type): SalesIQResult<Int> =
        messagesLocalDataSource.deleteMessages(chatId, type = type)

    /** Deletes a message here; with [includeChainedMessages], the messages that it sends as one with it too. */
    suspend fun deleteMessage(chatId: String, messageId: String, includeChainedMessages: Boolean): SalesIQResult<Int> {
        val chained = if (includeChainedMessages) {
            messagesLocalDataSource.getMessage(chatId, messageId).toMessage().data?.extras?.chainedMessageIds.orEmpty()
        } else emptyList()
        // distinct(), because a chained list from sendAsSingleMessage holds the message's own id
        // too.
        return messagesLocalDataSource.deleteMessages(chatId, (listOf(messageId) + chained).distinct())
    }

    /** Whether one of the chat's feedback cards was shown longer than [FEEDBACK_THRESHOLD_TIME] ago. */
    suspend fun isFeedbackExpired(useServerTime: Boolean, chatId: String): Boolean =
        expiredFeedbackCards(chatId, useServerTime).isNotEmpty()

    /** Deletes the chat's feedback cards that were shown longer than [FEEDBACK_THRESHOLD_TIME] ago. */
    suspend fun deleteFeedbackCardsIfExpired(chatId: String, useServerTime: Boolean): SalesIQResult<Int> =
        messagesLocalDataSource.deleteMessages(chatId, expiredFeedbackCards(chatId, useServerTime).map { it.id })

    /** The chat's expired feedback cards, their age measured by the server's clock or by the device's. */
    private suspend fun expiredFeedbackCards(chatId: String, useServerTime: Boolean): List<Message> {
        // A card is expired from 86,400,001 ms after its server time; exactly a day is not yet
        // expired.
        val now = if (useServerTime) LDChatConfig.getServerTime() else System.currentTimeMillis()
        // first() takes the current list once instead of following the flow.
        return getMessages(null, chatId, Message.Type.Feedback).data?.first().orEmpty()
            .filter { now - it.serverTime > FEEDBACK_THRESHOLD_TIME }
    }

    /**
     * Brings the times of a conversation's messages up to now, keeping the time between them: for
     * a conversation that exists only here (such as a trigger's, not yet created on the server),
     * whose messages read as just sent when it is shown again.
     */
    suspend fun refreshDateDifferenceContents(acknowledgementKey: String?, chatId: String): SalesIQResult<Int> {
        val messages = getMessages(acknowledgementKey, chatId).data?.first().orEmpty()
        val newest = messages.maxOfOrNull { it.serverTime } ?: return SalesIQResult(0)
        val difference = LDChatConfig.getServerTime() - newest
        // Nothing moves when the newest message is not older than now.
        if (difference <= 0) return SalesIQResult(0)
        // Example: newest at 10:00, now 10:30, so 30 minutes are added. A message at 9:50 moves to
        // 10:20. A previousMessageTime of -1 or 0 is a mark, not a time, so it is left as it is.
        return messagesLocalDataSource.updateMessages(messages.map { message ->
            message.copy(
                serverTime = message.serverTime + difference,
                clientTime = message.clientTime + difference,
                previousMessageTime = message.previousMessageTime?.let { if (it > 0) it + difference else it }
            ).toEntity()
        })
    }

    /** How far the files of a chat's messages have been sent, while they are sent. */
    fun getMessageDataTransferProgress(chatId: String): SalesIQResult<Flow<List<MessageDataTransferProgress>>> =
        SalesIQResult(dataTransferProgress.map { it[chatId].orEmpty() }.distinctUntilChanged())

    /** Sets how far a message's file has been sent, in percent; null once it is sent or stopped. */
    fun updateDataTransferProgress(chatId: String, messageId: String, progress: Int?) {
        // update retries on a concurrent change, so two sends' progress never overwrite each
        // other.
        dataTransferProgress.update { all ->
            val others = all[chatId].orEmpty().filter { it.messageId != messageId }
            // The message's old entry is replaced, or removed when progress is null. The chat's
            // key stays, with an empty list.
            all + (chatId to if (progress != null) others + MessageDataTransferProgress(chatId, messageId, progress) else others)
        }
    }

    /** Stops sending a message that is still being sent; it stays as failed, to be sent again. */
    suspend fun cancelMessageTransfer(chatId: String, messageId: String): SalesIQResult<Int> {
        val status = messagesLocalDataSource.getMessage(chatId, messageId).toMessage().data?.status
        // Only a message still in flight is touched; any other gives 0 rows.
        if (status != Message.Status.Sending && status != Message.Status.Uploading) return SalesIQResult(0)
        // The job key is "<chatId>_<messageId>". Cancelling it ends up in sendMessage's
        // cancellation path, which marks the message failed too.
        SalesIQCache.uploadJobs.remove("${chatId}_$messageId")?.cancel()
        updateDataTransferProgress(chatId, messageId, null)
        return messagesLocalDataSource.updateStatus(chatId, messageId, Message.Status.Failure)
    }

    /** Makes a call on a message that the server has, and stores the message as the server answers, if it is here. */
    private suspend fun storeAnswer(
        messageUId: String,
        call: suspend (screenName: String) -> SalesIQResponse<MessageResponse>
    ): SalesIQResult<Message?> {
        val screenName = preferences.screenName ?: return failure("The screen name is not set")
        val response = call(screenName)
        val answer = response.data ?: return response.toFailure()
        // A message that is not stored here still counts as a success, with null data; the server
        // call has happened already.
        val stored = getMessageWithUID(messageUId) ?: return SalesIQResult(null)
        val message = answer.toDomainEntity(
            stored.acknowledgementKey, stored.conversationId, stored.chatId, stored.rChatId, stored, null, LDChatConfig.getServerTime()
        )
        store(message)
        return SalesIQResult(message)
    }

    /**
     * Stores a chat's messages as the server sent them, oldest first, each after the one before
     * it; a message that is stored already keeps its own id and what this device knows of it.
     */
    private suspend fun storeAnswers(
        acknowledgementKey: String?,
        conversationId: String?,
        chatId: String,
        rChatId: String?,
        answers: List<MessageResponse>
    ): List<Message> {
        // The whole batch shares one time, passed to every mapped message.
        val batchId = LDChatConfig.getServerTime()
        val messages = mutableListOf<Message>()
        // A message with no time sorts as 0, first.
        answers.sortedBy { it.time ?: 0L }.forEach { answer ->
            val reply = answer.replyTo?.let { uid -> messages.firstOrNull { it.uniqueID == uid } ?: getMessageWithUID(uid) }
            val message = answer.toDomainEntity(
                acknowledgementKey, conversationId, chatId, rChatId, storedCopy(acknowledgementKey, chatId, answer), reply, batchId
            )
            // Each message records the server time of the one before it in this batch. The first
            // keeps its own value, or -1 when it has none.
            messages += message.copy(previousMessageTime = messages.lastOrNull()?.serverTime ?: message.previousMessageTime ?: -1L)
        }
        messagesLocalDataSource.updateMessages(messages.map { it.toEntity() })
        return messages
    }

    /**
     * The stored copy of a message that the server sent: by the server's id, by the app's id, or,
     * for the question, which went to the server with the conversation's start, the chat's question.
     */
    private suspend fun storedCopy(acknowledgementKey: String?, chatId: String, answer: MessageResponse): Message? =
        answer.id?.let { getMessageWithUID(it) }
            ?: answer.clientMessageId?.let { messagesLocalDataSource.getMessage(chatId, it).toMessage().data }
            ?: if (answer.type == Message.Type.Question.stringValue) {
                getMessages(acknowledgementKey, chatId, Message.Type.Question).data?.first()?.firstOrNull()
            } else null

    /**
     * A missing or unreadable entry gives an empty MessageSyncData rather than failing.
     */
    private fun getSyncData(chatId: String?): MessageSyncData = chatId
        ?.let { DataModule.getSharedPreferences().getString(SYNC_DATA_KEY + it, null) }
        ?.let { runCatching { DataModule.gson.fromJson(it, MessageSyncData::class.java) }.getOrNull() }
        ?: MessageSyncData()

    /**
     * The contains check makes a missing time null rather than 0. A 0 would stop the fallback to
     * the newest stored message's time, and a reconnection would ask for every change since 0.
     */
    private fun getSyncTime(chatId: String): Long? =
        DataModule.getSharedPreferences().takeIf { it.contains(SYNC_TIME_KEY + chatId) }?.getLong(SYNC_TIME_KEY + chatId, 0L)

    private fun saveSyncData(chatId: String, syncData: MessageSyncData, syncTime: Long?) {
        // apply() writes in the background; a read right after still sees the new values.
        DataModule.getSharedPreferences().edit().apply {
            putString(SYNC_DATA_KEY + chatId, DataModule.gson.toJson(syncData))
            // A null sync time leaves the kept one as it is.
            syncTime?.let { putLong(SYNC_TIME_KEY + chatId, it) }
        }.apply()
    }

    /**
     * Inserts the message, or replaces the stored one; used for both.
     */
    private suspend fun store(message: Message): SalesIQResult<Boolean> =
        messagesLocalDataSource.updateMessage(message.toEntity())

    private suspend fun getMessageWithUID(messageUId: String): Message? =
        messagesLocalDataSource.getMessageWithUID(messageUId).toMessage().data

    /**
     * The entity needs the visitor's messaging id, read anew on each conversion.
     */
    private fun Message.toEntity(): MessageEntity = toRoomEntity(DataModule.gson, preferences.visitorWmsId)

    private fun SalesIQResult<MessageEntity?>.toMessage(): SalesIQResult<Message?> =
        copy(data?.toDomainEntity(MobilistenInitProvider.application(), DataModule.gson))

    private fun List<MessageEntity>.toMessages(): List<Message> =
        toDomainEntity(MobilistenInitProvider.application(), DataModule.gson)

    /** A failed answer, or one without the data that it should hold, with the server's message and code. */
    private fun <T> SalesIQResponse<*>.toFailure(): SalesIQResult<T> =
        SalesIQResult(SalesIQResult.Error(error?.message ?: "The server answered with no data", error?.code))

    /**
     * A failure made here has no server code.
     */
    private fun <T> failure(message: String): SalesIQResult<T> = SalesIQResult(SalesIQResult.Error(message, null))

    companion object {
        // Volatile so that the unlocked first read in getInstance sees an instance that is fully
        // built.
        @Volatile
        @JvmField
        var instance: MessagesRepository? = null

        @JvmField
        val lock = Any()

        /** By chat id: held while one of the chat's messages is sent. */
        private val sendLocks = ConcurrentHashMap<String, Mutex>()

        /** The server's code for a file over its size limit. */
        const val FILE_SIZE_LIMIT_EXCEEDED = 1404

        /** How many messages a sync fetches at a time. */
        private const val PAGE_SIZE = 30

        /** How long a feedback card can be answered: a day. */
        private const val FEEDBACK_THRESHOLD_TIME = 24 * 60 * 60 * 1000L

        // A log goes as plain text, both as its content type and its MIME type.
        private const val LOG_CONTENT_TYPE = "text/plain"

        /** The sender of the pre-chat form's questions in a chat, and the id prefix of those that keep their own id. */
        private const val FORM_SENDER = "form_sender"
        // Example: question "7" shows with id "form_7".
        private const val FORM_MESSAGE_ID_PREFIX = "form_"
        // The keys are per chat: this prefix followed by the chat id.
        private const val SYNC_DATA_KEY = "messages_sync_data_"
        private const val SYNC_TIME_KEY = "messages_sync_time_"

        /** By chat id: the messages whose files are being sent, for every repository of the process. */
        private val dataTransferProgress = MutableStateFlow<Map<String, List<MessageDataTransferProgress>>>(emptyMap())

        @JvmStatic
        fun getInstance(application: Application): MessagesRepository = instance ?: synchronized(lock) {
            // Checked again under the lock, so two threads never build two instances. The
            // application is used only for the first one.
            instance ?: MessagesRepository(application).also { instance = it }
        }
    }
}
