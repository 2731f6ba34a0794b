/*
 * Coordinates starting, checking and reporting SDK chats, and converts stored chat records into
 * the public conversation model. startChat and startChatWithTrigger first ask
 * assertChatNotBeingInitiated whether to refuse the request. If not refused, they record a key in
 * the in-flight list, save any attributes under that key, then refresh the form and brand theme on
 * the application scope before asking the conversations repository to start.
 * invokeStartChatCallback later clears that key, maps the returned SalesIQChat with
 * mapToSalesIQConversation, and hands the result to the callbacks stored under the same key on the
 * main thread. Repositories and use cases are created lazily on first access.
 */
package com.zoho.livechat.android.modules.conversations.ui

import com.zoho.livechat.android.SIQDepartment
import com.zoho.livechat.android.coroutines.MobilistenCoroutine
import com.zoho.livechat.android.models.SalesIQChat
import com.zoho.livechat.android.modules.common.ui.result.callbacks.ZohoSalesIQResultCallback
import com.zoho.livechat.android.modules.common.ui.result.entities.SalesIQError
import com.zoho.livechat.android.modules.common.ui.result.entities.SalesIQResult
import com.zoho.livechat.android.modules.common.ui.utils.CommonUtil
import com.zoho.livechat.android.modules.commonpreferences.data.inmemory.CommonPreferencesInMemoryDataSource
import com.zoho.livechat.android.modules.commonpreferences.data.repositories.CommonPreferencesRepository
import com.zoho.livechat.android.modules.commonpreferences.domain.entities.PreferenceKey
import com.zoho.livechat.android.modules.commonpreferences.domain.usecases.GetChatDetailsUseCase
import com.zoho.livechat.android.modules.commonpreferences.domain.usecases.SaveChatDetailsUseCase
import com.zoho.livechat.android.modules.commonpreferences.domain.usecases.UpdateChatComponentPreferenceUseCase
import com.zoho.livechat.android.modules.conversations.data.repositories.ConversationsRepository
import com.zoho.livechat.android.modules.conversations.domain.entities.ConversationType
import com.zoho.livechat.android.modules.conversations.domain.entities.SalesIQConversationAttributes
import com.zoho.livechat.android.modules.conversations.domain.usecases.ClearCachedJoinedConversationIdsUseCase
import com.zoho.livechat.android.modules.conversations.domain.usecases.ClearConversationsUseCase
import com.zoho.livechat.android.modules.conversations.domain.usecases.GetLatestConversationTimeMessageUseCase
import com.zoho.livechat.android.modules.conversations.domain.usecases.JoinConversationUseCase
import com.zoho.livechat.android.modules.conversations.models.CommunicationMode
import com.zoho.livechat.android.modules.conversations.models.SalesIQConversation
import com.zoho.livechat.android.modules.brand.data.repositories.BrandRepository
import com.zoho.livechat.android.modules.core.domain.entities.Channel
import com.zoho.livechat.android.modules.brand.domain.usecases.SyncFormUseCase
import com.zoho.livechat.android.modules.core.ui.helpers.SalesIQPreferences
import com.zoho.livechat.android.modules.messages.data.repository.MessagesRepository
import com.zoho.livechat.android.modules.messages.domain.usecases.GetLastMessageUseCase
import com.zoho.livechat.android.operation.SalesIQApplicationManager
import com.zoho.livechat.android.provider.MobilistenInitProvider
import com.zoho.livechat.android.parser.SmileyParser
import com.zoho.livechat.android.utils.LiveChatUtil
import com.zoho.salesiqembed.ZohoSalesIQ
import java.util.Collections
import java.util.UUID
import java.util.concurrent.ConcurrentHashMap
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import com.zoho.salesiq.core.modules.conversations.models.SalesIQConversationAttributes as CoreSalesIQConversationAttributes

object ConversationsHelper {

    /**
     * Key made up for a start request that came without an acknowledgement id. While it is
     * non-null, assertChatNotBeingInitiated refuses every further request without an id.
     * clearStartChatAcknowledgementIdIfMatches resets it when the matching key is cleared.
     */
    var anonymousStartChatAcknowledgementId: String? = null

    var hideEstimatedTimeInQueueLayout: Boolean = false

    var offlineTitle: String? = null

    var onlineTitle: String? = null

    /**
     * Built on first use, so the application lookup runs only when a conversation call first needs
     * the repository.
     */
    private val conversationsRepository: ConversationsRepository by lazy {
        ConversationsRepository.getInstance(MobilistenInitProvider.application())
    }

    private val messagesRepository by lazy {
        MessagesRepository.getInstance(MobilistenInitProvider.application())
    }

    private val saveChatDetails: SaveChatDetailsUseCase by lazy {
        SaveChatDetailsUseCase(commonPreferencesRepository)
    }

    internal val getChatDetails: GetChatDetailsUseCase by lazy {
        GetChatDetailsUseCase(commonPreferencesRepository)
    }

    internal val joinConversation by lazy {
        JoinConversationUseCase(conversationsRepository)
    }

    /**
     * Callbacks of the current API, keyed by the start key. They are filled inside the start
     * coroutine and read and removed on the main thread in invokeStartChatCallback, hence the
     * concurrent map.
     */
    internal val startChatCallbacks by lazy {
        ConcurrentHashMap<String, ZohoSalesIQResultCallback>()
    }

    /**
     * Legacy callbacks under the same keys. On completion they get only the error, the message and
     * the conversation id, never a mapped conversation.
     */
    internal val startChatLegacyCallbacks by lazy {
        ConcurrentHashMap<String, ZohoSalesIQResultCallback>()
    }

    /**
     * Returns the live synchronized list itself, so any change a caller makes alters the set of
     * requests treated as in flight.
     */
    fun getStartChatAcknowledgementIds(): MutableList<String> {
        return startChatAcknowledgementIds
    }

    /**
     * The JVM name keeps this getter from clashing with getStartChatAcknowledgementIds above,
     * which would otherwise have the same JVM signature.
     */
    @get:JvmName("startChatAcknowledgementIdList")
    internal val startChatAcknowledgementIds by lazy {
        // Each single add, remove or contains call is synchronized by the wrapper, so the start
        // coroutines and callers on other threads can touch the list.
        Collections.synchronizedList(mutableListOf<String>())
    }

    internal val clearCachedJoinedConversationIds by lazy {
        ClearCachedJoinedConversationIdsUseCase(conversationsRepository)
    }

    private val clearConversations by lazy {
        ClearConversationsUseCase(conversationsRepository)
    }

    internal val getLastMessage by lazy {
        GetLastMessageUseCase(messagesRepository)
    }

    private val getLatestConversationTimeMessage: GetLatestConversationTimeMessageUseCase by lazy {
        GetLatestConversationTimeMessageUseCase(conversationsRepository)
    }

    private val commonPreferencesRepository by lazy {
        CommonPreferencesRepository()
    }

    private val brandRepository by lazy {
        BrandRepository.getInstance(MobilistenInitProvider.application())
    }

    internal val syncFormUseCase by lazy {
        SyncFormUseCase(brandRepository)
    }

    internal val updateChatComponentPreferenceUseCase by lazy {
        UpdateChatComponentPreferenceUseCase(commonPreferencesRepository)
    }

    /**
     * A missing stored value (null data) counts as true, so the queue position shows unless the
     * preference was set to false.
     */
    fun canShowQueuePosition(): Boolean {
        return SalesIQPreferences.dataUseCase.getBoolean(PreferenceKey.ChatComponentQueuePosition).data ?: true
    }

    /**
     * Returns true when the start must be refused, after sending ConcurrentChatInitiation to
     * whichever callbacks are non-null; false lets the caller go on. For example, if an anonymous
     * start is pending, a call with a null id is refused, a call with "a1" that is not in the list
     * is allowed, and a second call with "a1" while the first is in flight is refused.
     */
    fun assertChatNotBeingInitiated(acknowledgementId: String?, legacyCallback: ZohoSalesIQResultCallback?, callback: ZohoSalesIQResultCallback?): Boolean {
        // Both callbacks get the same error object; either may be null and is then skipped.
        fun invokeCallback() {
            val error = SalesIQError.ConcurrentChatInitiation
            callback?.onComplete(SalesIQResult(error))
            legacyCallback?.onComplete(SalesIQResult(error))
        }

        // An anonymous start in flight blocks every request that has no id. Requests that carry an
        // id are blocked only by their own id.
        return if (anonymousStartChatAcknowledgementId != null) {
            if (acknowledgementId == null) {
                invokeCallback()
                true
            } else if (getStartChatAcknowledgementIds().contains(acknowledgementId)) {
                LiveChatUtil.log("StartChatTest, A chat is already being initiated. Please wait for the current chat to be initiated.")
                invokeCallback()
                true
            } else {
                false
            }
        } else {
            // With no anonymous start pending, a null id is always allowed, so anonymous requests
            // pass until the first one sets the anonymous slot.
            if (acknowledgementId != null && getStartChatAcknowledgementIds().contains(acknowledgementId)) {
                LiveChatUtil.log("StartChatTest, A chat is already being initiated. Please wait for the current chat to be initiated.")
                invokeCallback()
                true
            } else {
                false
            }
        }
    }

    /**
     * The two checks are independent, so an anonymous key is removed from the list and from the
     * anonymous slot in one call. A null argument matches no list entry and only "resets" an
     * anonymous slot that is already null, so it changes nothing.
     */
    fun clearStartChatAcknowledgementIdIfMatches(acknowledgementId: String?) {
        if (getStartChatAcknowledgementIds().contains(acknowledgementId)) {
            getStartChatAcknowledgementIds().remove(acknowledgementId)
        }

        if (anonymousStartChatAcknowledgementId == acknowledgementId) {
            anonymousStartChatAcknowledgementId = null
        }
    }

    /**
     * Falls back to the attributes stored without a chat id both when chatId is null and when
     * nothing is stored for that chat (data is null).
     */
    fun getAttributes(chatId: String?): SalesIQConversationAttributes? {
        return chatId?.let {
            getChatDetails.getAttributes(it).data
        } ?: getChatDetails.getAttributes().data
    }

    /**
     * Gives 0 when the use case returns no value for the chat.
     */
    fun getLatestConversationTime(chatId: String): Long {
        return getLatestConversationTimeMessage(chatId).data?.toLong() ?: 0L
    }

    /**
     * Unlike getAttributes there is no fallback: a null chatId or nothing stored for it both give
     * null.
     */
    fun getRawAttributes(chatId: String?): SalesIQConversationAttributes? {
        return chatId?.let {
            getChatDetails.getAttributes(it).data
        }
    }

    /**
     * Any exception while reading the in-memory value is logged and turned into null, the same
     * result as having no waiting time.
     */
    fun getWaitingTime(): Long? {
        return kotlin.runCatching {
            CommonPreferencesInMemoryDataSource.instance.chatWaitingTime
        }.onFailure {
            LiveChatUtil.log(it)
        }.getOrNull()
    }

    /**
     * Copies the fields as they are and maps enum values by matching constant. Any other value,
     * including null, becomes null in the public model.
     */
    fun mapToMedia(media: SalesIQChat.Media): SalesIQConversation.Media {
        return SalesIQConversation.Media(
            id = media.id,
            endTime = media.endTime,
            initiatedBy = when (media.initiatedBy) {
                SalesIQChat.Media.UserType.OPERATOR -> SalesIQConversation.Media.UserType.OPERATOR
                SalesIQChat.Media.UserType.VISITOR -> SalesIQConversation.Media.UserType.VISITOR
                else -> null
            },
            pickupTime = media.pickupTime,
            connectedTime = media.connectedTime,
            status = when (media.status) {
                SalesIQChat.Media.Status.ACCEPTED -> SalesIQConversation.Media.Status.ACCEPTED
                SalesIQChat.Media.Status.CANCELLED -> SalesIQConversation.Media.Status.CANCELLED
                SalesIQChat.Media.Status.CONNECTED -> SalesIQConversation.Media.Status.CONNECTED
                SalesIQChat.Media.Status.ENDED -> SalesIQConversation.Media.Status.ENDED
                SalesIQChat.Media.Status.INITIATED -> SalesIQConversation.Media.Status.INITIATED
                SalesIQChat.Media.Status.INVITED -> SalesIQConversation.Media.Status.INVITED
                SalesIQChat.Media.Status.MISSED -> SalesIQConversation.Media.Status.MISSED
                else -> null
            },
            endedBy = when (media.endedBy) {
                SalesIQChat.Media.UserType.OPERATOR -> SalesIQConversation.Media.UserType.OPERATOR
                SalesIQChat.Media.UserType.VISITOR -> SalesIQConversation.Media.UserType.VISITOR
                else -> null
            },
            type = media.type,
            createdTime = media.createdTime
        )
    }

    /**
     * Call records become Call and everything else becomes Chat. Both use visitid, or convID when
     * visitid is null, as the id. Ratings 1, 2 and 3 map to "sad", "neutral" and "happy", and any
     * other number maps to null. A queue position that is not positive becomes -1, e.g. 0 gives -1
     * and 3 stays 3.
     */
    fun mapToSalesIQConversation(chat: SalesIQChat): SalesIQConversation {
        return if (chat.type == SalesIQChat.Type.Call) {
            SalesIQConversation.Call(
                _id = chat.visitid ?: chat.convID,
                _customConversationId = chat.convID,
                _question = chat.question,
                _attenderId = chat.attenderid,
                _attenderName = chat.attenderName?.let { LiveChatUtil.unescapeHtml(it) },
                _attenderEmail = chat.attenderEmail,
                _departmentName = chat.departmentName?.let { LiveChatUtil.unescapeHtml(it) },
                // Index 0 has no status and index 5 is treated as waiting
                status = kotlin.runCatching {
                    // runCatching turns an index outside 0..5 into a null status, e.g. status 5
                    // gives WAITING and status 7 gives null.
                    arrayOf(
                        null,
                        SalesIQConversation.Call.Status.WAITING,
                        SalesIQConversation.Call.Status.CONNECTED,
                        SalesIQConversation.Call.Status.MISSED,
                        SalesIQConversation.Call.Status.CLOSED,
                        SalesIQConversation.Call.Status.WAITING
                    )[chat.status]
                }.getOrNull(),
                _feedback = chat.feedback,
                _rating = when (chat.rating) {
                    1 -> "sad"
                    2 -> "neutral"
                    3 -> "happy"
                    else -> null
                },
                _queuePosition = chat.queuePosition.takeIf { it > 0 } ?: -1,
                _media = chat.media?.let { mapToMedia(it) }
            )
        } else {
            // Names are HTML-unescaped, passed through the smiley parser, then turned into plain
            // text with toString, so the result carries no spans. The chat status index has no
            // runCatching, so it must lie in 0..7: 6 is TRIGGERED and 7 is PROACTIVE, and anything
            // else throws an index exception.
            SalesIQConversation.Chat(
                _id = chat.visitid ?: chat.convID,
                _customConversationId = chat.convID,
                _question = chat.question,
                _attenderId = chat.attenderid,
                _attenderName = chat.attenderName?.let { SmileyParser.getInstance().addSmileySpans(LiveChatUtil.unescapeHtml(it), null, true)?.toString() },
                _attenderEmail = chat.attenderEmail,
                _departmentName = chat.departmentName?.let { SmileyParser.getInstance().addSmileySpans(LiveChatUtil.unescapeHtml(it), null, true).toString() },
                // Index 0 has no status and index 5 is treated as waiting
                status = arrayOf(
                    null,
                    SalesIQConversation.Chat.Status.WAITING,
                    SalesIQConversation.Chat.Status.CONNECTED,
                    SalesIQConversation.Chat.Status.MISSED,
                    SalesIQConversation.Chat.Status.CLOSED,
                    SalesIQConversation.Chat.Status.WAITING,
                    SalesIQConversation.Chat.Status.TRIGGERED,
                    SalesIQConversation.Chat.Status.PROACTIVE
                )[chat.status],
                isBotAttender = chat.isBotAttender,
                _feedback = chat.feedback,
                _rating = when (chat.rating) {
                    1 -> "sad"
                    2 -> "neutral"
                    3 -> "happy"
                    else -> null
                },
                unreadCount = chat.unreadCount,
                _queuePosition = chat.queuePosition.takeIf { it > 0 } ?: -1,
                lastSalesIQMessage = chat.lastMessage?.let {
                    // The time is serverTime when positive, else clientTime. isRead is true only
                    // for an explicit true, so null gives false. A sender id starting with "$"
                    // marks a visitor message. A file is attached when the attachment name,
                    // attachment type or comment is non-empty. The status is looked up with
                    // valueOf by name, which throws if the enum names differ.
                    SalesIQConversation.Chat.SalesIQMessage(
                        sender = SmileyParser.getInstance().addSmileySpans(it.displayName)?.toString(),
                        text = LiveChatUtil.unescapeHtml(it.content),
                        type = it.messageType.toString(),
                        _senderId = it.sender,
                        time = it.serverTime.takeIf { value -> value > 0 } ?: it.clientTime,
                        isRead = it.isRead.takeIf { value -> value == true } ?: false,
                        sentByVisitor = it.sender?.startsWith("$") == true,
                        file = if (!it.attachment?.fileName.isNullOrEmpty()
                                    || !it.attachment?.type.isNullOrEmpty()
                                    || !it.comment.isNullOrEmpty()) SalesIQConversation.Chat.SalesIQMessage.SalesIQFile(
                            name = it.attachment?.fileName,
                            contentType = it.attachment?.type,
                            comment = it.comment,
                            size = it.attachment?.size
                        ) else null,
                        status = SalesIQConversation.Chat.SalesIQMessage.Status.valueOf(it.status.name)
                    )
                },
                _media = chat.media?.let { mapToMedia(it) }
            )
        }
    }

    /**
     * Audio conversations match against the channel's call departments and all others against its
     * chat departments. The attributes are stored under the acknowledgement key, so later lookups
     * must use that same key. With no channel, the department list is null and no department
     * survives the conversion.
     */
    fun setAttributes(acknowledgementKey: String, conversationAttributes: CoreSalesIQConversationAttributes, conversationType: ConversationType) {
        val chatDepartments = if (conversationType == ConversationType.Audio) {
            CommonUtil.getChannel()?.callDepartments
        } else {
            CommonUtil.getChannel()?.chatDepartments
        }
        saveChatDetails.setAttribute(acknowledgementKey, conversationAttributes.toDomainEntity(chatDepartments))
    }

    /**
     * Each requested department is replaced by the first channel department with the same id or
     * the same name, and unmatched ones are dropped. For example, a request for id "1" and name
     * "Sales", against a channel holding only id "1", keeps just the channel's department "1". The
     * result is null when the request had none, the channel list is null, or nothing matched.
     */
    fun CoreSalesIQConversationAttributes.toDomainEntity(channelDepartments: List<Channel.Department>?): SalesIQConversationAttributes {
        // Keeps only the departments that exist in the channel, matched by id or name
        val matchedDepartments = departments?.takeIf { it.isNotEmpty() }?.mapNotNull { department ->
            channelDepartments?.firstOrNull { it.id == department.id || it.name == department.name }
        }?.takeIf { it.isNotEmpty() }
        return SalesIQConversationAttributes(name, additionalInfo, displayPicture, null, matchedDepartments, customSecretFields)
    }

    /**
     * Clears the in-flight key first, so a new start with this id is accepted from here on. A
     * successful result with data is cast to SalesIQChat, so the data must be that type. The
     * current callback gets the mapped conversation, or the original result on failure. Both
     * callbacks are then removed, so each fires at most once per key.
     */
    suspend fun invokeStartChatCallback(acknowledgementId: String, result: SalesIQResult) {
        clearStartChatAcknowledgementIdIfMatches(acknowledgementId)
        val chat = if (result.isSuccess && result.data != null) result.data as SalesIQChat else null

        withContext(Dispatchers.Main) {
            startChatCallbacks[acknowledgementId]?.onComplete(chat?.let { SalesIQResult(mapToSalesIQConversation(it)) } ?: result)
            startChatLegacyCallbacks[acknowledgementId]?.onComplete(
                SalesIQResult(
                    error = result.error,
                    message = result.message,
                    data = chat?.convID
                )
            )
            startChatCallbacks.remove(acknowledgementId)
            startChatLegacyCallbacks.remove(acknowledgementId)
        }
    }

    /**
     * The key is the caller's id or a fresh UUID. A department id goes to the repository only when
     * exactly one department was requested and it matches a channel chat department. With two
     * departments, none is sent, though setAttributes still stores every matched one. The activity
     * is read before launching, so the theme update uses the activity current at call time.
     */
    fun startChat(question: String, acknowledgementId: String?, attributes: CoreSalesIQConversationAttributes?, callback: ZohoSalesIQResultCallback?, legacyCallback: ZohoSalesIQResultCallback?) {
        val key = acknowledgementId ?: UUID.randomUUID().toString()
        val activity = SalesIQApplicationManager.currentActivity
        val domainAttributes = attributes?.takeIf { it.departments?.size == 1 }?.toDomainEntity(CommonUtil.getChannel()?.chatDepartments)
        val department = if (domainAttributes != null) domainAttributes.departments?.firstOrNull() else null

        // Checked before any state changes, so a refused call leaves the in-flight list and the
        // anonymous slot untouched.
        if (assertChatNotBeingInitiated(acknowledgementId, legacyCallback, callback)) return

        if (acknowledgementId == null) {
            anonymousStartChatAcknowledgementId = key
        }

        // Added before the coroutine starts, so a second call arriving before the repository
        // request is made is already refused.
        getStartChatAcknowledgementIds().add(key)
        if (attributes != null) {
            setAttributes(key, attributes, ConversationType.Chat)
        }

        // Form sync runs before the theme update, and a theme failure is only logged, so the start
        // still proceeds. Callbacks are registered just before the repository start, under the
        // same key the result is reported with.
        MobilistenCoroutine.applicationScope.launch {
            syncFormUseCase.updateForm()
            if (activity != null) {
                kotlin.runCatching {
                    brandRepository.updateBrandTheme(activity)
                }.onFailure {
                    LiveChatUtil.log(it)
                }
            }

            // Callbacks are invoked once the chat start result arrives
            callback?.let { startChatCallbacks[key] = it }
            legacyCallback?.let { startChatLegacyCallbacks[key] = it }
            conversationsRepository.startChat(key, question, department?.id)
        }
    }

    /**
     * The default department is the only configured one when exactly one exists, otherwise none. A
     * non-empty department id is wrapped into attributes with CHAT mode, so it then goes through
     * the same department matching as startChat.
     */
    fun startChatWithTrigger(acknowledgementId: String?, question: String?, deptId: String? = if (ZohoSalesIQ.Chat.getDepts().size == 1) ZohoSalesIQ.Chat.getDepts().firstOrNull() else null, callback: ZohoSalesIQResultCallback? = null) {
        val initialCachedDepartment = if (!deptId.isNullOrEmpty()) {
            CoreSalesIQConversationAttributes(
                null, null, null, listOf(SIQDepartment(deptId, CommunicationMode.CHAT)), null
            )
        } else null
        startChatWithTrigger(acknowledgementId, question, initialCachedDepartment, null, callback)
    }

    /**
     * Follows startChat's sequence, except that it starts a chat only when the acknowledgement id
     * is non-empty. Without one, no callbacks are registered and the repository only gets
     * setAudioActivated, yet the key is still recorded as in flight.
     */
    fun startChatWithTrigger(acknowledgementId: String?, question: String?, attributes: CoreSalesIQConversationAttributes?, callback: ZohoSalesIQResultCallback?, legacyCallback: ZohoSalesIQResultCallback?) {
        val shouldInvokeStartChat = !acknowledgementId.isNullOrEmpty()
        val key = acknowledgementId ?: UUID.randomUUID().toString()
        val activity = SalesIQApplicationManager.currentActivity
        val domainAttributes = attributes?.takeIf { it.departments?.size == 1 }?.toDomainEntity(CommonUtil.getChannel()?.chatDepartments)
        val department = if (domainAttributes != null) domainAttributes.departments?.firstOrNull() else null

        if (assertChatNotBeingInitiated(acknowledgementId, legacyCallback, callback)) return

        if (acknowledgementId == null) {
            anonymousStartChatAcknowledgementId = key
        }

        getStartChatAcknowledgementIds().add(key)
        if (attributes != null) {
            setAttributes(key, attributes, ConversationType.Chat)
        }

        MobilistenCoroutine.applicationScope.launch {
            syncFormUseCase.updateForm()
            if (activity != null) {
                kotlin.runCatching {
                    brandRepository.updateBrandTheme(activity)
                }.onFailure {
                    LiveChatUtil.log(it)
                }
            }

            // Decided once at entry from the caller's id, not from the generated key.
            if (shouldInvokeStartChat) {
                // Callbacks are invoked once the chat start result arrives
                callback?.let { startChatCallbacks[key] = it }
                legacyCallback?.let { startChatLegacyCallbacks[key] = it }
                conversationsRepository.startChatWithTrigger(key, question, department?.id)
            } else {
                conversationsRepository.setAudioActivated()
            }
        }
    }

    /**
     * The form is refreshed only when departments are requested, before asking the repository. The
     * activity is read before launching. The result is delivered on the main thread, and a null
     * callback means it is dropped.
     */
    fun canStartChat(acknowledgementId: String?, includeDepartments: Boolean = false, chatId: String? = null, departmentId: String? = null, callback: ZohoSalesIQResultCallback?) {
        val activity = SalesIQApplicationManager.currentActivity
        MobilistenCoroutine.applicationScope.launch {
            if (includeDepartments) {
                syncFormUseCase.updateForm()
            }
            val result = conversationsRepository.canStartChat(activity, acknowledgementId, chatId, departmentId)
            withContext(Dispatchers.Main) {
                callback?.onComplete(result)
            }
        }
    }

    /**
     * Keeps the part after the last underscore and removes one leading "b", e.g. "x_y_b123" gives
     * "123", "bb1" gives "b1" and "abc" stays "abc"; null stays null.
     */
    fun trimUserIdPrefixes(acknowledgementId: String?): String? {
        return acknowledgementId?.split("_")?.lastOrNull()?.removePrefix("b")
    }
}
