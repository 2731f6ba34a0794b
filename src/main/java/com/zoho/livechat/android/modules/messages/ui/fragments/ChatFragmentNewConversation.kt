package com.zoho.livechat.android.modules.messages.ui.fragments

import androidx.lifecycle.lifecycleScope
import com.velrolin.app.R
import com.zoho.livechat.android.config.DeviceConfig
import com.zoho.livechat.android.models.SalesIQChat
import com.zoho.livechat.android.modules.common.ui.dialogs.MobilistenAlertDialog
import com.zoho.livechat.android.modules.common.ui.utils.CommonUtil
import com.zoho.livechat.android.modules.core.domain.entities.Channel
import com.zoho.livechat.android.provider.CursorUtility
import com.zoho.livechat.android.modules.messages.domain.entities.Message
import com.zoho.livechat.android.utils.DepartmentsUtil
import com.zoho.livechat.android.utils.LiveChatUtil
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * Starts the chat with its question ([question], else its stored one) once the visitor agrees to
 * the brand's chat terms: while the brand asks for consent and it is not given, the consent dialog
 * shows first; accepting starts the chat, declining (or cancelling) puts the question back in the
 * input and drops the chat and its question.
 */
internal fun ChatFragment.checkGdprAndStartNewConversation(chat: SalesIQChat?, question: Message?, insertMessageIntoDB: Boolean) {
    // A null chat ends here: no dialog is shown and no chat starts.
    chat ?: return
    // Consent is asked only when there is a question to send; without one the chat starts at once,
    // even when the brand asks for consent.
    if (question != null && LiveChatUtil.requireChatGDPRConsent()) {
        // The shown dialog is kept on the fragment as its displayed alert dialog.
        displayedAlertDialog = MobilistenAlertDialog.display(
            ctx = activity,
            title = getString(R.string.livechat_gdpr_chatconsent_title),
            message = getString(R.string.livechat_gdpr_chatconsent_message),
            positiveButtonText = getString(R.string.livechat_gdpr_chatconsent_accept),
            positiveButtonClickListener = ChatFragmentStartConversationListener(this, chat, question, insertMessageIntoDB),
            negativeButtonText = getString(R.string.livechat_gdpr_chatconsent_decline),
            negativeButtonClickListener = { dialog, _ ->
                // Nothing is sent: the question leaves the chat as well.
                chat.chid?.let { chatViewModel.deleteMessage(it, question.id) }
                dialog.cancel()
            },
            onCancelListener = ChatFragmentCancelListener(this),
            isCancelable = true
        )
    } else {
        // Launched in the fragment's lifecycle scope, so the start is cancelled if that lifecycle
        // is destroyed first.
        lifecycleScope.launch { startNewConversation(chat, question, insertMessageIntoDB) }
    }
}

/**
 * Has the server take the chat that the window started: with its department online (or, without
 * one, any department online) the conversation starts; otherwise the question is left as missed.
 */
internal fun startConversation(chat: SalesIQChat, fragment: ChatFragment) {
    // The chat's own department is used even when it is offline; only a chat whose department is
    // not found falls back to the channel's first online department.
    val department = DepartmentsUtil.getDepartmentEntity(chat.deptid)
        ?: CommonUtil.getChannel()?.chatDepartments?.firstOrNull { it.isOnline == true }
    val departmentId = department?.id
    // An offline department, or none at all, leaves the question as missed instead of starting the
    // chat.
    if (department?.isOnline == true && departmentId != null) {
        fragment.chatViewModel.startNewConversation(chat.convID, departmentId, chat.status, chat.attenderEmail, chat.attenderid, chat.isBotAttender)
    } else {
        fragment.lifecycleScope.launch { fragment.makeOfflineRequest(chat.chid) }
    }
}

/**
 * Leaves the chat's question as a missed conversation ("the offline request"), with the chat's
 * department, else the brand's first.
 */
internal suspend fun ChatFragment.makeOfflineRequest(chatId: String?) {
    // The chat is read on the IO dispatcher; a chat that is not found ends this with nothing sent.
    val chat = withContext(Dispatchers.IO) { LiveChatUtil.getChat(chatId) } ?: return
    // The view model's stored question wins over the chat's own; with neither, nothing is left.
    val question = chatViewModel.getQuestion(chat.chid)?.content ?: chat.question ?: return
    // Unlike startConversation, the fallback here is the first department, online or not.
    val departmentId = chat.deptid ?: CommonUtil.getChannel()?.chatDepartments?.firstOrNull()?.id ?: return
    chatViewModel.leaveAsMissedConversation(chat.chid, chat.convID, departmentId, question, DeviceConfig.getCurrentAppPageTitle())
}

/**
 * Asks the pre-chat form's current question in the window: the form's context runs, the question
 * shows as the operator's, the input type it asks for is recorded, and the start-chat callback
 * hears that the chat waits for the visitor's answers.
 */
internal fun ChatFragment.handlePreChatForm(isTriggeredChat: Boolean) {
    val chat = salesIQChat ?: return
    // With no form question waiting, nothing is asked and the start-chat callback is not told.
    val formMessage = chatViewModel.getCurrentFormMessage() ?: return
    LiveChatUtil.log("Pre-chat form of ${chat.convID}, triggered: $isTriggeredChat")
    // Marked as started before the question is added to the chat.
    LiveChatUtil.setFormContextStarted()
    chatViewModel.addFormMessageAsync(chat, formMessage, false, ChatFragmentPreChatFormSave(this, formMessage))
    lifecycleScope.launch { startChatWhenWaitingForInput() }
}

/**
 * Goes on with the pre-chat form once the server took an answer: its next question is asked; with
 * none left the form is answered, and the chat starts in its department (or any online one), or is
 * left as missed while none is online.
 */
internal fun ChatFragment.continuePreChatForm() {
    // While a question remains, it is asked and the chat does not start yet.
    if (chatViewModel.getCurrentFormMessage() != null) {
        handlePreChatForm(isTriggeredChat)
        return
    }
    val chat = salesIQChat ?: return
    // Marked as completed only once no question is left, and before the chat starts.
    LiveChatUtil.setFormContextCompleted()
    startConversation(chat, this)
}

/** Starts the form's context with the chat's question; its first question is then asked. */
internal fun ChatFragment.sendPreChatFormQuestion(question: Message) {
    // A failed send asks no form question.
    chatViewModel.sendPreChatFormQuestionAsync(salesIQChat, question) { isSuccess ->
        if (isSuccess) handlePreChatForm(isTriggeredChat)
    }
}

/**
 * An operator's (proactive) chat is joined with the visitor's answer once the visitor agrees to the
 * brand's chat terms when they are asked for ([consentConfig] 2); declining keeps it waiting.
 */
internal fun ChatFragment.checkChatConsentAndCallJoinProactive(chat: SalesIQChat?, consentConfig: Int) {
    // Any other consentConfig, or a brand that does not ask for consent, joins at once without a
    // dialog.
    if (consentConfig == 2 && LiveChatUtil.requireChatGDPRConsent()) {
        displayedAlertDialog = MobilistenAlertDialog.display(
            ctx = activity,
            title = getString(R.string.livechat_gdpr_chatconsent_title),
            message = getString(R.string.livechat_gdpr_chatconsent_message),
            positiveButtonText = getString(R.string.livechat_gdpr_chatconsent_accept),
            positiveButtonClickListener = ChatFragmentDialogClickListener(this, chat),
            negativeButtonText = getString(R.string.livechat_gdpr_chatconsent_decline),
            negativeButtonClickListener = ChatFragmentDialogClickListener(chat, this)
        )
    } else {
        ChatFragment.makeJoinProactiveRequest(chat)
    }
}


/**
 * Starts the window's chat in the department that the visitor picked, once the visitor has agreed
 * to the brand's chat terms.
 */
internal fun ChatFragment.startChat(department: Channel.Department) {
    val chat = salesIQChat ?: return
    // The picked department is set on the chat before it is written, so the sync stores it.
    chat.deptid = department.id
    chat.departmentName = department.name
    lifecycleScope.launch {
        // The write finishes on the IO dispatcher before the conversation starts.
        withContext(Dispatchers.IO) { CursorUtility.syncConversation(chat) }
        // No question is passed and nothing is inserted, so the chat starts from what is already
        // stored.
        startNewConversation(chat, null, false)
    }
}
