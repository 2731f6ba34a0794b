/*
 * Runs one of several actions on a dialog button click for ChatFragment, picked by classId and
 * using the given text. Classes 0 and the fallback hide the suggestions, accept chat consent and
 * send the text. Classes 1 to 4 empty the field and send the text, masked for 1 and 3. Classes 5
 * and 7 drop the start-chat argument and restore the text. Class 6 starts a ChatTransfer with the
 * text as its response, and class 8 starts a FeedbackSender.
 */
package com.zoho.livechat.android.modules.messages.ui.fragments

import android.content.DialogInterface

import com.google.android.gms.measurement.internal.FeedbackSender
import com.google.android.gms.tasks.DepartmentsAndMailCallback
import com.zoho.livechat.android.api.ChatTransfer
import com.zoho.livechat.android.modules.brand.domain.entities.BrandComponent
import com.zoho.livechat.android.modules.brand.ui.helpers.BrandHelper
import com.zoho.livechat.android.utils.LiveChatUtil

import io.flutter.util.VisibilityUtils

internal class ChatFragmentSendClickListener(private val fragment: ChatFragment, private val text: String, private val classId: Int) :
        DialogInterface.OnClickListener {

    /**
     * The text-first constructor fixes classId at 6, which is the chat-transfer branch.
     */
    constructor(text: String, fragment: ChatFragment) : this(fragment, text,6)

    override fun onClick(dialog: DialogInterface?, which: Int) {
        when (classId) {
            0 -> {
                VisibilityUtils.hide(fragment.currentSuggestionsLayout)
                fragment.setChatConsentAcceptedAndSyncConversation()
                // The form-aware send path is used only when the pre-chat form API is enabled and
                // not all form messages for the chat's department have been received; otherwise
                // the no-form path runs.
                if (BrandHelper.isPreChatFormApiEnabled(BrandComponent.Chat) && !fragment.chatViewModel.isAllFormMessagesReceived(fragment.salesIQChat?.deptid))
                    fragment.handleSendButtonClick(text)
                else fragment.handleSendButtonClickNoForm(text)
            }
            1 -> {
                fragment.chatViewHolder.msgEditText.setText("")
                fragment.sendMessage(LiveChatUtil.getMaskedMessage(text), null)
            }
            2 -> {
                fragment.chatViewHolder.msgEditText.setText("")
                fragment.sendMessage(text, null)
            }
            3 -> {
                fragment.chatViewHolder.msgEditText.setText("")
                fragment.sendMessage(LiveChatUtil.getMaskedMessage(text), null)
            }
            4 -> {
                fragment.chatViewHolder.msgEditText.setText("")
                fragment.sendMessage(text, null)
            }
            5 -> {
                // Removing the is_from_start_chat argument means later reads of the fragment's
                // arguments no longer see it.
                fragment.arguments?.remove("is_from_start_chat")
                // When a suggestions layout is shown, the send button is disabled instead of
                // restoring the text.
                if (fragment.currentSuggestionsLayout == null) fragment.setMessageInputFieldText(fragment.chatViewHolder.msgEditText, text)
                else fragment.setSendInputButtonState(false)
                dialog?.dismiss()
            }
            6-> {
                // The text is wrapped as the only element of the response list.
                val response = ArrayList<String>()
                response.add(text)
                val conversationId = fragment.salesIQChat?.chid
                val visitorId = fragment.salesIQChat?.visitorid
                val apiCallback = DepartmentsAndMailCallback(18, fragment)
                val chatTransfer = ChatTransfer()
                chatTransfer.chatID = ""
                chatTransfer.conversationID = conversationId
                chatTransfer.departmentID = visitorId
                chatTransfer.response = response
                // Every field is set before start() so the transfer sees all of them.
                chatTransfer.apiResponseCallback = apiCallback
                chatTransfer.start()
            }
            7-> {
                fragment.arguments?.remove("is_from_start_chat")
                // This matches class 5, except that the dialog is dismissed before the field is
                // updated.
                dialog?.dismiss()
                if (fragment.currentSuggestionsLayout == null) fragment.setMessageInputFieldText(fragment.chatViewHolder.msgEditText, text)
                else fragment.setSendInputButtonState(false)

            }
            8 -> {
                // The visitor id is read through salesIQChat?, so it is null when the fragment has
                // no chat.
                FeedbackSender(fragment.salesIQChat?.visitorid, text, false).start()
            }
            else -> {
                // Unlike class 0, this always takes the form-aware send path without checking form
                // state.
                VisibilityUtils.hide(fragment.currentSuggestionsLayout)
                fragment.setChatConsentAcceptedAndSyncConversation()
                fragment.handleSendButtonClick(text)
            }
        }
    }
}
