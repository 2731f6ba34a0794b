package com.zoho.livechat.android.modules.calls.data.remote.wms

import android.app.Application
import android.content.Intent
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import com.google.gson.JsonObject
import com.zoho.livechat.android.config.LDChatConfig
import com.zoho.livechat.android.coroutines.MobilistenCoroutine
import com.zoho.livechat.android.models.SalesIQChat
import com.zoho.livechat.android.modules.calls.data.model.MediaResponse
import com.zoho.livechat.android.modules.calls.data.repositories.CallsRepository
import com.zoho.livechat.android.modules.calls.domain.usecases.CheckCallStatusUseCase
import com.zoho.livechat.android.modules.common.DataModule
import com.zoho.livechat.android.modules.conversations.data.local.ConversationsLocalDataSource
import com.zoho.livechat.android.modules.conversations.data.remote.ConversationsRemoteDataSource
import com.zoho.livechat.android.modules.messages.data.repository.MessagesRepository
import com.zoho.livechat.android.modules.messages.domain.usecases.SyncMessagesTranscriptUseCase
import com.zoho.livechat.android.provider.CursorUtility
import com.zoho.livechat.android.provider.MobilistenInitProvider
import com.zoho.livechat.android.utils.HashtableUtil
import com.zoho.livechat.android.utils.LiveChatUtil
import java.util.Hashtable

/**
 * The calls' pushes (mtype 29, and mtype 2 with the module "media"): a call's media (its id, type,
 * times and the operational user) with its conversation's ids (conversation_id, the server's id)
 * and the operation that changed it: an operator invited the visitor, accepted or rejected the
 * visitor's call, the call connected or ended. Each is handled in turn with the conversations and
 * messages locked, on the stored conversation, whose media the chat window and the conversation
 * list show.
 */
class CallsEventHandler private constructor() {

    /**
     * Throws when the application is not yet available.
     */
    internal val application: Application
        get() = MobilistenInitProvider.application()!!

    internal val callsRepository by lazy { CallsRepository.getInstance() }
    internal val conversationsLocalDataSource by lazy { ConversationsLocalDataSource.getInstance() }
    internal val conversationsRemoteDataSource by lazy { ConversationsRemoteDataSource() }
    internal val messagesRepository by lazy { MessagesRepository.getInstance(application) }
    private val checkCallStatusUseCase by lazy { CheckCallStatusUseCase(callsRepository) }

    /**
     * Handles the call event [message]; one that came over the messaging connection ([isFromWms])
     * is live, and the chat window reloads its conversation. An event without a known operation
     * changes nothing.
     */
    fun handleAudioCall(message: Hashtable<*, *>, isFromWms: Boolean) {
        val media = HashtableUtil.toJson(message)
        // An event that doesn't parse reads as null and is dropped like one without an operation.
        val response = runCatching { DataModule.gson.fromJson(media, MediaResponse::class.java) }.getOrNull()
        if (response?.operation == null) {
            LiveChatUtil.log("PEX | A media event without a known operation: $media")
            return
        }
        // The handler and the refresh broadcast both run inside the lock, one event at a time.
        MobilistenCoroutine.applicationScope.launchInConversationAndMessageMutex {
            when (response.operation) {
                MediaResponse.Operation.Invite -> handleInviteOperation(response, media)
                MediaResponse.Operation.Accept -> handleAcceptOperation(response, media)
                MediaResponse.Operation.Reject -> handleRejectOperation(response, media)
                MediaResponse.Operation.Connected -> handleConnectedOperation(response, media)
                MediaResponse.Operation.End -> handleEndOperation(response, media)
                // A queued call only stores the media. The conversation's other fields are left as
                // they are.
                MediaResponse.Operation.Queue -> updateMedia(response, media, MediaStatusUpdater.INSTANCE)
            }
            // Sent after the handler has stored its changes, so the chat window reloads the new
            // state.
            if (isFromWms) {
                // Sent even when the conversation is not stored here, with no ids then.
                val chat = conversationsLocalDataSource.getChatFromConversationId(response.conversationId)
                sendBroadcast(chat?.chid, chat?.convID, "refreshchat")
            }
        }
    }

    /** An operator calls the visitor: the call is invited, and the conversation's newest messages are synced. */
    private suspend fun handleInviteOperation(response: MediaResponse, media: JsonObject) {
        // An unknown conversation is neither updated nor synced.
        val chat = updateMedia(response, media, MediaStatusUpdater.INSTANCE) ?: return
        messagesRepository.syncMessages(
            chat.convID, response.conversationId, chat.chid, chat.rchatid, null, null, null, false,
            SyncMessagesTranscriptUseCase.MessageSyncType.Bottom, true, false
        )
    }

    /** An operator takes the visitor's call: the operator attends the conversation, which is connected. */
    private fun handleAcceptOperation(response: MediaResponse, media: JsonObject) {
        // The change runs after the media is set on the chat and before it is stored, so both are
        // saved together.
        updateMedia(response, media, MediaStatusUpdater.INSTANCE) { chat ->
            chat.status = 2
            // Without an operational user, the previous attender is kept.
            response.operationalUser?.let { operator ->
                chat.attenderid = operator.id
                chat.attenderName = operator.name
            }
        }
    }

    /** An operator turns the visitor's call down: the call and its conversation are missed, here and at the server. */
    private suspend fun handleRejectOperation(response: MediaResponse, media: JsonObject) {
        // The server is asked to miss the conversation even when it is not stored here.
        updateMedia(response, media, MediaStatusUpdater.MISSED) { chat -> chat.status = 3 }
        val result = missConversationOnReject(response)
        // A failure is only logged. The local conversation stays missed.
        if (!result.isSuccess) {
            LiveChatUtil.log("PEX | The rejected call's conversation ${response.conversationId} is not missed at the server: ${result.error?.message}")
        }
    }

    private fun handleConnectedOperation(response: MediaResponse, media: JsonObject) {
        updateMedia(response, media, MediaStatusUpdater.FROM_CONNECTED_OPERATION)
    }

    /** The call ended: its status is the one that the server holds (missed, when it never connected). */
    private suspend fun handleEndOperation(response: MediaResponse, media: JsonObject) {
        // With no media id the status is null, and with a failed check the data is null. Either
        // way, the stored status property is null.
        val status = response.id?.let { checkCallStatusUseCase(it) }
        // Writes the server's status into the media JSON before updateMedia parses it.
        updateMedia(response, media, { json -> (json as JsonObject).apply { addProperty("status", status?.data?.status) } })
    }

    /**
     * Stores the call's media on its conversation, with the status that [status] sets in it, and
     * the conversation's other changes ([change]). Answers the conversation; null, changing
     * nothing, for one not stored here.
     */
    private fun updateMedia(
        response: MediaResponse,
        media: JsonObject,
        status: (Any?) -> Any?,
        change: (SalesIQChat) -> Unit = {}
    ): SalesIQChat? {
        // Found by the server's conversation id.
        val chat = conversationsLocalDataSource.getChatFromConversationId(response.conversationId)
        if (chat == null) {
            LiveChatUtil.log("PEX | A media event of an unknown conversation: ${response.conversationId}")
            return null
        }
        // Must run before parsing, so the status it writes into the JSON reaches chat.media.
        status(media)
        chat.media = DataModule.gson.fromJson(media, SalesIQChat.Media::class.java)
        // Uses the server's clock, so the conversation counts as last active now.
        chat.lastmsgtime = LDChatConfig.getServerTime()
        change(chat)
        // Stored after change, so the updater's edits are saved too.
        CursorUtility.syncConversation(chat)
        return chat
    }

    companion object {
        /**
         * Built eagerly once, so getInstance never creates another.
         */
        private val instance = CallsEventHandler()

        @JvmStatic
        fun getInstance(): CallsEventHandler = instance

        /** Tells the chat window of the conversation ([chatId], [acknowledgementKey]) what to do ([message]). */
        @JvmStatic
        fun sendBroadcast(chatId: String?, acknowledgementKey: String?, message: String) {
            // A local broadcast, heard only within this process, with the extras message, chid and
            // conversation_id.
            val intent = Intent("receivelivechat")
            intent.putExtra("message", message)
            intent.putExtra("chid", chatId)
            intent.putExtra("conversation_id", acknowledgementKey)
            LocalBroadcastManager.getInstance(MobilistenInitProvider.application()).sendBroadcast(intent)
        }
    }
}
