/*
 * Opens, records and closes visitor conversations by pairing remote start, join and leave requests
 * with local preferences, the conversation table behind a content provider, and stored messages. A
 * start runs through startConversationInternal under the shared ConversationAndMessage mutex: it
 * waits for the messaging connection, checks the stored identifiers, reshapes any trigger data and
 * sends the request, then onNewChatSuccess moves the local conversation and its messages from the
 * temporary acknowledgement key to the server's ids and fires CHAT_OPEN. Leaving as missed goes
 * through leaveAsMissedConversation, toLeaveResult and handleLeaveMessage instead.
 * SalesIQCache.onGoingAddVisitRequestId marks a start in flight; it is set just before the start
 * request and cleared once a response comes back. getInstance keeps one shared repository.
 */
package com.zoho.livechat.android.modules.conversations.data.repositories

import android.app.Activity
import android.app.Application
import android.content.ContentValues
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.zoho.livechat.android.comm.LiveChatAdapter
import com.zoho.livechat.android.config.DeviceConfig
import com.zoho.livechat.android.config.LDChatConfig
import com.zoho.livechat.android.coroutines.MobilistenCoroutine
import com.zoho.livechat.android.coroutines.MobilistenCoroutine.MutexLock
import com.zoho.livechat.android.messaging.wms.common.WmsUtil
import com.zoho.livechat.android.models.SalesIQChat
import com.zoho.livechat.android.models.SalesIQChat.Extras.Attributes
import com.zoho.livechat.android.modules.brand.data.repositories.BrandRepository
import com.zoho.livechat.android.modules.brand.domain.entities.BrandComponent
import com.zoho.livechat.android.modules.calls.data.model.MediaResponse
import com.zoho.livechat.android.modules.common.DataModule
import com.zoho.livechat.android.modules.common.data.remote.CommonRemoteDataSource
import com.zoho.livechat.android.modules.common.data.remote.entities.DebugInfo
import com.zoho.livechat.android.modules.common.data.remote.entities.DebugInfo.NullScreenName
import com.zoho.livechat.android.modules.common.data.remote.entities.DebugInfo.OpenConversationException
import com.zoho.livechat.android.modules.common.data.remote.responses.SalesIQResponse
import com.zoho.livechat.android.modules.common.data.remote.responses.SalesIQResponse.Error.ErrorResponse
import com.zoho.livechat.android.modules.common.data.remote.responses.toSalesIQResult
import com.zoho.livechat.android.modules.common.domain.entities.Form
import com.zoho.livechat.android.modules.common.result.SalesIQResult
import com.zoho.livechat.android.modules.common.result.SalesIQResult.Error as SalesIQResultError
import com.zoho.livechat.android.modules.commonpreferences.data.inmemory.CommonPreferencesInMemoryDataSource
import com.zoho.livechat.android.modules.commonpreferences.data.local.CommonPreferencesLocalDataSource
import com.zoho.livechat.android.modules.commonpreferences.domain.entities.PreferenceKey
import com.zoho.livechat.android.modules.conversations.data.local.ConversationsLocalDataSource
import com.zoho.livechat.android.modules.conversations.data.remote.ConversationsRemoteDataSource
import com.zoho.livechat.android.modules.conversations.data.remote.entities.ConversationResponse
import com.zoho.livechat.android.modules.conversations.domain.entities.ConversationType
import com.zoho.livechat.android.modules.conversations.domain.entities.LeaveMessageResponse
import com.zoho.livechat.android.modules.conversations.domain.usecases.GetFlowMessageUseCase
import com.zoho.livechat.android.modules.conversations.domain.usecases.LeaveAsMissedConversationUseCase
import com.zoho.livechat.android.modules.conversations.ui.ConversationsHelper
import com.zoho.livechat.android.modules.conversations.ui.canStartChat
import com.zoho.livechat.android.modules.common.ui.result.entities.SalesIQError
import com.zoho.livechat.android.operation.SalesIQApplicationManager
import com.zoho.livechat.android.modules.common.ui.result.entities.SalesIQResult as UiSalesIQResult
import com.zoho.livechat.android.modules.messages.data.local.MessagesLocalDataSource
import com.zoho.livechat.android.modules.messages.data.local.entities.MessageEntity
import com.zoho.livechat.android.modules.messages.data.remote.responses.MessageResponse
import com.zoho.livechat.android.modules.messages.data.repository.MessagesRepository
import com.zoho.livechat.android.modules.messages.data.repository.MessagesRepository.RetryType
import com.zoho.livechat.android.modules.messages.data.repository.mapper.toDomainEntity
import com.zoho.livechat.android.modules.messages.data.repository.mapper.toRoomEntity
import com.zoho.livechat.android.modules.messages.domain.entities.Message
import com.zoho.livechat.android.modules.triggers.data.TriggersRepository
import com.zoho.livechat.android.modules.triggers.domain.entities.ActionType
import com.zoho.livechat.android.provider.CursorUtility
import com.zoho.livechat.android.provider.ZohoLDContract.ChatConversation
import com.zoho.livechat.android.utils.LiveChatUtil
import com.zoho.salesiqembed.android.tracking.UTSUtil
import com.zoho.livechat.android.utils.SalesIQCache
import com.zoho.livechat.android.utils.extensions.asJsonArraySafe
import com.zoho.livechat.android.utils.extensions.asJsonObjectSafe
import com.zoho.livechat.android.utils.extensions.asStringSafe
import com.zoho.livechat.android.utils.extensions.fromJsonSafe
import com.velrolin.app.R
import com.zoho.livechat.android.provider.MobilistenInitProvider
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.withLock
import kotlinx.coroutines.withContext

/**
 * Every collaborator is created lazily on first use, so building the repository does no work;
 * getInstance in the companion keeps one shared instance.
 */
class ConversationsRepository constructor(private val application: Application) {
    /**
     * Public so that callers can read visitor preferences through the same instance this
     * repository writes through.
     */
    val commonPreferencesLocalDataSource: CommonPreferencesLocalDataSource by lazy { CommonPreferencesLocalDataSource(application) }
    private val conversationsLocalDataSource: ConversationsLocalDataSource by lazy { ConversationsLocalDataSource() }
    /**
     * Public for the same reason; messages are keyed here first by acknowledgement key and later
     * by the server's chat ids.
     */
    val messagesLocalDataSource: MessagesLocalDataSource by lazy { MessagesLocalDataSource() }
    /**
     * Resolved from MessagesRepository's own shared instance, so message sends and deletions go
     * through the same repository other modules use.
     */
    private val messagesRepository by lazy {
        MessagesRepository.getInstance(application)
    }
    private val commonRemoteDataSource by lazy { CommonRemoteDataSource() }
    private val brandRepository by lazy { BrandRepository.getInstance(application) }
    private val conversationsRemoteDataSource by lazy { ConversationsRemoteDataSource() }
    private val triggersRepository by lazy { TriggersRepository.getInstance(application) }

    /**
     * Runs startConversationInternal and keeps only success or failure, dropping the returned chat
     * id for callers that need no more.
     */
    suspend fun startConversation(
        acknowledgementKey: String,
        question: String?,
        departmentId: String?,
        conversationType: ConversationType,
        encryptionStatus: Boolean,
        fallbackHTML: Boolean,
        deptName: String?,
        operatorEmail: String?,
        wmsChatId: String?,
        message: Message?
    ) : SalesIQResult<Unit> {
        val result = startConversationInternal(
            acknowledgementKey,
            question,
            departmentId,
            conversationType,
            encryptionStatus,
            fallbackHTML,
            deptName,
            operatorEmail,
            wmsChatId,
            message
        )
        // copy keeps the error of the inner result and only swaps the data, Unit on success and
        // null on failure.
        return if (result.isSuccess()) {
            result.copy(data = Unit)
        } else result.copy(data = null)

    }

    /**
     * The ConversationAndMessage mutex is held for the whole run, so this never interleaves with
     * handleLeaveMessage or updateConversation, which take the same lock. A kotlinx Mutex is not
     * reentrant, so nothing called from inside may take that lock again. On success the result
     * carries the chat id from the response.
     */
    suspend fun startConversationInternal(
        acknowledgementKey: String,
        question: String?,
        departmentId: String?,
        conversationType: ConversationType,
        encryptionStatus: Boolean,
        fallbackHTML: Boolean,
        deptName: String?,
        operatorEmail: String?,
        wmsChatId: String?,
        message: Message?
    ):  SalesIQResult<String?> = MutexLock.ConversationAndMessage.withLock {
        // Resends the pending (non question) messages of an already created conversation
        suspend fun trySendingUnsentMessages(chat: SalesIQChat?) {
            // Only a chat that already has a visitor id has a conversation on the server to send
            // into, so the rest is skipped otherwise.
            if (chat?.visitorid == null) return
            // Both Sending and Failure are collected, so messages left mid-send are resent as well
            // as failed ones; no data means nothing to resend.
            val messageEntities = messagesLocalDataSource.getMessagesByStatus(
                acknowledgementKey,
                chat.chid,
                listOf(Message.Status.Sending, Message.Status.Failure)
            ).data ?: return
            // The question is left out because it is sent as the question content of the open
            // request, not as a separate message.
            messageEntities.toDomainEntity(application, DataModule.gson)
                .filter { it.messageType != Message.Type.Question }
                .forEach { unsentMessage ->
                    messagesLocalDataSource.updateStatus(unsentMessage.chatId, unsentMessage.id, Message.Status.Sending)
                    // The visitor id cannot be null here, because of the early return at the top
                    // of this helper.
                    messagesRepository.sendMessage(
                        acknowledgementKey,
                        unsentMessage.chatId,
                        chat.visitorid!!,
                        unsentMessage.id,
                        null,
                        unsentMessage.content,
                        unsentMessage.messageType,
                        unsentMessage.attachment,
                        unsentMessage.extras,
                        unsentMessage.respondedMessage,
                        null,
                        RetryType.GeneralRetry
                    )
                }
        }

        // The || stops early: the wait for the connection happens only when it is not live
        // already.
        val connectionStatus = LiveChatAdapter.isWmsConnectionLive() || WmsUtil.awaitForWmsConnectionStatus()
        // Without the connection the start cannot go ahead, so the stored question of this key is
        // marked failed.
        if (!connectionStatus) {
            LiveChatUtil.log("WmsConnection, onConversationStart, Wms connection failed")
            messagesLocalDataSource.updateStatusWithAcknowledgementKey(
                acknowledgementKey,
                Message.Type.Question,
                Message.Status.Failure
            )
            // Returns before onGoingAddVisitRequestId is set, so there is no marker to clear on
            // this path.
            return SalesIQResult.failure(Throwable("WMS connection failed"))
        }
        val screenName = commonPreferencesLocalDataSource.getScreenName()
        val visitorWmsId = commonPreferencesLocalDataSource.getVisitorWmsId()
        val appId = commonPreferencesLocalDataSource.getAppId()
        // A question passed in by the caller takes precedence over the one stored under the key.
        val questionMessage = message ?: getQuestion(acknowledgementKey)
        // Looked up by any of its ids, so a conversation already keyed by the server is found too.
        val chat = LiveChatUtil.getChatWithAnyId(acknowledgementKey)
        LiveChatUtil.log("DuplicateChatsTest ${SalesIQCache.onGoingAddVisitRequestId} ${chat?.visitorid}")
        // Rejects the start when another start is in flight, when the chat already has a visitor
        // id, when a stored identifier is missing, or when there is no question text at all. For
        // example, a chat whose visitorid is "v1" always takes the already-created branch below.
        if (SalesIQCache.onGoingAddVisitRequestId != null || chat?.visitorid != null || screenName == null ||
            visitorWmsId == null || appId == null || (questionMessage?.content == null && question == null)
        ) {
            // The in-flight text is used only when both a start is in flight and the chat has a
            // visitor id; every other case lists the null values.
            val errorMessage = if (SalesIQCache.onGoingAddVisitRequestId != null && chat?.visitorid != null) {
                "onGoingAddVisitRequestId: ${SalesIQCache.onGoingAddVisitRequestId} ${chat.visitorid}"
            } else {
                buildString {
                    append("The following variable(s) must not be null for open conversation Id ")
                    append(acknowledgementKey)
                    append(": ")
                    // getNullStrings names each value that is null or empty, e.g. a null
                    // screenName and an empty appId give "screenName, appId.".
                    append(getNullStrings(listOf(
                        Pair(screenName, "screenName"),
                        Pair(visitorWmsId, "visitorWmsId"),
                        Pair(questionMessage, "question"),
                        Pair(appId, "appId"),
                        Pair(questionMessage?.content, "questionMessage"),
                        Pair(questionMessage?.id, "questionId")
                    )))
                }
            }
            // Cleared on both outcomes of this branch before returning.
            SalesIQCache.onGoingAddVisitRequestId = null
            // A chat with a visitor id counts as already created: its pending messages are resent
            // and error code 6500 is returned; otherwise the question is marked failed and the
            // reason is logged with code 10.
            return if (chat?.visitorid != null) {
                trySendingUnsentMessages(chat)
                logDebugApi(NullScreenName(errorMessage, 16))
                LiveChatUtil.log(null as Throwable?)
                SalesIQResult<String?>(SalesIQResultError("Conversation already created", 6500))
            } else {
                messagesLocalDataSource.updateStatusWithAcknowledgementKey(
                    acknowledgementKey,
                    Message.Type.Question,
                    Message.Status.Failure
                )
                logDebugApi(NullScreenName(errorMessage, 10))
                SalesIQResult.failure(Throwable(errorMessage))
            }
        }
        // Marks this key as the start in flight; later calls see it in the check above until it is
        // cleared after the response.
        SalesIQCache.onGoingAddVisitRequestId = acknowledgementKey
        // The check above rules out both the stored content and question being null, so one of the
        // first two always supplies the text.
        val questionContent = questionMessage?.content ?: question ?: ""
        // With no stored question, the current server time as text serves as the question id.
        val questionId = questionMessage?.id ?: LDChatConfig.getServerTime().toString()
        // Logging counts as enabled when the preference is absent or cannot be read.
        val isLoggerEnabled = commonPreferencesLocalDataSource.getBoolean(PreferenceKey.IsLoggerEnabled.value, true).data ?: true
        val sessionId = DataModule.getSharedPreferences().getString("sid", null)
        val avuid = commonPreferencesLocalDataSource.getAVUID()
        val cvuid = commonPreferencesLocalDataSource.getCVUID()
        val visitorName = commonPreferencesLocalDataSource.getVisitorName()
        val visitorEmail = commonPreferencesLocalDataSource.getVisitorEmail()
        val visitorPhone = commonPreferencesLocalDataSource.getVisitorPhone()
        // The caller's operator email is used only for Chat conversations and only when it is
        // non-empty; otherwise the in-memory value is sent.
        val chatOperatorEmail = if (conversationType == ConversationType.Chat && !operatorEmail.isNullOrEmpty()) {
            operatorEmail
        } else {
            getCommonPreferencesInMemoryDataSource().chatOperatorEmail
        }
        // The department name is sent only for Chat conversations with encryptionStatus set; in
        // every other case it is null.
        val department = if (conversationType == ConversationType.Chat && encryptionStatus) deptName else null
        val zldp = commonPreferencesLocalDataSource.getZldp()
        val zldt = commonPreferencesLocalDataSource.getZldt()
        // An empty visitor info object is sent as null instead of as {}.
        val visitorInfo = getCommonPreferencesInMemoryDataSource().visitorInfo.takeIf { !it.isEmpty }
        val visitorLocation = getCommonPreferencesInMemoryDataSource().siqVisitorLocation
        // The message being replied to travels as a JSON tree serialised with the shared Gson
        // instance.
        val respondedMessage = questionMessage?.respondedMessage?.let { DataModule.gson.toJsonTree(it) }
        // Only Chat conversations send a waiting time.
        val chatWaitingTime = if (conversationType == ConversationType.Chat) {
            getCommonPreferencesInMemoryDataSource().chatWaitingTime
        } else null
        // data may be null when the read fails, and then null is passed on.
        val isCampaignSuggestionsSubscribed = commonPreferencesLocalDataSource.getBoolean("is_campaign_suggestions_subscribed", false).data
        val encryptedObject = chat?.triggerData?.encryptedObject
        // Trigger params are reshaped into the keys expected by the open conversation request
        val triggerParams: JsonElement? = chat?.triggerData?.vtsParams?.let { JsonParser.parseString(it) }
            ?: chat?.triggerData?.params?.let { JsonParser.parseString(it).asJsonObjectSafe() }?.apply {
                // Raw vtsParams are used unchanged when present; only plain params are reshaped.
                // msg_list is renamed to msglist only when msglist is absent, and is removed only
                // when it is an array.
                if (!has("msglist")) {
                    get("msg_list")?.asJsonArraySafe()?.let { messageList ->
                        add("msglist", messageList)
                        remove("msg_list")
                    }
                }
                get("attender")?.asJsonObjectSafe()?.let { attender ->
                    for ((key, value) in attender.entrySet()) {
                        // Each field of the attender object is copied to the top level, replacing
                        // any top-level key of the same name.
                        add(key, value)
                    }
                }
                // A trigger delay is sent as "time".
                chat.triggerData?.delay?.let { addProperty("time", it.toLong()) }
                // Bot triggers send the attender text, when non-empty, as botid and mark mode and
                // module as BOT_MESSAGE, with the stored lsid.
                if (has("isBot")) {
                    get("attender").asStringSafe().takeIf { !it.isNullOrEmpty() }?.let { addProperty("botid", it) }
                    addProperty("mode", "BOT_MESSAGE")
                    addProperty("module", "BOT_MESSAGE")
                    addProperty("lsid", DataModule.getSharedPreferences().getString("lsid", null))
                } else {
                    // value becomes both message and triggername, but only when message is
                    // missing, so an existing message is never overwritten.
                    if (!has("message") && has("value")) {
                        get("value")?.let { value ->
                            val triggerMessage = value.asStringSafe()
                            addProperty("message", triggerMessage)
                            addProperty("triggername", triggerMessage)
                            remove("value")
                        }
                    }
                    get("sender_name")?.let { senderName ->
                        addProperty("sendername", senderName.asStringSafe())
                        remove("sender_name")
                    }
                }
            }
        // Attributes are looked up by the chat's convID; with no chat or no entry none are sent.
        val attributes = chat?.convID?.let { getCommonPreferencesInMemoryDataSource().conversationAttributesList[it] }
        // The custom secret fields are serialised and parsed back, turning them into a JsonObject
        // for the request body.
        val customSecretFields: JsonObject? = attributes?.customSecretFields?.let {
            JsonParser.parseString(DataModule.gson.toJson(it)).asJsonObjectSafe()
        }
        val response = conversationsRemoteDataSource.startConversation(
            screenName,
            appId,
            visitorWmsId,
            questionContent,
            acknowledgementKey,
            questionId,
            departmentId,
            conversationType,
            isLoggerEnabled,
            encryptionStatus,
            fallbackHTML,
            sessionId,
            avuid,
            cvuid,
            visitorName,
            visitorEmail,
            visitorPhone,
            chatOperatorEmail,
            department,
            zldp,
            zldt,
            wmsChatId,
            visitorInfo,
            respondedMessage,
            chatWaitingTime,
            visitorLocation,
            isCampaignSuggestionsSubscribed,
            encryptedObject,
            triggerParams,
            customSecretFields
        )
        // On success the trigger's one-time data is dropped and the local store is updated; on
        // failure only the question is marked failed.
        if (response.isSuccess()) {
            val data = response.data
            val actionType = chat?.triggerData?.actionType
            // The stored encrypted visitor info is removed only when it is the same object this
            // request sent, and never for AccessedAnyPageOnApp or LandedOnApp, whose info stays
            // stored.
            if (chat != null && actionType != null) {
                val encryptedVisitorInfo = triggersRepository.getEncryptedVisitorInfo(actionType).data?.second
                if (encryptedVisitorInfo != null && chat.triggerData?.encryptedObject == encryptedVisitorInfo) {
                    val currentActionType = chat.triggerData?.actionType
                    if (currentActionType != null && currentActionType != ActionType.AccessedAnyPageOnApp &&
                        currentActionType != ActionType.LandedOnApp
                    ) {
                        triggersRepository.removeEncryptedVisitorInfo(currentActionType)
                    }
                }
            }
            var debugInfo: DebugInfo? = null
            // runCatching keeps an exception thrown while updating local data from escaping: it is
            // logged and reported as OpenConversationException, and the server result is still
            // returned.
            runCatching {
                // The missing-data diagnosis is worked out before onNewChatSuccess runs but is
                // sent only after it finishes.
                debugInfo = when {
                    // Code 15 is a null response body and code 14 a body without an id; in both
                    // cases onNewChatSuccess still runs and returns early or works with a null id.
                    data == null -> NullScreenName(
                        "The response of open conversation is null screen name: $screenName acknowledgement key: $acknowledgementKey",
                        15
                    )
                    data.id == null -> NullScreenName(
                        "The chat Id from response of open conversation is null screen name: $screenName acknowledgement key: $acknowledgementKey",
                        14
                    )
                    else -> null
                }
                onNewChatSuccess(data, acknowledgementKey, encryptionStatus, message)
            }.exceptionOrNull()?.let {
                LiveChatUtil.log(it)
                logDebugApi(OpenConversationException(it.message, it.stackTraceToString()))
            }
            debugInfo?.let { logDebugApi(it) }
        } else {
            // A failed request leaves the question of this key marked failed.
            messagesLocalDataSource.updateStatusWithAcknowledgementKey(
                acknowledgementKey,
                Message.Type.Question,
                Message.Status.Failure
            )
        }
        // The result carries the response's chatId, not its id; a null body gives null data.
        val result = response.copy(data = response.data?.chatId).toSalesIQResult()
        // Clears the in-flight marker set before the request.
        SalesIQCache.onGoingAddVisitRequestId = null
        return result
    }

    /**
     * Moves the conversation stored under oldChid (the acknowledgement key) onto the server's ids
     * and fires CHAT_OPEN. startConversationInternal passes its encryptionStatus as
     * hasIntroMessage, which chooses status 5 over 1. It takes no lock, so it can run inside
     * startConversationInternal's locked section.
     */
    suspend fun onNewChatSuccess(
        chatData: ConversationResponse?,
        oldChid: String,
        hasIntroMessage: Boolean,
        firstMessage: Message?
    ) {
        // A null response changes nothing.
        if (chatData == null) return
        clearOngoingContextData(chatData.acknowledgementKey)
        val conversationAttributesList = getCommonPreferencesInMemoryDataSource().conversationAttributesList
        // The secret fields have been sent once and are removed from memory, so the Extras built
        // below for calls carry none.
        conversationAttributesList[oldChid]?.let { conversationAttributesList[oldChid] = it.copy(customSecretFields = null) }
        if (chatData.type == ConversationResponse.Type.Call) {
            // A call counts as queued when the response has a queue type or its media operation is
            // Queue; only unqueued calls that have media and a chat id are joined right away, and
            // the join result is not checked.
            val isQueued = chatData.queueType != null || chatData.mediaData?.operation == MediaResponse.Operation.Queue
            if (!isQueued && chatData.mediaData != null && chatData.chatId != null) {
                joinConversation(chatData.id)
            }
        }
        // Calls get a new conversation row built from the response and stored; chats use the row
        // already stored under oldChid, which may be absent.
        val createdChat: SalesIQChat? = if (chatData.type == ConversationResponse.Type.Call) {
            SalesIQChat(
                oldChid,
                chatData.chatId,
                chatData.id,
                chatData.lastModifiedTime ?: 0L,
                1,
                SalesIQChat.Type.Call
            ).apply {
                deptid = chatData.department?.id
                departmentName = chatData.department?.name
                // The media part is serialised and parsed back to convert the response type into
                // SalesIQChat.Media.
                media = DataModule.gson.fromJsonSafe(DataModule.gson.toJson(chatData.mediaData), SalesIQChat.Media::class.java)
                chatLastInitiatedTime = chatData.startTime?.toLongOrNull()
                question = chatData.question
                lastmsgtime = chatData.lastModifiedTime ?: 0L
                extras = getCommonPreferencesInMemoryDataSource().conversationAttributesList[oldChid]?.let {
                    SalesIQChat.Extras(
                        Attributes(it.name,
                            it.additionalInfo,
                            it.encodedDisplayPicture,
                            it.customSecretFields)
                    )
                }
            }.also { chat ->
                CursorUtility.syncConversation(chat)
                // The first message is stored only when a visitor messaging id is known, since the
                // stored form needs it.
                firstMessage?.let {
                    commonPreferencesLocalDataSource.getVisitorWmsId()?.let { visitorWmsId ->
                        messagesLocalDataSource.updateMessage(it.toRoomEntity(DataModule.gson, visitorWmsId), false)
                    }
                }
            }
        } else {
            LiveChatUtil.getChatFromConvID(oldChid)
        }
        // For chatStatus state 3 the brand status is synced, including the Chat component only
        // when chat is enabled.
        if (chatData.chatStatus?.state == 3) {
            brandRepository.syncStatus(buildList {
                if (LiveChatUtil.isChatEnabled()) add(BrandComponent.Chat)
            })
        }
        // For a triggered chat the trigger messages are updated, and the transcript sync is
        // launched in the application scope without waiting for it.
        if (createdChat != null && createdChat.isTriggeredChat && createdChat.chid != null) {
            messagesLocalDataSource.updateTriggeredChatMessages(createdChat.convID)
            chatData.chatId?.let { chatId ->
                MobilistenCoroutine.applicationScope.launch {
                    messagesRepository.syncMessagesTranscript(oldChid, chatId, createdChat.visitorid)
                }
            }
        }
        // Messages are moved to the server ids before the null check below, so this happens even
        // when no local conversation row exists.
        messagesLocalDataSource.updateChatId(
            null,
            oldChid,
            chatData.id,
            chatData.chatId,
            chatData.wmsChatId
        )
        messagesLocalDataSource.updateStatus(chatData.id, Message.Type.Question, Message.Status.Sent)
        val values = ContentValues()
        // Without a local conversation there is no row to update, so the remaining steps are
        // skipped.
        if (createdChat == null) return
        // Optional columns are written only when the response has them, so missing fields leave
        // the stored values alone.
        chatData.department?.id?.let { values.put("DEPTID", it) }
        chatData.referenceId?.let { values.put("VISITID", it) }
        chatData.startTime?.let { values.put("LAST_INITIATED_TIME", it) }
        chatData.endTime?.let { values.put("END_TIME", it) }
        chatData.missedTime?.let { values.put("MISSED_TIME", it) }
        values.put("LMTIME", chatData.lastModifiedTime ?: LDChatConfig.getServerTime())
        val chatId = chatData.chatId
        // A missing or unreadable latest time counts as 0.
        val latestConversationTime = conversationsLocalDataSource.getLatestConversationTime(chatId).data?.toLong() ?: 0L
        // Ids and status are written only when the response's start time is later than the newest
        // stored one. For example, startTime "1700" against 1500 writes them; a missing start time
        // counts as 0 and never beats 0, which logs NewConversationFallback.
        if (chatId != null && (chatData.startTime?.toLongOrNull() ?: 0L) > latestConversationTime) {
            values.put("CHATID", chatId)
            values.put("RCHATID", chatData.wmsChatId)
            values.put("RCHATID", chatData.wmsChatId)
            values.put("VISITORID", chatData.id)
            // State 3 also triggers a trigger sync and resets attender, unread count, timers and
            // queue fields, with -1 as the queue's empty value.
            if (chatData.chatStatus?.state == 3) {
                MobilistenCoroutine.applicationScope.launch {
                    triggersRepository.syncTriggers()
                }
                values.put("STATUS", 3)
                values.put("ATTENDER_ID", "")
                values.put("ATTENDER", "")
                values.put("ATTENDER_IMGKEY", "")
                values.put("ATTENDER_EMAIL", "")
                values.put("UNREAD_COUNT", 0)
                values.put("TIMER_START_TIME", 0)
                values.put("TIMER_END_TIME", 0)
                values.put("QUEUEPOSITION", -1)
                values.put("QUEUE_END_TIME", -1)
                values.put("QUEUE_START_TIME", -1)
                values.put("SHOW_QUEUE", 0)
            } else {
                values.put("STATUS", if (hasIntroMessage) 5 else 1)
            }
        } else {
            LiveChatUtil.log("NewConversationFallback")
        }
        // Calls take the channel's call waiting time, 0 when unset; chats take the chat waiting
        // time.
        val waitingTime = if (chatData.type == ConversationResponse.Type.Call) {
            commonPreferencesLocalDataSource.getChannel()?.callConfigurations?.sdkWaitingTime?.toInt() ?: 0
        } else {
            LiveChatUtil.getChatWaitingTime().toInt()
        }
        // The waiting timer starts only for unqueued responses with a positive waiting time.
        if (chatData.queueType == null && waitingTime > 0) {
            values.put("WAITING_TIMER_START_TIME", LDChatConfig.getServerTime())
        }
        // Secret info is never persisted with the conversation
        val extras = createdChat.extras
        // This changes createdChat.extras in place, so the chat passed to CHAT_OPEN below has no
        // secretInfo either.
        extras?.attributes?.secretInfo = null
        values.put("EXTRAS", DataModule.gson.toJson(extras))
        // The row is matched by CONVID, which still holds the acknowledgement key.
        application.contentResolver?.update(ChatConversation.contenturi, values, "CONVID=?", arrayOf(oldChid))
        // When the open chat screen shows this chat's chid, the live chat id moves to the new chat
        // id.
        if (DeviceConfig.getInstance().chatuilive && DeviceConfig.getInstance().liveChatID == createdChat.chid) {
            DeviceConfig.setChatUILive(chatData.chatId, true)
        }
        // A queue response needs a queue type together with module chat_queue or queue type chat
        // or call, compared without case; a media Queue operation also counts.
        val isQueueResponse = chatData.queueType != null && (chatData.module.equals("chat_queue", true) ||
                chatData.queueType.equals("chat", true) || chatData.queueType.equals("call", true))
        if (isQueueResponse || chatData.mediaData?.operation == MediaResponse.Operation.Queue) {
            chatData.chatId?.let {
                conversationsLocalDataSource.updateChatQueueDetails(it, chatData.currentPosition, chatData.averageResponseTime)
            }
        }
        // For rows whose status is not 2 the message re-keying and question status are applied
        // again, and the in-memory chid takes the new chat id.
        if (createdChat.status != 2) {
            messagesLocalDataSource.updateChatId(null, oldChid, chatData.id, chatData.chatId, chatData.wmsChatId)
            createdChat.chid = chatData.chatId
            messagesLocalDataSource.updateStatus(chatData.id, Message.Type.Question, Message.Status.Sent)
        }
        // When only one chat is allowed, a pending trigger chat is removed once the new
        // conversation exists.
        if (LiveChatUtil.isMultipleChatsDisabled() && LiveChatUtil.isTriggerChatAvailable()) {
            LiveChatUtil.deleteTriggerChat()
        }
        // A queued call tells listeners its position before the chat opens.
        if (createdChat.type == SalesIQChat.Type.Call && createdChat.queuePosition > 0) {
            LiveChatUtil.triggerChatListener("QUEUE_POSITION", createdChat)
        }
        // The newest stored message under the new chat id is used when there is one; otherwise the
        // chat keeps its own last message.
        val lastMessage = chatData.chatId?.let {
            messagesLocalDataSource.getLastMessageWithChatId(it).data?.toDomainEntity(application, DataModule.gson)
        } ?: createdChat.lastMessage
        createdChat.lastMessage = lastMessage
        // Fired last, after the store and messages reflect the new ids.
        LiveChatUtil.triggerChatListener("CHAT_OPEN", createdChat)
    }

    /**
     * Only clears when the key equals the stored ongoing-context key; a null key matches when none
     * is stored, and then the five entries are still removed.
     */
    fun clearOngoingContextData(acknowledgementKey: String?) {
        if (acknowledgementKey == commonPreferencesLocalDataSource.getString(PreferenceKey.OngoingConversationContextAcknowledgementKey.value).data) {
            LiveChatUtil.log("Clearing Ongoing Context Data")
            commonPreferencesLocalDataSource.remove(PreferenceKey.OngoingConversationContextAcknowledgementKey.value)
            commonPreferencesLocalDataSource.remove(PreferenceKey.OngoingConversationContextRequestedMessages.value)
            commonPreferencesLocalDataSource.remove(PreferenceKey.OngoingConversationContextAppStatus.value)
            commonPreferencesLocalDataSource.remove(PreferenceKey.IsOngoingConversationContextAutoReplyOn.value)
            commonPreferencesLocalDataSource.remove(PreferenceKey.IsCampaignSuggestionsSubscribed.value)
        }
    }

    companion object {
        /**
         * Always returns the shared in-memory preferences instance, so attribute and join state is
         * shared with other users of it.
         */
        fun getCommonPreferencesInMemoryDataSource(): CommonPreferencesInMemoryDataSource {
            return CommonPreferencesInMemoryDataSource.getInstance()
        }

        /**
         * Appends a (CHATID, VISITORID) pair to ids for each row the query returns; an empty
         * result adds nothing. The query must select both columns, or getColumnIndexOrThrow
         * throws.
         */
        fun getConversationIds(query: String, ids: ArrayList<Pair<String?, String?>>) {
            CursorUtility.executeRawQuery(query).apply {
                // moveToFirst comes before the count check so the do-while reads the first row
                // before moving on.
                moveToFirst()
                if (count > 0) {
                    do {
                        ids.add(
                            Pair(
                                getString(getColumnIndexOrThrow("CHATID")),
                                getString(getColumnIndexOrThrow("VISITORID"))
                            )
                        )
                    } while (moveToNext())
                }
                // The cursor is closed after the rows are read.
                close()
            }
        }

        /**
         * Public and writable; getInstance fills it on first use.
         */
        var instance: ConversationsRepository? = null
        internal val lock = Any()

        /**
         * Synchronised on lock so two first calls cannot create two repositories.
         */
        fun getInstance(application: Application): ConversationsRepository = synchronized(lock) {
            instance ?: ConversationsRepository(application).also { instance = it }
        }
    }

    /**
     * Starts a conversation with the visitor's question when canStartChat's rules allow: it is
     * stored with its question, then started on the server when an operator of its department (or
     * of any department) is online, else left as missed. The start-chat callbacks under the key get
     * the stored conversation, or the error.
     */
    suspend fun startChat(acknowledgementKey: String, question: String, departmentId: String?, triggerData: SalesIQChat.TriggerData? = null) {
        // Uses the four-argument canStartChat below, with no chat id; a refusal goes straight to
        // the callbacks.
        val allowed = canStartChat(SalesIQApplicationManager.currentActivity, acknowledgementKey, null)
        if (!allowed.isSuccess) {
            ConversationsHelper.invokeStartChatCallback(acknowledgementKey, allowed)
            return
        }
        // The requested department is used when listed; otherwise the first online one, else none.
        val departments = commonPreferencesLocalDataSource.getChannel()?.chatDepartments.orEmpty()
        val department = departments.firstOrNull { it.id == departmentId } ?: departments.firstOrNull { it.isOnline == true }
        val time = LDChatConfig.getServerTime()
        // The conversation is stored under the acknowledgement key for both ids before any server
        // call, so it exists locally when the start begins.
        CursorUtility.syncConversation(SalesIQChat(acknowledgementKey, acknowledgementKey, null, time, 1, SalesIQChat.Type.Chat).apply {
            this.question = question
            deptid = department?.id
            departmentName = department?.name
            this.triggerData = triggerData
        })
        // The question's id, server time and client time all share the one server time value.
        val questionMessage = Message(
            acknowledgementKey = acknowledgementKey, chatId = acknowledgementKey, id = time.toString(),
            messageType = Message.Type.Question, status = Message.Status.Sending, content = question,
            serverTime = time, clientTime = time
        )
        messagesLocalDataSource.updateMessage(questionMessage.toRoomEntity(DataModule.gson, commonPreferencesLocalDataSource.getVisitorWmsId()))
        // A question left as missed is sent over the visitor's messaging connection too.
        LiveChatAdapter.isWmsConnectionLive() || WmsUtil.awaitForWmsConnectionStatus()
        // An online department starts the conversation with this stored question; an offline or
        // missing department leaves it as missed.
        val result = if (department?.isOnline == true) {
            startConversation(acknowledgementKey, question, department.id, ConversationType.Chat, false, false, department.name, null, null, questionMessage)
        } else {
            LeaveAsMissedConversationUseCase(this)(acknowledgementKey, acknowledgementKey, department?.id, question, null)
        }
        // Read again after the server work so the callback gets the row as onNewChatSuccess or
        // handleLeaveMessage left it.
        val chat = LiveChatUtil.getChatWithAnyId(acknowledgementKey)
        ConversationsHelper.invokeStartChatCallback(
            acknowledgementKey,
            if (result.isSuccess() && chat != null) UiSalesIQResult(chat) else startChatError(result.error)
        )
    }

    /** A start's failure as the start-chat callbacks get it: the server's code and message. */
    private fun startChatError(error: Throwable?) = UiSalesIQResult(
        (error as? SalesIQResultError)?.let { SalesIQError.DynamicError(it.code ?: -1, it.message.orEmpty()) } ?: SalesIQError.UnknownError
    )

    /**
     * Starts a conversation from the brand's chat widget trigger under the caller's key: the
     * trigger is initiated on the server (by the visitor tracking when it runs the brand's
     * triggers), at once whatever the rule's delay, and the conversation is started as startChat
     * does, with the trigger's data: its id and the visitor's details that the server encrypted for
     * it. Without a department it starts in the brand's single chat department, or as startChat
     * picks one.
     */
    suspend fun startChatWithTrigger(acknowledgementKey: String, question: String?, departmentId: String?) {
        // The department is checked on the server only when the caller gave none.
        val validateDepartment = departmentId == null
        // With tracking on, the trigger goes through the visitor tracking path; otherwise it is
        // sent as a Clicked trigger.
        val trigger = if (UTSUtil.isTrackingEnabled()) {
            triggersRepository.initiateVTSTrigger(acknowledgementKey, true, validateDepartment)
        } else {
            triggersRepository.initiateTrigger(
                ActionType.Clicked, null, null, acknowledgementKey, DeviceConfig.getCurrentAppPageTitle(), LiveChatUtil.getLanguage(),
                true, false, false, validateDepartment, true, false
            )
        }
        // The trigger's data is its id; without it the callbacks get the trigger's error and no
        // conversation is started.
        val triggerId = trigger.data
        if (triggerId == null) {
            ConversationsHelper.invokeStartChatCallback(acknowledgementKey, startChatError(trigger.error))
            return
        }
        val encryptedObject = triggersRepository.getEncryptedVisitorInfo(ActionType.Clicked).data?.second
        // The trigger id is sent as {"trigger_id": id}, which startConversationInternal reshapes
        // into the open request.
        val params = JsonObject().apply { addProperty("trigger_id", triggerId) }.toString()
        // The department stored for this key is removed as it is read, so it is used only once.
        val department = departmentId ?: triggersRepository.conversationDepartments.remove(acknowledgementKey)?.id
        startChat(acknowledgementKey, question.orEmpty(), department, SalesIQChat.TriggerData(encryptedObject, null, params, null, ActionType.Clicked))
    }

    /**
     * canStartChat's rules for a plain start (no trigger, no open window) of the chat under the id.
     */
    suspend fun canStartChat(activity: Activity?, acknowledgementKey: String?, chatId: String?, departmentId: String? = null): UiSalesIQResult {
        // The callback form of canStartChat fills result; the !! relies on that callback having
        // run before the call returns, else it throws.
        var result: UiSalesIQResult? = null
        canStartChat(activity, false, chatId, null, false, departmentId) { result = it }
        return result!!
    }

    /**
     * Returns the local data source's result unchanged.
     */
    fun getLatestConversationTime(chatId: String): SalesIQResult<Long> = conversationsLocalDataSource.getLatestConversationTime(chatId)

    /**
     * Remembers that the app turned on calls for a start that asked for no chat.
     */
    fun setAudioActivated() = commonPreferencesLocalDataSource.putBoolean("is_audio_activated", true)

    /**
     * Records a conversation the server marked missed and takes the ConversationAndMessage lock,
     * so it must not be called while startConversationInternal holds it.
     */
    suspend fun handleLeaveMessage(chatData: ConversationResponse) {
        MutexLock.ConversationAndMessage.withLock {
            clearOngoingContextData(chatData.acknowledgementKey)
            val chid = chatData.acknowledgementKey
            // As in onNewChatSuccess, calls get a new row built from the response, while chats use
            // the stored row.
            val chat: SalesIQChat? = if (chatData.type == ConversationResponse.Type.Call) {
                SalesIQChat(
                    chid,
                    chatData.chatId,
                    chatData.id,
                    chatData.lastModifiedTime ?: 0L,
                    1,
                    SalesIQChat.Type.Call
                ).apply {
                    deptid = chatData.department?.id
                    departmentName = chatData.department?.name
                    media = DataModule.gson.fromJsonSafe(DataModule.gson.toJson(chatData.mediaData), SalesIQChat.Media::class.java)
                    chatLastInitiatedTime = chatData.startTime?.toLongOrNull()
                    question = chatData.question
                    lastmsgtime = chatData.lastModifiedTime ?: 0L
                    extras = getCommonPreferencesInMemoryDataSource().conversationAttributesList[chid]?.let { object1 ->
                        SalesIQChat.Extras(Attributes(object1.name, object1.additionalInfo, object1.encodedDisplayPicture, object1.customSecretFields))
                    }
                    CursorUtility.syncConversation(this)
                }
            } else {
                LiveChatUtil.getChatFromConvID(chid)
            }
            // Without a local conversation nothing more is recorded.
            if (chat == null) return@withLock
            // The MISSED_CHAT info message is stamped 700 past the current server time.
            val time = LDChatConfig.getServerTime() + 700
            // The info message is added only when the response has a chat id.
            chatData.chatId?.let {
                messagesLocalDataSource.updateMessage(
                    MessageEntity(
                        chid, chatData.id, it, null, null,
                        Message.Type.InfoMessage.stringValue, Message.Status.Sent.ordinal,
                        time.toString(), "",
                        DataModule.gson.toJson(MessageResponse.Message(null, message = "MISSED_CHAT")),
                        null, null, null, null, null, null, null, false, null, null, null, null, null, null, false, null,
                        MessageEntity.Time(time, time, -1L)
                    )
                , true)
            }
            messagesLocalDataSource.updateChatId(null, chid, chatData.id, chatData.chatId, chatData.wmsChatId)
            // The row is marked status 3 with the server's ids and times and is matched by CHATID
            // against the chat's current chid.
            ContentValues().apply {
                put("CHATID", chatData.chatId)
                put("RCHATID", chatData.wmsChatId)
                put("LMTIME", chatData.lastModifiedTime ?: LDChatConfig.getServerTime())
                chatData.missedTime?.let {
                    put("MISSED_TIME", it)
                }
                chatData.startTime?.let {
                    put("LAST_INITIATED_TIME", it)
                }
                put("STATUS", 3)
                put("VISITORID", chatData.id)
                put("CHATID", chatData.chatId)
                put("VISITID", chatData.referenceId)
                chatData.endTime?.let {
                    put("END_TIME", it)
                }
                application.contentResolver?.update(ChatConversation.contenturi, this, "CHATID=?", arrayOf(chat.chid))
            }
            // The question is marked sent under the new visitor id.
            messagesLocalDataSource.updateStatus(
                chatData.id,
                Message.Type.Question,
                Message.Status.Sent
            )
        }
    }

    /**
     * Joins a conversation on the server at most once per stored set of joined ids.
     */
    suspend fun joinConversation(
        id: String?
    ): SalesIQResult<Unit> {
        val screenName = commonPreferencesLocalDataSource.getScreenName()
        val visitorWMSId = commonPreferencesLocalDataSource.getVisitorWmsId()
        val siqId = DataModule.getSharedPreferences().getString("sid", null)
        // Joined ids are kept in memory, so a second join of the same id is refused without a
        // request.
        val isJoinedConversation = getCommonPreferencesInMemoryDataSource().joinedConversationIds.contains(id)
        // An already-joined id fails without a debug log; missing identifiers are logged with code
        // 9.
        if (screenName == null || visitorWMSId == null || siqId == null || isJoinedConversation) {
            if (isJoinedConversation) {
                return SalesIQResult.failure(Throwable("Conversation already joined (ID: $id)"))
            }
            val nullStrings = getNullStrings(listOf(
                Pair(screenName, "screenName"),
                Pair(visitorWMSId, "visitorWmsId"),
                Pair(siqId, "sessionId")
            ))
            logDebugApi(NullScreenName(nullStrings, 9))
            return SalesIQResult.failure(Throwable(
                buildString {
                    append("The following variable(s) must not be null for /join: ")
                    append(nullStrings)
                }
            ))
        }
        val result = conversationsRemoteDataSource.joinConversation(screenName, id, siqId, visitorWMSId)
        if (result.isSuccess()) {
            // The id is recorded only after the server accepts the join.
            getCommonPreferencesInMemoryDataSource().joinedConversationIds.add(id)
        } else {
            // A missing error is replaced by code -1, so handleError still gets a code.
            val error = result.error ?: SalesIQResponse.Error(null, ErrorResponse(ErrorResponse.Error(-1, "Error is null")))
            error.code?.let { conversationsLocalDataSource.handleError(id, it.toInt()) }
        }
        return result.toSalesIQResult()
    }

    /**
     * Lists the names whose values are null or empty, ending with a full stop: [(null, "a"), ("x",
     * "b"), ("", "c")] gives "a, c."; with none it is just ".".
     */
    fun getNullStrings(pairs: List<Pair<*, *>>): String = buildString {
        append(pairs.filter { it.first == null || it.first.toString().isEmpty() }.joinToString(", ") { it.second.toString() }).append('.')
    }
    
    /**
     * Nothing is sent without a screen name, so callers lose diagnostics when the visitor has
     * none.
     */
    suspend fun logDebugApi(info: DebugInfo) {
        val screenName = commonPreferencesLocalDataSource.getScreenName()
        if (screenName != null) {
            commonRemoteDataSource.logDebugInfo(screenName, info)
        }
    }

    /**
     * Gives stored visitor data to prefill a form input; a name the utility judges anonymous is
     * withheld, and other input types get null.
     */
    fun getAvailableFormInputData(type: Form.Message.Meta.InputCard.Type): SalesIQResult<String?> {
        val data = when (type) {
            Form.Message.Meta.InputCard.Type.VisitorName ->
                commonPreferencesLocalDataSource.getVisitorName().takeIf { name -> !LiveChatUtil.isAnnonVisitorbyName(name) }
            Form.Message.Meta.InputCard.Type.VisitorEmail ->
                commonPreferencesLocalDataSource.getVisitorEmail()

            Form.Message.Meta.InputCard.Type.VisitorPhone ->
                commonPreferencesLocalDataSource.getVisitorPhone()

            else -> null
        }
        return data.toSalesIQResult()
    }

    suspend fun loadDraftWithAvailableInputData(conversationId: String?): SalesIQResult<Unit> {
        // Fails when the current form message has no input card type.
        val type = getCommonPreferencesInMemoryDataSource().currentFormMessage?.meta?.inputCard?.type ?: return SalesIQResult.failure(Throwable("Form is null"))
        val data = getAvailableFormInputData(type).data
        // The found value, possibly null, becomes the conversation's draft.
        conversationsLocalDataSource.saveDraft(conversationId, data)
        return SalesIQResult.success()
    }

    /** Stores the chat's draft, the text left in its input field; null clears it. */
    suspend fun saveDraft(chatId: String?, draft: String?): SalesIQResult<Int> = withContext(Dispatchers.IO) {
        // Runs on the IO dispatcher because it writes to local storage.
        conversationsLocalDataSource.saveDraft(chatId, draft)
    }

    /**
     * The brand's enabled text of the type for the chat's kind of conversation ("chat" or "call"),
     * else its enabled text of the type for any, else the module's own.
     */
    fun getFlowMessage(chatId: String, type: GetFlowMessageUseCase.Type): String {
        // A chat that cannot be found counts as "chat".
        val conversationType = if (LiveChatUtil.getChatWithAnyId(chatId)?.type == SalesIQChat.Type.Call) "call" else "chat"
        val messages = commonPreferencesLocalDataSource.getChannel()?.chat?.messages
        val texts: List<Pair<String?, String?>> = when (type) {
            GetFlowMessageUseCase.Type.AgentsBusy -> messages?.agentsBusy.orEmpty().filter { it.enabled == true }.map { it.channel to it.text }
            GetFlowMessageUseCase.Type.ChatTransfer -> messages?.chatTransfer.orEmpty().filter { it.enabled == true }.map { it.channel to it.text }
        }.filter { !it.second.isNullOrBlank() }
        // Texts [("call","A"), ("chat","B")] give "B" for a chat; only ("call","A") gives "A";
        // with no enabled non-blank texts the string resource is used.
        return (texts.firstOrNull { it.first == conversationType } ?: texts.firstOrNull())?.second
            ?: MobilistenInitProvider.application().getString(
                when (type) {
                    GetFlowMessageUseCase.Type.AgentsBusy -> R.string.livechat_flow_message_agents_busy
                    GetFlowMessageUseCase.Type.ChatTransfer -> R.string.livechat_flow_message_chat_transfer
                }
            )
    }

    /**
     * Leaves the conversation as missed on the server and, on success, records it locally through
     * handleLeaveMessage.
     */
    suspend fun leaveAsMissedConversation(
        conversationId: String?,
        visitorId: String?,
        miscData: String?,
        questionRating: String?,
        questionReopenFrmRtng: String?,
        conversationType: ConversationType?
    ): SalesIQResult<LeaveMessageResponse> {
        // The request names the visitor's messaging id, which the messaging connection gives (a
        // call left as missed from the home screen may be the visitor's first contact).
        LiveChatAdapter.isWmsConnectionLive() || WmsUtil.awaitForWmsConnectionStatus()
        val screenName = commonPreferencesLocalDataSource.getScreenName()
        val visitorWmsId = commonPreferencesLocalDataSource.getVisitorWmsId()
        // A ReopenQuestion message takes precedence over the original Question; each lookup takes
        // the first list the stored messages emit.
        val questionEntity = messagesLocalDataSource.getMessages(
            visitorId,
            conversationId,
            Message.Type.ReopenQuestion
        ).data?.first()?.firstOrNull() ?: messagesLocalDataSource.getMessages(
            visitorId,
            conversationId,
            Message.Type.Question
        ).data?.first()?.firstOrNull()
        val reopenQuestionMessageId = questionEntity?.messageId
        // Needs a screen name, a visitor messaging id and a non-empty question message id;
        // otherwise it fails without a request.
        return if (screenName != null && visitorWmsId != null && !reopenQuestionMessageId.isNullOrEmpty()) {
            // The campaign flag is sent only when it has been stored; otherwise null is sent.
            val isCampaignSuggestionsSubscribed =
                if (commonPreferencesLocalDataSource.contains("is_campaign_suggestions_subscribed").data == true) {
                    commonPreferencesLocalDataSource.getBoolean("is_campaign_suggestions_subscribed", false).data
                } else null
            conversationsRemoteDataSource.leaveAsMissedConversation(
                screenName,
                reopenQuestionMessageId,
                visitorWmsId,
                commonPreferencesLocalDataSource.getVisitorName(),
                commonPreferencesLocalDataSource.getVisitorEmail(),
                commonPreferencesLocalDataSource.getVisitorPhone(),
                commonPreferencesLocalDataSource.getAVUID(),
                commonPreferencesLocalDataSource.getCVUID(),
                commonPreferencesLocalDataSource.getZldt(),
                questionReopenFrmRtng,
                getCommonPreferencesInMemoryDataSource().visitorInfo.takeIf { !it.isEmpty },
                questionRating,
                miscData,
                visitorId,
                conversationType,
                isCampaignSuggestionsSubscribed
            )
                .toLeaveResult(conversationId)
        } else {
            // The in-flight start marker is cleared on this failure path too.
            SalesIQCache.onGoingAddVisitRequestId = null
            SalesIQResult.failure(Throwable(buildString {
                append("The following variable(s) must not be null for /leavemessage: ")
                append(getNullStrings(listOf(
                    Pair(screenName, "screenName"),
                    Pair(visitorWmsId, "visitorWmsId"),
                    Pair(reopenQuestionMessageId, "messageId")
                )))
            }))
        }
    }

    /**
     * Maps the leave response into a result and returns the caller's id unless a successful body
     * gives its chat id.
     */
    private suspend fun SalesIQResponse<ConversationResponse>.toLeaveResult(id: String?): SalesIQResult<LeaveMessageResponse> {
        var chatId = id
        if (isSuccess()) {
            // A success with a body is recorded locally before the result is built.
            data?.let { response ->
                handleLeaveMessage(response)
                chatId = response.chatId
            }
        }
        // The in-flight marker is cleared on both outcomes.
        SalesIQCache.onGoingAddVisitRequestId = null
        val leaveMessageResponse = LeaveMessageResponse(
            chid = chatId,
            isSuccess = isSuccess()
        )
        return if (isSuccess()) {
            SalesIQResult(leaveMessageResponse)
        } else {
            // A server error keeps its message and code; a failure with no error gets a fixed
            // message.
            error?.let {
                LiveChatUtil.log(null as Throwable?)
                SalesIQResult<LeaveMessageResponse>(SalesIQResultError(it.message, it.code))
            } ?: SalesIQResult.failure(Throwable("Leave message failed and cause is null"))
        }
    }

    /**
     * Takes the ConversationAndMessage lock so the update does not interleave with starts or
     * missed-chat handling.
     */
    suspend fun updateConversation(chid: String?, unreadCount: Int?, timerStartTime: Long?, timerEndTime: Long?, extras: SalesIQChat.Extras?): SalesIQResult<Int> = MutexLock.ConversationAndMessage.withLock {
        return conversationsLocalDataSource.updateConversation(chid = chid, unreadCount = unreadCount, timerStartTime = timerStartTime, timerEndTime = timerEndTime, extras = extras)
    }

    /**
     * Returns the first stored Question of the conversation, or null when there is none or the
     * read fails.
     */
    suspend fun getQuestion(conversationId: String?): Message? {
        val result = messagesLocalDataSource.getMessages(
            conversationId,
            null,
            Message.Type.Question
        )
        return if (result.isSuccess()) {
            result.data?.first()?.firstOrNull()?.toDomainEntity(application, DataModule.gson)
        } else null
    }

    /**
     * With no ids given, deletes the conversations with status 1, 6, 5 or 7; otherwise deletes
     * those with status 2, 4 or 3 whose VISITORID is not in chatIds.
     */
    suspend fun clearConversationsExcept(chatIds: ArrayList<String?>) : SalesIQResult<Boolean> {
        var success = false
        if (chatIds.isEmpty()) {
            // Success means at least one row was deleted.
            success = deleteConversations(statusArray = arrayOf(1, 6, 5, 7)) > 0
        } else {
            val selectQuery =
                "SELECT CHATID, VISITORID FROM SIQ_CONVERSATIONS WHERE (STATUS = '2' OR STATUS = '4' OR STATUS = '3')"
            val ids = ArrayList<Pair<String?, String?>>()
            getConversationIds(selectQuery, ids)
            // The ids to keep are matched against VISITORID, the second value of each pair.
            ids.removeAll {
                chatIds.contains(it.second)
            }
            for ((chid, id) in ids) {
                // success ends as the outcome of the last deletion in the loop.
                success = deleteConversations(chid, id) > 0
            }
        }
        return SalesIQResult(success)
    }

    /**
     * Deletes conversation rows matched by status and ids and, when flag is set, their messages
     * through the messages repository.
     */
    suspend fun deleteConversations(
        chatId: String? = null,
        visitorId: String? = null,
        flag: Boolean = true,
        statusArray: Array<Int> = arrayOf()
    ): Int {
        // Keeps the number of rows removed by the delete below.
        var deletedRows = 0
        val ids = ArrayList<Pair<String?, String?>>()
        // Ids are read before the delete, because afterwards the rows would be gone; they are used
        // only for message cleanup below.
        if (flag && chatId == null && visitorId == null) {
            val selectQuery =
                "SELECT CHATID, VISITORID FROM SIQ_CONVERSATIONS WHERE (STATUS != '1' AND STATUS != '5' AND STATUS != '6' AND STATUS != '7')"
            getConversationIds(selectQuery, ids)
        }
        // Builds the status clause first, followed by the id clause, and passes the status values
        // ahead of the ids in the arguments.
        application.contentResolver.let { resolver ->
            val statusTxt =
                buildString { if (statusArray.isNotEmpty()) append("STATUS IN (${statusArray.joinToString(", ") { "?" }})${if (chatId != null || visitorId != null) " AND " else ""}") }
            // The status placeholders come before the id clause, as the status values come before
            // the ids in the arguments.
            deletedRows = resolver.delete(
                    ChatConversation.contenturi,
                    statusTxt + if (chatId != null && visitorId != null) {
                        "(CHATID =? OR VISITORID =? )"
                    } else if (chatId != null) {
                        "(CHATID =?)"
                    } else if (visitorId != null) {
                        "(VISITORID =?)"
                    } else {
                        ""
                    },
                    if (statusArray.isNotEmpty() && (chatId == null && visitorId == null)) {
                        // With statuses 1 and 6 and both ids "c" and "v" the selection is "STATUS
                        // IN (?, ?) AND (CHATID =? OR VISITORID =? )" with arguments ["1", "6",
                        // "c", "v"].
                        statusArray.map { it.toString() }.toTypedArray()
                    } else if (chatId != null && visitorId != null && statusArray.isNotEmpty()) {
                        mutableListOf<String?>().apply {
                            addAll(statusArray.map { it.toString() })
                            addAll(arrayOf(chatId, visitorId))
                        }.toTypedArray()
                    } else {
                        if (chatId != null && visitorId != null) arrayOf(chatId, visitorId)
                        else if (chatId != null) arrayOf(chatId)
                        else if (visitorId != null) arrayOf(visitorId)
                        else null
                    }
                )
            // With flag set, messages go for each collected pair with a chat id, or for the given
            // chat id; a visitor id alone removes no messages.
            if (flag) {
                if (chatId == null && visitorId == null) {
                    for ((chid, id) in ids) {
                        if (chid != null) {
                            messagesRepository.deleteMessages(chid, id)
                        }
                    }
                } else if (chatId != null) {
                    messagesRepository.deleteMessages(chatId, visitorId)
                }
            }
        }
        // Only the content provider's count is returned; message deletions do not change it.
        return deletedRows
    }
}
