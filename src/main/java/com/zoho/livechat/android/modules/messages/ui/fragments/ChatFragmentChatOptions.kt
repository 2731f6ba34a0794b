package com.zoho.livechat.android.modules.messages.ui.fragments

import android.text.InputType
import android.view.Menu
import android.widget.EditText
import android.widget.LinearLayout
import androidx.lifecycle.lifecycleScope
import com.velrolin.app.R
import com.zoho.livechat.android.api.ConversationActionsApiService
import com.zoho.livechat.android.config.LDChatConfig
import com.zoho.livechat.android.modules.calls.domain.ZSIQAVCallHelper
import com.zoho.livechat.android.modules.common.ui.dialogs.MobilistenAlertDialog
import com.zoho.livechat.android.modules.commonpreferences.data.local.CommonPreferencesLocalDataSource
import com.zoho.livechat.android.modules.messages.domain.entities.Message
import com.zoho.livechat.android.provider.CursorUtility
import com.zoho.livechat.android.provider.MobilistenInitProvider
import com.zoho.livechat.android.utils.LiveChatUtil
import com.zoho.livechat.android.utils.MobilistenUtil
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * The window's options menu, as the chat's state allows: ending the chat while it is open on the
 * server, mailing its transcript once the server has it, calling the operator of a connected chat.
 */
internal fun ChatFragment.addChatOptions(menu: Menu) {
    val chat = salesIQChat ?: return
    // A chat without visitorid gets no options at all, not even the transcript.
    if (chat.visitorid == null) return
    // Every status except 3 and 4 offers ending.
    if (chat.status != 3 && chat.status != 4) {
        menu.add(Menu.NONE, R.id.siq_menu_end_chat, Menu.NONE, R.string.livechat_messages_end_chat)
    }
    // A call goes to the operator of a connected chat.
    if (chat.status == 2) {
        menu.add(Menu.NONE, R.id.siq_menu_call, Menu.NONE, R.string.livechat_messages_call)
    }
    // Added whatever the status, once the chat has a visitorid.
    menu.add(Menu.NONE, R.id.siq_menu_email_transcript, Menu.NONE, R.string.livechat_messages_email_transcript)
}

/** An option of the menu chosen: ending asks first, the transcript asks for the address. */
internal fun ChatFragment.onChatOptionSelected(itemId: Int): Boolean = when (itemId) {
    R.id.siq_menu_end_chat -> {
        // The confirm's positive button goes to ChatFragmentOptionDialogListener with id 0; cancel
        // only closes the dialog.
        displayedAlertDialog = MobilistenAlertDialog.display(
            ctx = activity,
            title = getString(R.string.livechat_messages_end_chat),
            message = getString(R.string.livechat_messages_end_chat_confirm),
            positiveButtonText = getString(R.string.livechat_messages_end_chat),
            positiveButtonClickListener = ChatFragmentOptionDialogListener(0, this),
            negativeButtonText = getString(R.string.livechat_feedback_cancel),
            negativeButtonClickListener = { dialog, _ -> dialog.dismiss() }
        )
        // Returning true marks the item handled; an unknown id returns false so it is passed on.
        true
    }
    R.id.siq_menu_email_transcript -> {
        onEmailTranscriptClick()
        true
    }
    R.id.siq_menu_call -> {
        // The call itself starts from onCallConsent, after the consent step.
        ZSIQAVCallHelper.showCallRecordingConsentIfNeeded(requireActivity(), ::onCallConsent)
        true
    }
    else -> false
}

/**
 * The visitor's answer to the call recording consent (ChatFragmentObserverCallback's case 5): the call starts
 * only when it is accepted and the chat is still connected.
 */
internal fun ChatFragment.onCallConsent(isConsentAccepted: Boolean) {
    val chat = salesIQChat
    if (!isConsentAccepted) {
        LiveChatUtil.log("Call recording consent not accepted")
    } else if (chat != null && chat.status == 2) {
        chatViewModel.startCall(requireActivity(), chat)
    } else {
        LiveChatUtil.log("SalesIQChat is null")
    }
}

/**
 * Asks for the address to mail the chat's transcript to (the visitor's known one filled in); it is
 * checked and confirmed before it is sent.
 */
internal fun ChatFragment.onEmailTranscriptClick() {
    // Without an activity no dialog is shown.
    val context = activity ?: return
    val editText = EditText(context).apply {
        id = R.id.siq_email_transcript_address
        inputType = InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS
        setHint(R.string.livechat_messages_email_hint)
        // Prefilled with the stored visitor email, which the visitor may change.
        setText(CommonPreferencesLocalDataSource(MobilistenInitProvider.application()).visitorEmail)
    }
    val layout = LinearLayout(context).apply { addView(editText) }
    val dialog = MobilistenAlertDialog.getAlertDialogBuilder(context)
        .setTitle(getString(R.string.livechat_messages_email_transcript))
        .setView(layout)
        .setPositiveButton(getString(R.string.livechat_messages_email_send), ChatFragmentDialogClickListener(editText, this, 0))
        .setNegativeButton(getString(R.string.livechat_feedback_cancel)) { dialogInterface, _ -> dialogInterface.dismiss() }
        .create()
    // Set before show() so it runs for this showing.
    dialog.setOnShowListener(ChatFragmentShowListener(dialog, this, layout, editText))
    dialog.show()
    displayedAlertDialog = dialog
}

/**
 * Reopens the ended chat: the server takes it again and it waits for an operator; the start-chat
 * callback then hears of the chat. A chat that the server won't reopen says so.
 */
internal fun ChatFragment.handleReopenButtonClick() {
    val chat = salesIQChat ?: return
    val conversationId = chat.visitorid ?: return
    lifecycleScope.launch {
        // The server acts first, on the conversation named by visitorid with the chat id as
        // chat_id; the local chat changes only if this succeeds.
        val result = ConversationActionsApiService.act(conversationId, "reopen") { addProperty("chat_id", chat.chid) }
        if (!result.isSuccess()) {
            MobilistenUtil.showToast(0, result.error?.message ?: getString(R.string.mobilisten_general_failure_error))
            return@launch
        }
        // Written off the main thread, before the list and window refresh read the new state.
        withContext(Dispatchers.IO) {
            chat.status = 1
            // The waiting timer restarts at the server's time, not the device clock.
            chat.waitingTimerStartTime = LDChatConfig.getServerTime()
            CursorUtility.syncConversation(chat)
        }
        refreshChatList()
        handleChat()
        // The menu is rebuilt so its options match status 1.
        activity?.invalidateOptionsMenu()
        handleReopenSuccess()
    }
}

/** A feedback card's rating tapped: the feedback dialog opens unless feedback has expired. */
internal fun ChatFragment.onRatingIconClick(message: Message) {
    LiveChatUtil.log("Rating of ${message.id} tapped")
    // In the fragment's lifecycle scope, so it is cancelled when that lifecycle is destroyed.
    lifecycleScope.launch(block = OnRatingIconClickCoroutine(message, this))
}
