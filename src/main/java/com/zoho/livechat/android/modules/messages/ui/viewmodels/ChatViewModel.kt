/*
 * Backs a single chat screen. It remembers which chat is shown (chatId and acknowledgementKey) and
 * exposes that chat's messages, sync markers and transfer progress as state flows. Screen actions
 * become calls on use cases that are built lazily. setAndRefreshCurrentConversationData sets the
 * chat and starts the refresh, the local message collection and the progress collection that feed
 * those flows. The edit and reply flows are shared state: the add paths return early while an edit
 * is open, and sending captures that state and then clears it. Work that should outlive the screen
 * runs in the application scope, screen-bound work runs in viewModelScope, and many finished
 * writes end with a local refresh broadcast.
 */
package com.zoho.livechat.android.modules.messages.ui.viewmodels

import android.app.Application
import android.content.Context
import android.content.Intent
import android.util.Log
import androidx.annotation.Keep
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import com.velrolin.app.R
import com.zoho.livechat.android.config.DeviceConfig
import com.zoho.livechat.android.config.LDChatConfig
import com.zoho.livechat.android.coroutines.MobilistenCoroutine
import com.zoho.livechat.android.models.SalesIQChat
import com.zoho.livechat.android.modules.brand.data.repositories.BrandRepository
import com.zoho.livechat.android.modules.brand.domain.usecases.ClearFormUseCase
import com.zoho.livechat.android.modules.brand.domain.usecases.GetCurrentFormMessageUseCase
import com.zoho.livechat.android.modules.brand.domain.usecases.GetFormUseCase
import com.zoho.livechat.android.modules.brand.domain.usecases.SyncBrandStatusUseCase
import com.zoho.livechat.android.modules.brand.domain.usecases.SyncFormUseCase
import com.zoho.livechat.android.modules.brand.ui.helpers.BrandHelper
import com.zoho.livechat.android.modules.calls.data.repositories.CallsRepository
import com.zoho.livechat.android.modules.calls.domain.usecases.InitiateCallUseCase
import com.zoho.livechat.android.modules.common.data.repositories.CommonRepository
import com.zoho.livechat.android.modules.common.domain.entities.AppStatus
import com.zoho.livechat.android.modules.common.domain.entities.DebugInfoData
import com.zoho.livechat.android.modules.common.domain.entities.Form
import com.zoho.livechat.android.modules.common.result.SalesIQResult
import com.zoho.livechat.android.modules.common.ui.entities.SalesIQError
import com.zoho.livechat.android.modules.common.ui.entities.getErrorData
import com.zoho.livechat.android.modules.common.ui.utils.CommonUtil
import com.zoho.livechat.android.modules.commonpreferences.domain.entities.PreferenceKey
import com.zoho.livechat.android.modules.commonpreferences.domain.usecases.LogDebugInfoUseCase
import com.zoho.livechat.android.modules.conversations.data.repositories.ConversationsRepository
import com.zoho.livechat.android.modules.conversations.domain.usecases.GetFlowMessageUseCase
import com.zoho.livechat.android.modules.conversations.domain.usecases.JoinConversationUseCase
import com.zoho.livechat.android.modules.conversations.domain.usecases.LeaveAsMissedConversationUseCase
import com.zoho.livechat.android.modules.conversations.domain.usecases.LoadDraftMessageIntoConversationFromFormsUseCase
import com.zoho.livechat.android.modules.conversations.domain.usecases.SaveDraftMessageUseCase
import com.zoho.livechat.android.modules.conversations.domain.usecases.StartNewConversationUseCase
import com.zoho.livechat.android.modules.conversations.domain.usecases.UpdateConversationUseCase
import com.zoho.livechat.android.modules.conversations.ui.ConversationsHelper
import com.zoho.livechat.android.modules.core.domain.entities.Channel
import com.zoho.livechat.android.modules.core.ui.helpers.SalesIQPreferences
import com.zoho.livechat.android.modules.messages.data.repository.MessagesRepository
import com.zoho.livechat.android.modules.messages.domain.entities.Message
import com.zoho.livechat.android.modules.messages.domain.entities.MessageAction
import com.zoho.livechat.android.modules.messages.domain.entities.MessageDataTransferProgress
import com.zoho.livechat.android.modules.messages.domain.entities.MessageSyncData
import com.zoho.livechat.android.modules.messages.domain.usecases.AddMessageUseCase
import com.zoho.livechat.android.modules.messages.domain.usecases.AddMessagesUseCase
import com.zoho.livechat.android.modules.messages.domain.usecases.CancelMessageTransferProgressUseCase
import com.zoho.livechat.android.modules.messages.domain.usecases.DeleteFeedbackCardsIfThresholdTimeExceededUseCase
import com.zoho.livechat.android.modules.messages.domain.usecases.DeleteMessagesUseCase
import com.zoho.livechat.android.modules.messages.domain.usecases.GetIsFeedbackExpiredUseCase
import com.zoho.livechat.android.modules.messages.domain.usecases.GetLastMessageUseCase
import com.zoho.livechat.android.modules.messages.domain.usecases.GetMessageDataTransferProgressUseCase
import com.zoho.livechat.android.modules.messages.domain.usecases.GetMessageUseCase
import com.zoho.livechat.android.modules.messages.domain.usecases.GetMessagesUseCase
import com.zoho.livechat.android.modules.messages.domain.usecases.GetTopAndBottomSyncCompletionDataUseCase
import com.zoho.livechat.android.modules.messages.domain.usecases.MessageActionUseCases
import com.zoho.livechat.android.modules.messages.domain.usecases.ReadMessageUseCase
import com.zoho.livechat.android.modules.messages.domain.usecases.RefreshMessagesUseCase
import com.zoho.livechat.android.modules.messages.domain.usecases.RetrySendingMessageUseCase
import com.zoho.livechat.android.modules.messages.domain.usecases.SendAllMessageAsSingleMessageUseCase
import com.zoho.livechat.android.modules.messages.domain.usecases.SendContextMessageUseCase
import com.zoho.livechat.android.modules.messages.domain.usecases.SendMessageUseCase
import com.zoho.livechat.android.modules.messages.domain.usecases.SyncMessageUseCase
import com.zoho.livechat.android.modules.messages.domain.usecases.SyncMessagesTranscriptUseCase
import com.zoho.livechat.android.modules.messages.domain.usecases.SyncMessagesTranscriptUseCase.MessageSyncType
import com.zoho.livechat.android.modules.messages.domain.usecases.UpdateMessageExtrasUseCase
import com.zoho.livechat.android.modules.messages.domain.usecases.UpdateMessageStatusUseCase
import com.zoho.livechat.android.modules.messages.domain.usecases.UpdateMessageTypingStatusUseCase
import com.zoho.livechat.android.modules.triggers.data.TriggersRepository
import com.zoho.livechat.android.modules.triggers.domain.entities.ActionType
import com.zoho.livechat.android.modules.triggers.domain.usecases.InitiateTriggerUseCase
import com.zoho.livechat.android.modules.triggers.domain.usecases.InitiateVTSTriggerUseCase
import com.zoho.livechat.android.provider.MobilistenInitProvider
import com.zoho.livechat.android.utils.DepartmentsUtil
import com.zoho.livechat.android.utils.ImageUtils
import com.zoho.livechat.android.utils.LiveChatUtil
import com.zoho.livechat.android.utils.SalesIQCache
import com.zoho.salesiqembed.android.tracking.UTSUtil
import java.io.BufferedWriter
import java.io.File
import java.io.FileWriter
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.firstOrNull
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withContext

@Keep
class ChatViewModel : ViewModel() {

    /**
     * Each repository is created lazily, so a screen that never sends or syncs never builds it;
     * the getInstance calls take the shared instance for the application.
     */
    private val messagesRepository: MessagesRepository by lazy { MessagesRepository() }
    private val conversationsRepository: ConversationsRepository by lazy { ConversationsRepository.getInstance(application) }
    private val triggersRepository: TriggersRepository by lazy { TriggersRepository.getInstance(application) }
    private val commonRepository: CommonRepository by lazy { CommonRepository.getInstance(application) }
    private val brandRepository: BrandRepository by lazy { BrandRepository.getInstance(application) }

    /**
     * Each use case wraps one repository and is built once, on first use; the internal ones are
     * also reached from other code in the module.
     */
    private val syncBrandStatusUseCase: SyncBrandStatusUseCase by lazy { SyncBrandStatusUseCase(brandRepository) }
    internal val syncFormUseCase: SyncFormUseCase by lazy { SyncFormUseCase(brandRepository) }
    internal val clearFormUseCase: ClearFormUseCase by lazy { ClearFormUseCase(brandRepository) }
    private val getFormUseCase: GetFormUseCase by lazy { GetFormUseCase(brandRepository) }
    private val getCurrentFormMessageUseCase: GetCurrentFormMessageUseCase by lazy { GetCurrentFormMessageUseCase(brandRepository) }
    private val startNewConversation: StartNewConversationUseCase by lazy { StartNewConversationUseCase(conversationsRepository) }
    private val getFlowMessage: GetFlowMessageUseCase by lazy { GetFlowMessageUseCase(conversationsRepository) }
    private val leaveAsMissedConversation: LeaveAsMissedConversationUseCase by lazy { LeaveAsMissedConversationUseCase(conversationsRepository) }
    private val joinConversation: JoinConversationUseCase by lazy { JoinConversationUseCase(conversationsRepository) }
    private val saveDraftMessage: SaveDraftMessageUseCase by lazy { SaveDraftMessageUseCase(conversationsRepository) }
    internal val addMessageUseCase: AddMessageUseCase by lazy { AddMessageUseCase(messagesRepository) }
    private val getMessagesUseCase: GetMessagesUseCase by lazy { GetMessagesUseCase(messagesRepository) }
    private val getMessageDataTransferProgressUseCase: GetMessageDataTransferProgressUseCase by lazy { GetMessageDataTransferProgressUseCase(messagesRepository) }
    private val loadDraftMessageIntoConversationFromForms: LoadDraftMessageIntoConversationFromFormsUseCase by lazy { LoadDraftMessageIntoConversationFromFormsUseCase(conversationsRepository) }
    private val updateMessageExtras: UpdateMessageExtrasUseCase by lazy { UpdateMessageExtrasUseCase(messagesRepository) }
    private val getTopAndBottomSyncCompletionData: GetTopAndBottomSyncCompletionDataUseCase by lazy { GetTopAndBottomSyncCompletionDataUseCase(messagesRepository) }
    private val getMessageUseCase: GetMessageUseCase by lazy { GetMessageUseCase(messagesRepository) }
    private val getLastMessage: GetLastMessageUseCase by lazy { GetLastMessageUseCase(messagesRepository) }
    private val syncMessage: SyncMessageUseCase by lazy { SyncMessageUseCase(messagesRepository) }
    private val sendMessage: SendMessageUseCase by lazy { SendMessageUseCase(messagesRepository) }
    internal val sendContextMessage: SendContextMessageUseCase by lazy { SendContextMessageUseCase(messagesRepository) }
    private val sendAllMessageAsSingleMessage: SendAllMessageAsSingleMessageUseCase by lazy { SendAllMessageAsSingleMessageUseCase(messagesRepository) }
    private val retrySendingMessageUseCase: RetrySendingMessageUseCase by lazy { RetrySendingMessageUseCase(messagesRepository) }
    private val deleteMessage: DeleteMessagesUseCase by lazy { DeleteMessagesUseCase(messagesRepository) }
    internal val updateMessageStatus: UpdateMessageStatusUseCase by lazy { UpdateMessageStatusUseCase(messagesRepository) }
    private val cancelMessageTransfer: CancelMessageTransferProgressUseCase by lazy { CancelMessageTransferProgressUseCase(messagesRepository) }
    internal val syncMessagesTranscript: SyncMessagesTranscriptUseCase by lazy { SyncMessagesTranscriptUseCase(messagesRepository) }
    private val readMessage: ReadMessageUseCase by lazy { ReadMessageUseCase(messagesRepository) }
    private val addMessages: AddMessagesUseCase by lazy { AddMessagesUseCase(messagesRepository) }
    private val isFeedbackExpired: GetIsFeedbackExpiredUseCase by lazy { GetIsFeedbackExpiredUseCase(messagesRepository) }
    private val refreshMessages: RefreshMessagesUseCase by lazy { RefreshMessagesUseCase(messagesRepository) }
    private val updateMessageTypingStatus: UpdateMessageTypingStatusUseCase by lazy { UpdateMessageTypingStatusUseCase(messagesRepository) }
    private val messageActionUseCases: MessageActionUseCases by lazy { MessageActionUseCases(messagesRepository) }
    private val logDebugInfo: LogDebugInfoUseCase by lazy { LogDebugInfoUseCase(commonRepository) }
    private val updateConversation: UpdateConversationUseCase by lazy { UpdateConversationUseCase(conversationsRepository) }
    private val initiateVTSTrigger: InitiateVTSTriggerUseCase by lazy { InitiateVTSTriggerUseCase(triggersRepository) }
    private val initiateTrigger: InitiateTriggerUseCase by lazy { InitiateTriggerUseCase(triggersRepository) }
    private val deleteFeedbackCardsIfExpiredUseCase: DeleteFeedbackCardsIfThresholdTimeExceededUseCase by lazy { DeleteFeedbackCardsIfThresholdTimeExceededUseCase(messagesRepository) }
    private val callsRepository: CallsRepository by lazy { CallsRepository() }
    internal val initiateCallUseCase: InitiateCallUseCase by lazy { InitiateCallUseCase(callsRepository) }

    /**
     * Read on each access, so work launched on it belongs to the process-wide scope and is not
     * cancelled when this view model is cleared.
     */
    private val appScope: CoroutineScope
        get() = MobilistenCoroutine.applicationScope

    /**
     * The non-null assertion throws if the init provider has no application yet, so any lazy
     * repository touched before that point fails.
     */
    internal val application: Application
        get() = MobilistenInitProvider.application()!!

    /**
     * Holds the shown chat's messages as last emitted through loadMessages. It starts empty, and
     * because it is public and mutable, other code can also replace the list.
     */
    val messagesMutableStateFlow: MutableStateFlow<List<Message?>?> =
        MutableStateFlow(emptyList())

    val messagesStateFlow: StateFlow<List<Message?>?> by lazy {
        messagesMutableStateFlow
            .asStateFlow()
    }

    /**
     * Starts as MessageSyncData(true) and is replaced by syncTopSyncCompletionData and by
     * transcript syncs that return data; a null result never overwrites it.
     */
    private val messagesSyncDataMutableStateFlow: MutableStateFlow<MessageSyncData?> =
        MutableStateFlow(MessageSyncData(true))

    val messagesSyncDataStateFlow: StateFlow<MessageSyncData?> by lazy {
        messagesSyncDataMutableStateFlow
            .asStateFlow()
    }

    /**
     * Replaced with each list emitted by the collector that collectMessageDataTransferProgress
     * starts.
     */
    private val messageDataTransferProgressMutableStateFlow: MutableStateFlow<List<MessageDataTransferProgress>?> =
        MutableStateFlow(emptyList())

    val messageDataTransferProgressStateFlow:
        StateFlow<List<MessageDataTransferProgress>?> by lazy {
        messageDataTransferProgressMutableStateFlow
            .asStateFlow()
    }

    /**
     * While this holds a message, addMessage, addFormMessage, addMessageAsync, addMessageBlocking
     * and syncMessagesAsync do nothing, and sendMessage passes it on as the message being edited.
     */
    var currentEditMessage: MutableStateFlow<Message?> = MutableStateFlow(null)
    /**
     * Unique id of the message being replied to; the add paths look it up in the current list and
     * attach it as replyMessage.
     */
    var replyMessageUId: MutableStateFlow<String?> = MutableStateFlow(null)
    var originalMessageContent: MutableStateFlow<String?> = MutableStateFlow(null)
    /**
     * When true, sendMessage keeps replyMessageUId after sending; addFormMessage and
     * addMessageAsync set it back to false so the next send clears the reply.
     */
    var dismissEditReplyLayoutInNextUpdate = false

    /**
     * Set by setAndRefreshCurrentConversationData; many methods fall back to these fields when no
     * id is passed in.
     */
    var chatId: String? = null
    var acknowledgementKey: String? = null
    /**
     * Kept so that a new loadMessages call or progress collection can cancel the previous chat's
     * collector first.
     */
    private var messageLoadingJob: Job? = null
    private var messageDataTransferProgressJob: Job? = null
    /**
     * Unique ids whose read call is in flight, used by readMessage to skip duplicate calls.
     */
    private var currentOnGoingReadMessageIds: MutableSet<String> = mutableSetOf()
    var isInitialTranscriptCallCompleted = false

    /**
     * Null until startNewConversation runs, true while its request is in flight, and false once a
     * result arrives.
     */
    var isChatOpeningApiInProgress: Boolean? = null
    var isMessagesReceivedAfterFirstApi = false
    /**
     * Set by syncMessagesTranscript before it launches and checked there, so only one transcript
     * request is started at a time.
     */
    internal var isMessagesApiInProgress = false

    /**
     * Work starts only when either key changes. Example: the first call with ("a", "c") finds
     * chatId null, stores both keys and refreshes. A second call with ("a", "c") does nothing. A
     * later call with ("a", "d") refreshes for chat "d".
     */
    fun setAndRefreshCurrentConversationData(acknowledgementKey: String?, chatId: String) {
        var needToRefresh = false

        if ((this.acknowledgementKey == null && !acknowledgementKey.isNullOrEmpty()) || acknowledgementKey != this.acknowledgementKey) {
            this.acknowledgementKey = acknowledgementKey
            needToRefresh = true
        }
        if (this.chatId == null || chatId != this.chatId) {
            this.chatId = chatId
            needToRefresh = true
        }
        // The fields are written before these calls because syncTopSyncCompletionData reads
        // this.chatId. The server refresh, the local message collection and the progress
        // collection are then started for the new chat.
        if (needToRefresh) {
            syncTopSyncCompletionData()
            refreshMessages(acknowledgementKey, chatId)
            loadMessages(acknowledgementKey, chatId)
            collectMessageDataTransferProgress(chatId)
        }
    }

    /**
     * Runs in viewModelScope, so the add is cancelled if the view model is cleared first;
     * onComplete is not called while an edit is open.
     */
    @JvmOverloads
    fun addFormMessageAsync(
        chat: SalesIQChat,
        formMessage: Form.Message,
        isQuestion: Boolean = false,
        onComplete: () -> Unit = {}
    ) {
        viewModelScope.launch {
            addFormMessage(chat, formMessage, isQuestion, onComplete)
        }
    }

    /**
     * Runs on the application scope and adds nothing when no form message is current.
     */
    fun addInlineFormMessageAsync(chat: SalesIQChat) {
        appScope.launch {
            getCurrentFormMessage()?.let { formMessage ->
                addFormMessage(chat, formMessage)
            }
        }
    }

    /**
     * A reply id with no matching message in the current list gives a null replyMessage. Nothing
     * is synced while an edit is open.
     */
    suspend fun addMessage(message: Message, saveLocally: Boolean = true) {
        if (currentEditMessage.value == null) {
            val replyMessageUId = replyMessageUId.value
            syncMessage(
                if (replyMessageUId != null) message.copy(replyMessage = getMessage(replyMessageUId))
                else message, saveLocally
            )
        }
    }

    fun startNewConversation(
        acknowledgementKey: String,
        departmentId: String,
        status: Int,
        attenderEmail: String?,
        attenderId: String?,
        isBotAttender: Boolean
    ) {
        // Set before the launch, so a caller checking the flag right after this call already sees
        // the request as in progress.
        isChatOpeningApiInProgress = true
        appScope.launch {
            val result = startNewConversation.invoke(
                acknowledgementKey,
                departmentId,
                status,
                isBotAttender,
                attenderEmail,
                attenderId
            )
            // Cleared before the result is examined, so the flag turns false on both success and
            // failure.
            isChatOpeningApiInProgress = false
            if (!result.isSuccess()) {
                // A failure reaches the start-chat callback with the server error code, or -1 if
                // none.
                result.error?.let { error -> invokeStartChatCallbackFailure(acknowledgementKey, error as? SalesIQResult.Error ?: SalesIQResult.Error(error.message, null)) }
            } else {
                // The started chat, stored with its server ids, reaches the callback and the
                // screens that show it.
                invokeStartChatCallback(acknowledgementKey)
                // If no chat is found, chid is null and the broadcast still goes out with the
                // acknowledgement key as the conversation id.
                sendRefreshBroadCast(LiveChatUtil.getChatWithAnyId(acknowledgementKey)?.chid, acknowledgementKey)
            }
        }
    }

    /**
     * Adds a form message to the chat locally and broadcasts a refresh when the add succeeds.
     * onComplete runs afterwards whether or not the add succeeded, but not while an edit is open.
     */
    private suspend fun addFormMessage(
        chat: SalesIQChat,
        message: Form.Message,
        isQuestion: Boolean = false,
        onComplete: () -> Unit = {}
    ) {
        // A question leaves the reply flag as it is; any other form message resets it, so the next
        // send clears the reply.
        if (replyMessageUId.value != null && !isQuestion) {
            dismissEditReplyLayoutInNextUpdate = false
        }
        if (currentEditMessage.value != null) return

        // The message is added with the third argument set to true; the later resume path below
        // passes false.
        val result = addMessageUseCase(chat, message, true)
        if (result.isSuccess()) {
            sendRefreshBroadCast(chat.chid)
        }
        onComplete.invoke()
    }

    // Continues the pre-chat form when the stored form state and the department status no longer match
    internal suspend fun handleFormAndDepartmentStatusDiffersFallback(chat: SalesIQChat?, appStatus: AppStatus?) {
        // Finds an answer already known for a form field: the stored visitor name, email or phone,
        // the chat's department name, or a localized yes or no for the campaign card once the
        // subscription preference exists. An anonymous visitor name counts as no answer. Any other
        // field gives null, which the caller treats as unanswered.
        fun getFieldValue(salesIQChat: SalesIQChat, formMessage: Form.Message): String? {
            val inputCardType = formMessage.meta?.inputCard?.type
            return when {
                inputCardType == Form.Message.Meta.InputCard.Type.VisitorName -> {
                    val visitorName = SalesIQPreferences.getString(PreferenceKey.VisitorName, null)
                    if (LiveChatUtil.isAnnonVisitorbyName(visitorName)) null else visitorName
                }

                inputCardType == Form.Message.Meta.InputCard.Type.VisitorEmail ->
                    SalesIQPreferences.getString(PreferenceKey.VisitorEmail, null)

                inputCardType == Form.Message.Meta.InputCard.Type.VisitorPhone ->
                    SalesIQPreferences.getString(PreferenceKey.VisitorPhone, null)

                formMessage.meta?.fieldName == "department" ->
                    salesIQChat.departmentName.takeUnless { it.isNullOrEmpty() }

                inputCardType == Form.Message.Meta.InputCard.Type.Campaign
                        && SalesIQPreferences.contains(PreferenceKey.IsCampaignSuggestionsSubscribed) ->
                    application.getString(
                        if (SalesIQPreferences.getBoolean(PreferenceKey.IsCampaignSuggestionsSubscribed, false))
                            R.string.livechat_messages_prechatform_conversation_campaign_yes
                        else R.string.livechat_messages_prechatform_conversation_campaign_no
                    )

                else -> null
            }
        }

        // The message query returns a flow; firstOrNull takes its first emitted list and then that
        // list's first message, which is the chat's question.
        val question = getMessagesUseCase(acknowledgementKey, chatId, Message.Type.Question).data?.firstOrNull()?.firstOrNull()
        val salesIQChat = chat ?: LiveChatUtil.getChatWithAnyId(acknowledgementKey)
        val department = DepartmentsUtil.getDepartmentEntity(salesIQChat?.deptid)
        val currentFormMessage = getCurrentFormMessageUseCase().data
        // Without a question or a chat there is nothing to resume, so the method stops before
        // touching any preference.
        if (question == null || salesIQChat == null) return

        // Holds the input card type values already asked in this conversation. A stored set that
        // is missing or is not a HashSet reads as null, so every field counts as not yet asked.
        val requestedMessages =
            SalesIQPreferences.getStringSet(PreferenceKey.OngoingConversationContextRequestedMessages) as? HashSet<String>
        val form = appStatus?.let { getFormUseCase(it).data }
        var hasPendingFormMessages = false
        // A form message counts as answered only when its card type was asked before and the field
        // is either skippable or has a known value. Example: an email card that was asked and has
        // a stored email is answered. A name card that was asked, is not skippable and has only an
        // anonymous name stored stays pending.
        form?.messages?.forEach { formMessage ->
            val fieldValue = getFieldValue(salesIQChat, formMessage)
            val isAlreadyAnswered = requestedMessages != null
                    && requestedMessages.contains(formMessage.meta?.inputCard?.type?.let { Form.Message.Meta.InputCard.Type.getValue(it) })
                    && (formMessage.meta?.isSkippable == true || !fieldValue.isNullOrEmpty())
            if (!isAlreadyAnswered) hasPendingFormMessages = true
        }

        // A form exists but no message is current, so the next form message is added inline
        // instead of resuming one.
        if (currentFormMessage == null && form != null) {
            addInlineFormMessageAsync(salesIQChat)
            return
        }

        val departmentId = department?.id
        // Either nothing is left to ask or no message is current, so the form context is closed.
        // The chat is started if the department is online, or left as missed with the question
        // text if it is offline. Without a department or department id nothing more happens.
        if (!hasPendingFormMessages || currentFormMessage == null) {
            if (department != null && departmentId != null) {
                LiveChatUtil.setFormContextCompleted()
                if (department.isOnline == true) {
                    startNewConversation(
                        salesIQChat.convID,
                        departmentId,
                        salesIQChat.status,
                        salesIQChat.attenderEmail,
                        salesIQChat.attenderid,
                        salesIQChat.isBotAttender
                    )
                    return
                }
                val content = question.content
                if (content != null) {
                    leaveAsMissedConversation(
                        salesIQChat.chid,
                        salesIQChat.convID,
                        departmentId,
                        content,
                        DeviceConfig.getCurrentAppPageTitle()
                    )
                    return
                }
                LiveChatUtil.log("Question content is null")
            }
            return
        }

        // From here a current message is pending: the form context is reopened, auto-reply is
        // turned on, and the question goes to the form sync without being written locally again.
        LiveChatUtil.setFormContextStarted()
        SalesIQPreferences.putBoolean(PreferenceKey.IsOngoingConversationContextAutoReplyOn, true).apply(false)
        sendPreChatFormQuestion(salesIQChat, question, appStatus, false)

        val meta = currentFormMessage.meta ?: return
        val inputCardType = meta.inputCard?.type
        var fieldValue = getFieldValue(salesIQChat, currentFormMessage)
        // An unanswered skippable field is sent as a Skip message with "-" as its text; otherwise
        // the value goes out as Text.
        val messageType = if (fieldValue.isNullOrEmpty() && meta.isSkippable == true) {
            fieldValue = "-"
            Message.Type.Skip
        } else {
            Message.Type.Text
        }
        val isRequested = requestedMessages != null
                && requestedMessages.contains(inputCardType?.let { Form.Message.Meta.InputCard.Type.getValue(it) })

        // A field that was asked before, or the department field, is sent straight to the server
        // as a context message when it already has a value, instead of being asked again.
        if ((isRequested || meta.fieldName == "department") && !fieldValue.isNullOrEmpty()) {
            val chid = salesIQChat.chid ?: return
            val result = sendContextMessage.invoke(
                salesIQChat.convID,
                chid,
                fieldValue,
                LDChatConfig.getServerTime().toString(),
                messageType,
                true,
                true,
                true
            )
            if (result.isSuccess()) {
                sendRefreshBroadCast(salesIQChat.chid, salesIQChat.convID)
            }
            // If the server reports the form context as already completed, the same
            // start-or-missed choice as above is made from the department's online state.
            if (!result.isSuccess()) {
                val error = result.error?.getErrorData(SalesIQError.Module.Messages) ?: SalesIQError.GeneralError
                if (error == SalesIQError.Messages.FormContextCompleted && department != null && departmentId != null) {
                    if (department.isOnline == true) {
                        startNewConversation(
                            salesIQChat.convID,
                            departmentId,
                            salesIQChat.status,
                            salesIQChat.attenderEmail,
                            salesIQChat.attenderid,
                            salesIQChat.isBotAttender
                        )
                    } else if (question.content != null) {
                        leaveAsMissedConversation(
                            salesIQChat.chid,
                            salesIQChat.convID,
                            departmentId,
                            question.content,
                            DeviceConfig.getCurrentAppPageTitle()
                        )
                    } else {
                        LiveChatUtil.log("Question content is null")
                    }
                }
            }
            return
        }

        // Otherwise the current form message is shown in the chat. On success its card type is
        // added to the stored set, so it counts as asked on the next pass.
        val result = addMessageUseCase(salesIQChat, currentFormMessage, false)
        if (result.isSuccess()) {
            val updatedRequestedMessages = requestedMessages ?: HashSet()
            if (inputCardType != null) {
                updatedRequestedMessages.add(Form.Message.Meta.InputCard.Type.getValue(inputCardType))
            }
            SalesIQPreferences.putStringSet(
                PreferenceKey.OngoingConversationContextRequestedMessages,
                updatedRequestedMessages
            ).apply(true)
        }
        // The draft is loaded for the view model's chatId, not for the resolved chat, and is
        // skipped when no chatId is set.
        chatId?.let { loadDraftIntoConversation(it) }
    }

    /**
     * Bottom and Top pick the stored message at either end of the chat; both return null when the
     * use case has no data.
     */
    suspend fun getLastMessage(chid: String?, conversationId: String? = null): Message? =
        getMessageUseCase(chid, conversationId, Message.Position.Bottom).data

    suspend fun getFirstMessage(chid: String?, conversationId: String? = null): Message? =
        getMessageUseCase(chid, conversationId, Message.Position.Top).data

    /**
     * Searches only the in-memory list from messagesStateFlow, so a message not yet loaded gives
     * null.
     */
    fun getMessage(uniqueId: String?): Message? =
        messagesStateFlow.value?.firstOrNull { it?.uniqueID == uniqueId }

    /**
     * Returns -1 both when the id is absent and when the list is null.
     */
    fun getMessagePositionUID(id: String): Int {
        return messagesStateFlow.value?.indexOfFirst { it?.uniqueID == id } ?: -1
    }

    /**
     * Blocks the calling thread until the query on the IO dispatcher returns.
     */
    fun getQuestionBlocking(chatId: String): Message? {
        return runBlocking(Dispatchers.IO) {
            getQuestion(chatId)
        }
    }

    /**
     * Queries only question-type messages and passes no acknowledgement key; returns the first
     * message of the first emitted list, or null.
     */
    suspend fun getQuestion(chatId: String?): Message? {
        val getMessagesResult = getMessagesUseCase(
            null,
            chatId,
            Message.Type.Question
        )
        return getMessagesResult.data?.firstOrNull()?.firstOrNull()
    }

    fun cancelMessageTransfer(chatId: String, messageId: String) {
        viewModelScope.launch {
            cancelMessageTransfer.invoke(chatId, messageId)
        }
    }

    /**
     * With a department, its isOnline value decides: true gives Online, while false or null gives
     * Offline. With no department, the status comes from BrandHelper with no chat and no
     * department.
     */
    fun getAppStatus(department: Channel.Department? = null) =
        department?.let { if (department.isOnline == true) AppStatus.Online else AppStatus.Offline }
            ?: BrandHelper.getChatAppStatus(null, null, false)

    /**
     * An unknown or null id finds no department entity and so takes the BrandHelper fallback.
     */
    fun getAppStatus(departmentId: String?) =
        getAppStatus(DepartmentsUtil.getDepartmentEntity(departmentId))

    /**
     * The form is chosen by the status above, so an online department and an offline department
     * can get different forms.
     */
    fun getCurrentForm(departmentId: String?): Form? = getFormUseCase(getAppStatus(departmentId)).data

    fun getCurrentFormMessage(): Form.Message? = getCurrentFormMessageUseCase().data

    /**
     * The query runs on the IO dispatcher for the stored acknowledgement key and chat id; the
     * result, which may be null, is handed to onComplete on the main thread.
     */
    fun getLastOperatorMessage(onComplete: (Message?) -> Unit) {
        viewModelScope.launch(Dispatchers.IO) {
            val lastMessage = getLastMessage.invoke(acknowledgementKey, chatId).data
            MobilistenCoroutine.dispatchInMain {
                onComplete(lastMessage)
            }
        }
    }

    /**
     * A second call for the same unique id while the first is in flight returns at once. After the
     * call finishes the id is removed, so a later call reads the message again.
     */
    suspend fun readMessage(conversationId: String?, messageUID: String) {
        if (!currentOnGoingReadMessageIds.contains(messageUID)) {
            currentOnGoingReadMessageIds.add(messageUID)
            readMessage.invoke(conversationId, messageUID)
            currentOnGoingReadMessageIds.remove(messageUID)
        }
    }

    /**
     * Leaves originalMessageContent and dismissEditReplyLayoutInNextUpdate unchanged.
     */
    fun resetMessageActionState() {
        currentEditMessage.value = null
        replyMessageUId.value = null
    }

    /**
     * The callback gets true only when the use case returns data equal to true; a null result
     * counts as failure.
     */
    fun retrySendingMessage(
        message: Message,
        onComplete: ((Boolean) -> Unit)? = null
    ) {
        val job = appScope.launch {
            val result = retrySendingMessageUseCase(message)
            onComplete?.invoke(result.data == true)
        }
        // The job is stored in the upload job cache under "chatId_messageId" keys, so it can be
        // found and cancelled per message. A chained message registers the same job under each
        // chained id, using the message's own chatId; a single message uses this view model's
        // chatId. Example: chat "c" with chained ids 4 and 5 gives the keys "c_4" and "c_5".
        if (message.isChainedMessage()) {
            message.extras?.chainedMessageIds?.forEach { id ->
                SalesIQCache.uploadJobs.put(
                    message.chatId + "_" + id, job
                )
            }
        } else SalesIQCache.uploadJobs.put(
            chatId + "_" + message.id, job
        )
    }

    /**
     * Matches on id rather than uniqueID; returns -1 when the id is absent or the list is null.
     */
    fun getMessagePositionById(id: String): Int {
        return messagesStateFlow.value?.indexOfFirst { it?.id == id } ?: -1
    }

    /**
     * Sends a local broadcast that asks chat screens to refresh. Nothing is sent when both ids are
     * null. StartWaitingTimer is added only when startTimer is true.
     */
    internal fun sendRefreshBroadCast(
        chatId: String? = null,
        conversationId: String? = null,
        startTimer: Boolean = false
    ) {
        if (chatId != null || conversationId != null) {
            val intent = Intent("receivelivechat")
            intent.putExtra("message", "refreshchat")
            if (chatId != null) intent.putExtra("chid", chatId)
            if (conversationId != null) intent.putExtra("conversation_id", conversationId)
            if (startTimer) intent.putExtra("StartWaitingTimer", true)
            LocalBroadcastManager.getInstance(application).sendBroadcast(intent)
        }
    }

    /**
     * Wraps the id in a one-item list; deleteFromRemote is passed to the use case unchanged.
     */
    fun deleteMessage(chatId: String, messageId: String, deleteFromRemote: Boolean = false) {
        viewModelScope.launch {
            deleteMessage.invoke(
                chatId,
                listOf(messageId),
                deleteFromRemote
            )
        }
    }

    /**
     * Deletes by message type within the chat rather than by id.
     */
    fun deleteMessage(chatId: String, messageType: Message.Type) {
        viewModelScope.launch {
            deleteMessage.invoke(chatId, messageType)
        }
    }

    /**
     * chatId is read when the coroutine runs, so a chat switch just before that point uses the new
     * id.
     */
    internal fun syncTopSyncCompletionData() {
        appScope.launch {
            getTopAndBottomSyncCompletionData(chatId).data?.let { syncData ->
                messagesSyncDataMutableStateFlow.value = syncData
            }
        }
    }

    /**
     * Runs on the application scope, so logging continues even if the screen closes.
     */
    fun logDebugInfo(debugInfoData: DebugInfoData) {
        appScope.launch {
            logDebugInfo.invoke(debugInfoData)
        }
    }

    /**
     * Both trigger helpers switch to the IO dispatcher before they call their use case.
     */
    private suspend fun initiateVTSTriggerApi(
        departmentId: String?,
        hasSCLabel: Boolean,
        userId: String? = null,
        isFirstApi: Boolean = false
    ) = withContext(Dispatchers.IO) {
        initiateVTSTrigger(
            departmentId,
            hasSCLabel,
            userId,
            isFirstApi
        )
    }

    private suspend fun initiateTrigger(
        actionType: ActionType?,
        triggerId: String?,
        imei: String?,
        conversationId: String?,
        isActiveChat: Boolean,
        userId: String? = null,
        isFirstApi: Boolean = false,
        isReopen: Boolean = false,
        isMobileTriggers: Boolean = false
    ) = withContext(Dispatchers.IO) {
        initiateTrigger.invoke(
            actionType,
            triggerId,
            imei,
            conversationId,
            isActiveChat,
            userId,
            isFirstApi,
            isReopen,
            isMobileTriggers
        )
    }

    /**
     * When tracking is enabled and there is no user id, the VTS path is taken with only the four
     * arguments shown; otherwise every argument goes to the general trigger use case. The function
     * returns whatever the chosen branch returns.
     */
    suspend fun initiateTriggerApi(
        actionType: ActionType?,
        triggerId: String?,
        imei: String?,
        conversationId: String?,
        userId: String? = null,
        isActiveChat: Boolean,
        isFirstApi: Boolean = false,
        isReopen: Boolean = false,
        isMobileTriggers: Boolean = false
    ) = if (UTSUtil.isTrackingEnabled() && userId.isNullOrEmpty()) {
        initiateVTSTriggerApi(triggerId, isActiveChat, userId, isMobileTriggers)
    } else {
        initiateTrigger(
            actionType,
            triggerId,
            imei,
            conversationId,
            isActiveChat,
            userId,
            isFirstApi,
            isReopen,
            isMobileTriggers
        )
    }

    /**
     * Writes a batch of messages, with an optional sync time, on the application scope; it is
     * skipped entirely while an edit is open.
     */
    private fun syncMessagesAsync(
        messages: List<Message>,
        syncTime: Long? = null
    ) {
        if (currentEditMessage.value == null) {
            appScope.launch {
                addMessages.invoke(messages, syncTime)
            }
        }
    }

    /**
     * Runs on the application scope, so a status change is not lost if the screen closes first.
     */
    fun updateMessageStatus(
        chatId: String,
        messageId: String,
        status: Message.Status
    ) {
        appScope.launch {
            updateMessageStatus.invoke(chatId, messageId, status)
        }
    }

    fun invokeStartChatCallbackAsync(acknowledgementKey: String) {
        appScope.launch {
            invokeStartChatCallback(acknowledgementKey)
        }
    }

    /**
     * Returns without any callback when the key is null; a key whose chat is not found gives an
     * UnknownError result instead of the chat.
     */
    private suspend fun invokeStartChatCallback(acknowledgementKey: String?) {
        val chat = LiveChatUtil.getChatWithAnyId(acknowledgementKey)
        ConversationsHelper.invokeStartChatCallback(
            acknowledgementKey ?: return,
            if (chat != null) com.zoho.livechat.android.modules.common.ui.result.entities.SalesIQResult(chat)
            else com.zoho.livechat.android.modules.common.ui.result.entities.SalesIQResult(
                com.zoho.livechat.android.modules.common.ui.result.entities.SalesIQError.UnknownError
            )
        )
    }

    /**
     * Returns without any callback when the key is null; the error's message is passed through as
     * it is.
     */
    private suspend fun invokeStartChatCallbackFailure(acknowledgementKey: String?, error: SalesIQResult.Error) {
        ConversationsHelper.invokeStartChatCallback(
            acknowledgementKey ?: return,
            com.zoho.livechat.android.modules.common.ui.result.entities.SalesIQResult(
                com.zoho.livechat.android.modules.common.ui.result.entities.SalesIQError.DynamicError(
                    error.code ?: -1,
                    error.message
                )
            )
        )
    }

    /**
     * Sends the question through the form sync. With shouldSyncMessage, the question is first
     * stored as Sending and afterwards marked Sent or Failure by the sync result. On success, the
     * start-chat callback for the conversation id reports that the chat is waiting for pre-chat
     * form input. onComplete gets the success flag on the main thread.
     */
    private suspend fun sendPreChatFormQuestion(
        chat: SalesIQChat?,
        message: Message,
        appStatus: AppStatus? = null,
        shouldSyncMessage: Boolean = true,
        onComplete: ((Boolean) -> Unit)? = null
    ) {
        // Logs the current call stack each time this method runs.
        LiveChatUtil.log("sendPreChatFormQuestion-viewModel " + Log.getStackTraceString(Throwable()))
        if (shouldSyncMessage) syncMessage(
            message.copy(status = Message.Status.Sending),
            true
        )
        // Without an explicit status, the status is worked out from the chat's conversation id (or
        // the stored acknowledgement key), its department and its triggered flag.
        val syncFormRes = syncFormUseCase(
            true,
            message.content,
            appStatus ?: BrandHelper.getChatAppStatus(
                chat?.convID ?: acknowledgementKey,
                chat?.deptid,
                chat?.isTriggeredChat == true
            )
        )
        if (syncFormRes.isSuccess()) chat?.convID?.let { conversationId ->
            ConversationsHelper.invokeStartChatCallback(
                conversationId,
                com.zoho.livechat.android.modules.common.ui.result.entities.SalesIQResult(
                    com.zoho.livechat.android.modules.common.ui.result.entities.SalesIQError.WaitingForUserInputToStartChatAsPreChatFormEnabled
                )
            )
        }

        if (shouldSyncMessage) {
            updateMessageStatus.invoke(
                message.chatId,
                message.id,
                if (syncFormRes.isSuccess()) Message.Status.Sent else Message.Status.Failure
            )
        }
        MobilistenCoroutine.dispatchInMain {
            onComplete?.invoke(syncFormRes.isSuccess())
        }
    }

    /**
     * onComplete runs inside viewModelScope, so it is dropped if the view model is cleared first.
     */
    fun isMultipleChatRestrictedAsync(onComplete: (Boolean) -> Unit) {
        viewModelScope.launch {
            onComplete(LiveChatUtil.isMultipleChatRestricted())
        }
    }

    /**
     * No refresh broadcast is sent while an edit message with a unique id is open.
     */
    private suspend fun loadDraftIntoConversation(chatId: String) {
        loadDraftMessageIntoConversationFromForms(chatId)
        if (currentEditMessage.value?.uniqueID.isNullOrEmpty()) sendRefreshBroadCast(chatId)
    }

    fun loadDraftIntoConversationAsync() {
        appScope.launch {
            chatId?.let { loadDraftIntoConversation(it) }
        }
    }

    /**
     * Broadcasts a refresh only when the conversation update succeeds.
     */
    suspend fun updateUnreadCount(
        chatId: String?,
        unreadCount: Int?
    ) {
        if (updateConversation(
                chatId,
                unreadCount
            ).isSuccess()
        ) {
            sendRefreshBroadCast(chatId)
        }
    }

    suspend fun endChatTimer(chatId: String?) {
        // Passes no unread count and zero for both remaining values of the conversation update.
        updateConversation(chatId, null, 0L, 0L)
    }

    /**
     * An explicit chatId takes precedence; otherwise the stored chatId is used.
     */
    fun getStatusMessage(
        chatId: String?,
        type: GetFlowMessageUseCase.Type
    ): String = getFlowMessage(
        chatId ?: this@ChatViewModel.chatId ?: "", type
    )

    /** The visitor calls the chat's operator: the call is readied and asked of the server (StartCall). */
    fun startCall(context: Context, chat: SalesIQChat) {
        // Launched on the application scope, so the call setup is not cancelled when this view
        // model is cleared.
        appScope.launch {
            startCall(chat, context)
        }
    }

    /**
     * Unlike addMessage, saveLocally defaults to false here. The reply id is read before
     * launching, so a reset right after this call does not affect it. onComplete runs on the main
     * thread after the sync, and is never called while an edit is open.
     */
    @JvmOverloads
    fun addMessageAsync(
        message: Message,
        saveLocally: Boolean = false,
        onComplete: () -> Unit = {}
    ) {
        val replyId = replyMessageUId.value
        if (replyId != null && !saveLocally) dismissEditReplyLayoutInNextUpdate =
            false
        if (currentEditMessage.value != null) return
        viewModelScope.launch(Dispatchers.IO) {
            syncMessage(
                if (replyId != null) message.copy(
                    replyMessage = getMessage(
                        replyId
                    )
                ) else message,
                saveLocally
            )
            MobilistenCoroutine.dispatchInMain {
                onComplete()
            }
        }
    }

    /**
     * Runs the threshold check for the given chat on the application scope.
     */
    fun deleteFeedbackCardsIfExpired(chatId: String) {
        appScope.launch {
            deleteFeedbackCardsIfExpiredUseCase(chatId)
        }
    }

    /**
     * Blocks the calling thread until addMessage finishes, and returns at once while an edit is
     * open.
     */
    fun addMessageBlocking(
        message: Message,
        saveLocally: Boolean = true
    ) {
        if (currentEditMessage.value != null) return
        runBlocking {
            addMessage(
                message,
                saveLocally = saveLocally
            )
        }
    }

    /**
     * Starts a transcript sync only when the device is online and no other transcript request is
     * in progress; otherwise the call is dropped and onComplete is never invoked.
     */
    fun syncMessagesTranscript(
        acknowledgementKey: String?,
        conversationId: String?,
        chatId: String,
        visitorId: String?,
        fromTime: Long? = null,
        toTime: Long? = null,
        messageUId: String? = null,
        isInitialCall: Boolean = false,
        forceSync: Boolean = false,
        syncType: MessageSyncType = MessageSyncType.Top,
        onComplete: ((Boolean) -> Unit)? = null
    ) {
        if (DeviceConfig.isConnectedToInternet() && !isMessagesApiInProgress) {
            // Set before launching, so a second call made before the coroutine starts is also
            // rejected.
            isMessagesApiInProgress = true
            appScope.launch {
                runSyncMessagesTranscript(
                    acknowledgementKey,
                    conversationId,
                    chatId,
                    visitorId,
                    messageUId,
                    fromTime,
                    toTime,
                    isInitialCall,
                    syncType,
                    { syncData ->
                        syncData?.let { messagesSyncDataMutableStateFlow.value = it }
                        // Non-null sync data also replaces the value of the sync state flow;
                        // onComplete reports true exactly when data came back.
                        onComplete?.invoke(syncData != null)
                    },
                    forceSync
                )
            }
        }
    }

    /**
     * Returns false when there is no chat id or the use case returns no checker; otherwise the
     * returned function decides for this chat.
     */
    suspend fun isFeedbackExpired(): Boolean {
        val chatId = chatId ?: return false
        return isFeedbackExpired.invoke().data?.invoke(true, chatId) ?: false
    }

    /**
     * Only one collection feeds the message list: the previous chat's collector is cancelled
     * before the new one starts on the IO dispatcher in viewModelScope.
     */
    internal fun loadMessages(acknowledgementKey: String?, chatId: String?) {
        messageLoadingJob?.cancel()
        messageLoadingJob = viewModelScope.launch(Dispatchers.IO) {
            getMessagesUseCase(acknowledgementKey, chatId).data?.collect { messages ->
                messagesMutableStateFlow.value = messages
            }
        }
    }

    /**
     * Launched separately from loadMessages and never writes to the message flow itself.
     */
    private fun refreshMessages(acknowledgementKey: String?, chatId: String) {
        appScope.launch {
            refreshMessages.invoke(acknowledgementKey, chatId)
        }
    }

    /**
     * Appends to the file, so text from earlier calls with the same name is kept. Any I/O error is
     * logged and the file is still returned.
     */
    private fun writeStringToFile(text: StringBuilder, filename: String): File {
        val file = ImageUtils.getFileFromDisk(filename)
        try {
            file.createNewFile() // if file already exists will do nothing
            val writer = BufferedWriter(FileWriter(file, true))
            writer.append(text)
            writer.newLine()
            writer.close()
        } catch (e: Throwable) {
            LiveChatUtil.log(e)
        }
        return file
    }

    /**
     * Each entry is followed by "\n", and the writer adds one more line break. Example: ["a", "b"]
     * appends "a\nb\n" and then a line separator to "<chatId>.txt", and that file is then
     * uploaded.
     */
    fun sendLog(
        encryptedConversationId: String,
        acknowledgementKey: String?,
        chatId: String,
        logs: ArrayList<String>
    ) {
        viewModelScope.launch(Dispatchers.IO) {
            val logContent = StringBuilder()
            logs.forEach { log -> logContent.append(log).append("\n") }
            val logFile = writeStringToFile(logContent, "$chatId.txt")
            messagesRepository.sendLog(encryptedConversationId, acknowledgementKey, chatId, logFile)
        }
    }

    /**
     * Calls the repository directly on the application scope, without a use case.
     */
    fun deleteMessageFromRemote(conversationId: String, messageUId: String) {
        appScope.launch {
            messagesRepository.deleteMessageFromRemote(conversationId, messageUId)
        }
    }

    /**
     * Joins without waiting and returns no result to the caller.
     */
    fun join(chatId: String, conversationId: String) {
        appScope.launch {
            joinConversation(chatId, conversationId)
        }
    }

    /**
     * Returns immediately; the missed-chat request runs on the application scope.
     */
    fun leaveAsMissedConversation(
        chatId: String,
        acknowledgementKey: String,
        departmentId: String,
        message: String,
        pageTitle: String?
    ) {
        appScope.launch {
            leaveAsMissedConversation.invoke(
                chatId,
                acknowledgementKey,
                departmentId,
                message,
                pageTitle
            )
        }
    }

    /**
     * Always writes the question locally first, because shouldSyncMessage keeps its default of
     * true, and lets the status be worked out from the chat.
     */
    fun sendPreChatFormQuestionAsync(
        chat: SalesIQChat?,
        message: Message,
        onComplete: ((Boolean) -> Unit)?
    ) {
        appScope.launch {
            sendPreChatFormQuestion(chat, message, onComplete = onComplete)
        }
    }

    /**
     * A missing result counts as disabled.
     */
    fun isActionEnabled(messageAction: MessageAction): Boolean =
        messageActionUseCases.isEnabled(messageAction).data ?: false

    /**
     * False means form messages are still expected: the form is not synced, or a form or current
     * form message exists, and neither single-department check holds. Example: a synced status
     * with no form and no current message returns true; an unsynced status where neither check
     * finds a single department returns false.
     */
    fun isAllFormMessagesReceived(departmentId: String?): Boolean {
        val appStatus = getAppStatus(departmentId)
        val currentForm = getFormUseCase(appStatus).data
        if ((CommonUtil.isFormSynced(appStatus)
                .not() || currentForm != null || getCurrentFormMessage() != null)
            && !Form.Companion.hasOnlySingleDepartment(
                currentForm,
                false,
                acknowledgementKey
            )
            && !Form.Message.Companion.hasOnlySingleDepartment(
                getCurrentFormMessage(),
                acknowledgementKey
            )
        ) return false
        return true
    }

    /**
     * The same test as isAllFormMessagesReceived, except that the form-level single-department
     * check is passed true instead of false.
     */
    fun isAllFormMessagesReceivedForTrigger(departmentId: String?): Boolean {
        val appStatus = getAppStatus(departmentId)
        val currentForm = getFormUseCase(appStatus).data
        if ((CommonUtil.isFormSynced(appStatus).not() || currentForm != null
                    || getCurrentFormMessage() != null)
            && !Form.Companion.hasOnlySingleDepartment(
                currentForm,
                true,
                acknowledgementKey
            )
            && !Form.Message.Companion.hasOnlySingleDepartment(
                getCurrentFormMessage(),
                acknowledgementKey
            )
        ) return false
        return true
    }

    /**
     * A null message calls onContentNull and sends nothing. Otherwise the message goes out with
     * the stored acknowledgement key and the current server time as a string, and onFailure runs
     * when the send fails.
     */
    fun sendContextMessage(
        chatId: String,
        message: String?,
        messageType: Message.Type = Message.Type.Text,
        onContentNull: (() -> Unit)? = null,
        onFailure: (() -> Unit)? = null
    ) {
        appScope.launch {
            if (message == null) {
                onContentNull?.invoke()
                return@launch
            }
            val result = sendContextMessage.invoke(
                acknowledgementKey,
                chatId,
                message,
                LDChatConfig.getServerTime().toString(),
                messageType
            )
            if (!result.isSuccess()) onFailure?.invoke()
        }
    }

    /**
     * One job sends all the messages together and is registered under every message's "chatId_id"
     * key, so cancelling any one of them cancels the combined send.
     */
    fun sendAllAsSingleMessage(
        conversationId: String?,
        chatId: String,
        visitorId: String,
        messages: List<Message>
    ) {
        val job = appScope.launch {
            sendAllMessageAsSingleMessage(
                conversationId,
                chatId,
                visitorId,
                messages
            )
        }
        messages.forEach { message ->
            SalesIQCache.uploadJobs.put(chatId + "_" + message.id, job)
        }
    }

    /**
     * Saves the draft under the view model's current chat id.
     */
    fun saveDraft(draft: String?) {
        viewModelScope.launch {
            saveDraftMessage(chatId, draft)
        }
    }

    /**
     * When a failed message is being resent, nothing new is launched; only the reply and edit
     * state below are cleared.
     */
    fun sendMessage(
        acknowledgementKey: String?,
        chatId: String,
        visitorId: String,
        message: String?,
        messageType: Message.Type = Message.Type.Text,
        clientMessageId: String,
        attachment: Message.Attachment? = null,
        extras: Message.Extras? = null,
        respondedMessage: Message.RespondedMessage? = null,
        file: File? = null,
        resendingFailedMessage: Boolean = false
    ) {
        if (!resendingFailedMessage) {
            val replyMessageUId = replyMessageUId.value
            val currentEditMessage = currentEditMessage.value
            // The reply and edit state are read before launching, so the clearing below cannot
            // change what this send uses.
            val job = appScope.launch(MobilistenCoroutine.messageSending) {
                sendMessage.invoke(
                    acknowledgementKey,
                    chatId,
                    visitorId,
                    clientMessageId,
                    replyMessageUId,
                    currentEditMessage,
                    message,
                    messageType,
                    attachment,
                    extras,
                    respondedMessage,
                    file
                )
            }
            // Only sends with a file or attachment are registered as upload jobs, under
            // "chatId_clientMessageId".
            if ((file ?: attachment) != null) SalesIQCache.uploadJobs.put(
                chatId + "_" + clientMessageId, job
            )
        }
        // Example: replying with the flag false clears the reply after the send, while with the
        // flag true the reply id stays. The edit message is always cleared.
        if (replyMessageUId.value != null && !dismissEditReplyLayoutInNextUpdate) {
            replyMessageUId.value = null
        }
        this.currentEditMessage.value = null
    }

    fun updateMessageExtras(messageId: String, extras: Message.Extras?) {
        viewModelScope.launch {
            updateMessageExtras.invoke(messageId, extras)
        }
    }

    private fun collectMessageDataTransferProgress(chatId: String) {
        // A chat switch cancels the old collector, so only one chat's progress is shown.
        messageDataTransferProgressJob?.cancel()
        // The progress collector runs in the application scope until it is cancelled here or
        // the view model is cleared.
        messageDataTransferProgressJob = appScope.launch {
            getMessageDataTransferProgressUseCase(chatId).data?.collect { progress ->
                messageDataTransferProgressMutableStateFlow.value = progress
            }
        }
    }

    /**
     * Only the progress job needs cancelling here because it lives in the application scope; work
     * in viewModelScope, including the message collector, is cancelled by the framework.
     */
    override fun onCleared() {
        messageDataTransferProgressJob?.cancel()
    }
}
