package com.zoho.livechat.android.modules.conversations.ui.viewmodels

import android.app.Application
import android.content.Context
import android.content.Intent
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.viewModelScope
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import com.zoho.livechat.android.config.DeviceConfig
import com.zoho.livechat.android.models.SalesIQChat
import com.zoho.livechat.android.modules.brand.data.repositories.BrandRepository
import com.zoho.livechat.android.modules.brand.domain.entities.BrandComponent
import com.zoho.livechat.android.modules.brand.domain.usecases.SyncBrandStatusUseCase
import com.zoho.livechat.android.modules.common.domain.entities.AppStatus
import com.zoho.livechat.android.modules.common.result.SalesIQResult
import com.zoho.livechat.android.modules.common.domain.entities.Form
import com.zoho.livechat.android.modules.common.ui.utils.CommonUtil
import com.zoho.livechat.android.modules.commonpreferences.data.inmemory.CommonPreferencesInMemoryDataSource
import com.zoho.livechat.android.modules.commonpreferences.domain.entities.PreferenceKey
import com.zoho.livechat.android.modules.core.ui.helpers.SalesIQPreferences
import com.zoho.livechat.android.modules.conversations.data.repositories.ConversationsRepository
import com.zoho.livechat.android.modules.conversations.domain.entities.ConversationType
import com.zoho.livechat.android.modules.conversations.domain.usecases.LeaveAsMissedConversationUseCase
import com.zoho.livechat.android.modules.conversations.domain.usecases.StartNewConversationUseCase
import com.zoho.livechat.android.modules.messages.data.repository.MessagesRepository
import com.zoho.livechat.android.modules.messages.domain.entities.Message
import com.zoho.livechat.android.modules.messages.domain.usecases.GetMessagesUseCase
import com.zoho.livechat.android.modules.messages.domain.usecases.SyncMessageUseCase
import com.zoho.livechat.android.provider.CursorUtility
import com.zoho.livechat.android.provider.ZohoLDContract.ChatConversation
import com.zoho.livechat.android.utils.LiveChatUtil
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.launch

/** A visitor's answer to one question of the pre-chat form: the question's field and the text. */
data class NewConversationFormField(val fieldName: String?, val value: String?)

/**
 * The view model of the home screen and of its pre-chat form: the rules of the home's buttons,
 * and the start of a new chat (or call) with the form's answers.
 */
class PreChatFormViewModel(application: Application) : AndroidViewModel(application) {
    /**
     * Repositories are fetched on first use, not when the view model is created.
     */
    private val conversationsRepository by lazy { ConversationsRepository.getInstance(getApplication()) }
    private val messagesRepository by lazy { MessagesRepository.getInstance(getApplication()) }
    private val brandRepository by lazy { BrandRepository.getInstance(getApplication()) }

    internal val syncMessageUseCase by lazy { SyncMessageUseCase(messagesRepository) }
    internal val startNewConversationUseCase by lazy { StartNewConversationUseCase(conversationsRepository) }
    internal val getMessagesUseCase by lazy { GetMessagesUseCase(messagesRepository) }
    private val leaveAsMissedConversationUseCase by lazy { LeaveAsMissedConversationUseCase(conversationsRepository) }

    /** The server's answer to the last start that the form's fields failed, for the form to show. */
    val mandatoryFieldError = MutableStateFlow<String?>(null)

    fun isMultipleChatRestricted(): Boolean = LiveChatUtil.isMultipleChatRestricted()

    /** Whether the visitor has no chat stored (calls don't count). */
    fun isChatsEmpty(): Boolean =
        CursorUtility.getChat(ChatConversation.TYPE + "=?", arrayOf(SalesIQChat.Type.Chat.name)) == null

    /**
     * A new use case is built for each call.
     */
    suspend fun syncBrandStatusUseCase(component: BrandComponent) = SyncBrandStatusUseCase(brandRepository)(arrayOf(component))

    /**
     * Syncs the component's forms again, for the given app status or for both of the component's
     * (online and offline); true when every sync succeeded.
     */
    suspend fun syncFormsForAppStatusChange(component: BrandComponent?, appStatus: AppStatus?, isTriggered: Boolean): Boolean {
        // A given status syncs alone; otherwise a call syncs both call statuses, and anything
        // else, null too, the chat ones.
        val statuses = appStatus?.let { listOf(it) } ?: when (component) {
            BrandComponent.Call -> listOf(AppStatus.CallOnline, AppStatus.CallOffline)
            else -> listOf(AppStatus.Online, AppStatus.Offline)
        }
        // map runs every sync before all checks them, so one failure doesn't stop the rest.
        return statuses.map { brandRepository.syncForm(false, null, it).isSuccess }.all { it }
    }

    /** Whether the two app statuses' forms ask for the same fields. */
    fun isBothFormFieldsSame(providedFields: List<NewConversationFormField>?, first: AppStatus, second: AppStatus): Boolean {
        // Compared as sets of field names, so order and duplicates don't count; a missing form
        // gives null, so two missing forms count as the same.
        fun fields(status: AppStatus) = CommonUtil.getForm(status)?.messages?.map { it.meta?.fieldName }?.toSet()
        return fields(first) == fields(second)
    }

    /**
     * The error's message becomes mandatoryFieldError, whatever the status.
     */
    fun handleMandatoryFieldErrors(appStatus: AppStatus, error: SalesIQResult.Error) {
        mandatoryFieldError.value = error.message
    }

    /**
     * Starts the stored chat with the form's answers: [onComplete] gets the started chat, or null
     * when it failed (then [onError] may get the message's string resource).
     */
    fun initiateNewChat(context: Context, chat: SalesIQChat, message: Message?, providedFields: List<NewConversationFormField>, onComplete: (SalesIQChat?) -> Unit, onError: (Any?) -> Unit) {
        // Handler id 0 reports the chat to onComplete and then, for a non-null chat only,
        // broadcasts a refresh that starts the waiting timer.
        @Suppress("UNCHECKED_CAST")
        val complete = InitiateNewChatResultHandler(0, onComplete, this) as (Boolean, SalesIQChat?) -> Unit
        viewModelScope.launch { InitiateNewChat(chat, message, this@PreChatFormViewModel, complete, providedFields, context, onError)() }
    }

    /**
     * Leaves the chat's question as a missed conversation: [onComplete] gets the missed chat, or
     * null and then [onError] the error's string resource.
     */
    suspend fun leaveAsMissedConversation(
        context: Context, chat: SalesIQChat, message: Message?, providedFields: List<NewConversationFormField>?,
        conversationType: ConversationType, onComplete: (SalesIQChat?) -> Unit, onError: (Int?) -> Unit
    ) {
        // Without a message the chat's stored question, or an empty one, is sent.
        val result = leaveAsMissedConversationUseCase(chat.chid, chat.convID, chat.deptid, message?.content ?: chat.question.orEmpty(), DeviceConfig.getCurrentAppPageTitle())
        val error = result.error
        // An error that isn't a SalesIQResult.Error is wrapped with its message only.
        if (error == null) LeaveAsMissedCallbackLambda(onComplete, LiveChatUtil.getChatWithAnyId(chat.convID))()
        else LeaveAsMissedConversationErrorHandler(onComplete, onError, error as? SalesIQResult.Error ?: SalesIQResult.Error(error.message, null))()
    }

    /** The home's call button, with the form processed and an operator online: the call's conversation is started. */
    fun initiateNewChatCall(chat: SalesIQChat, message: Message?) {
        viewModelScope.launch {
            // The message and conversation are stored before the start, so the screens find them
            // when the refresh arrives.
            message?.let { syncMessageUseCase(it, false) }
            CursorUtility.syncConversation(chat)
            startNewConversationUseCase(chat.convID, message?.content ?: chat.question, chat.deptid, ConversationType.Audio, false, false, null, null, DeviceConfig.getCurrentAppPageTitle(), null)
            // false: a call's refresh starts no waiting timer.
            sendRefreshBroadCast(chat.chid, chat.convID, false)
        }
    }

    /** The home's call button with no operator to take it: the call is left as missed. */
    fun leaveAsMissedCall(chat: SalesIQChat, message: Message?) {
        viewModelScope.launch {
            CursorUtility.syncConversation(chat)
            // onError is empty, so a failed missed call reports nothing.
            leaveAsMissedConversation(getApplication(), chat, message, null, ConversationType.Audio, { sendRefreshBroadCast(chat.chid, chat.convID, false) }, {})
        }
    }

    /** Tells the module's screens (the home's list, an open window) that the chat changed. */
    fun sendRefreshBroadCast(chatId: String?, conversationId: String?, startWaitingTimer: Boolean) {
        // The action matches the filter that ConversationsBaseFragment listens on.
        val intent = Intent("receivelivechat").putExtra("message", "refreshchat").putExtra("chid", chatId)
            .putExtra("conversation_id", conversationId).putExtra("StartWaitingTimer", startWaitingTimer)
        LocalBroadcastManager.getInstance(getApplication()).sendBroadcast(intent)
    }
}

/** Reports a new chat's start once, as InitiateNewChatCallback does. */
internal suspend fun initiateNewChatInvokeCallback(onComplete: (Boolean, SalesIQChat?) -> Unit, isSuccess: Boolean, chat: SalesIQChat?) =
    InitiateNewChatCallback(onComplete, isSuccess, chat)()

/**
 * Keeps the form's answers as the visitor's, which a start sends: the name, email and phone as its
 * details, any other field (but the department, which picks the chat's) in its visitor info.
 */
internal fun saveVisitorDetails(fields: List<NewConversationFormField>) {
    // Only these three fields become the visitor's details; any other is added to the visitor info
    // under its field name.
    val keys = mapOf("name" to PreferenceKey.VisitorName, "email" to PreferenceKey.VisitorEmail, "phone" to PreferenceKey.VisitorPhone)
    // Null answers, unnamed fields and the department are skipped.
    fields.filter { it.value != null && it.fieldName != null && it.fieldName != Form.Message.DEPARTMENT_FIELD_NAME }.forEach { field ->
        keys[field.fieldName]?.let { SalesIQPreferences.putString(it, field.value).apply(true) }
            ?: CommonPreferencesInMemoryDataSource.instance.visitorInfo.addProperty(field.fieldName, field.value)
    }
}
