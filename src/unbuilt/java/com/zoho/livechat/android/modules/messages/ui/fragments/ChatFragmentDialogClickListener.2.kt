package com.zoho.livechat.android.modules.messages.ui.fragments

import android.content.DialogInterface
import android.net.Uri
import android.util.Patterns
import android.widget.EditText
import android.widget.Toast

import com.velrolin.app.R
import com.zoho.livechat.android.modules.common.ui.dialogs.MobilistenAlertDialog
import com.zoho.livechat.android.modules.core.domain.entities.Channel
import com.zoho.livechat.android.modules.messages.domain.entities.Message
import com.zoho.livechat.android.modules.messages.ui.bottomsheets.MessageActionsBottomSheet.MessageOperationData
import com.zoho.livechat.android.utils.LiveChatUtil

import io.flutter.util.PathUtils

/**
 * One click listener that picks its behaviour by classId, so payload must hold the type the chosen
 * branch casts to, or onClick throws ClassCastException.
 */
internal class ChatFragmentDialogClickListener(private val payload: Any?, private val fragment: ChatFragment, private val classId: Int) :
        DialogInterface.OnClickListener {

    /**
     * Same as the primary constructor with the first two arguments swapped, so callers may pass
     * the fragment first.
     */
    constructor(fragment: ChatFragment, payload: Any?, classId: Int) : this(payload, fragment, classId)

    override fun onClick(dialog: DialogInterface?, which: Int) {
        when (classId) {
            0 -> {
                val editText: EditText = payload as EditText
                LiveChatUtil.hideKeyboard(editText)
                val email = editText.text.toString()
                // The address is trimmed only for the check; the untrimmed text goes into the
                // confirmation message and to the send listener.
                if (email.trim().isNotEmpty() && Patterns.EMAIL_ADDRESS.matcher(email.trim()).find()) MobilistenAlertDialog.display(
                    fragment.context,
                    null,
                    fragment.getString(R.string.livechat_gdpr_emailconfirm, email),
                    fragment.getString(R.string.livechat_gdpr_emailconfirm_send),
                    ChatFragmentSendClickListener(email,fragment),
                    null,
                    fragment.getString(R.string.livechat_gdpr_emailconfirm_change),
                    ChatFragmentEmailChangeListener(3, fragment)
                ) else Toast.makeText(fragment.context, R.string.livechat_messages_email_wrong, Toast.LENGTH_SHORT).show()
            }
            1 -> {
                val department = payload as Channel.Department
                PathUtils.hide(fragment.currentSuggestionsLayout)
                fragment.setChatConsentAcceptedAndSyncConversation()
                fragment.startChat(department)
            }
            2 -> {
                // The dialog is dismissed before the delete starts, whichever delete path follows.
                val operationDetails: MessageOperationData = payload as MessageOperationData
                dialog?.dismiss()
                val message = operationDetails.message
                // A message with a conversation id but a Failure status is deleted locally with
                // the extra true flag; any other status goes to the remote delete. A message with
                // no conversation id is only deleted locally.
                if (message?.conversationId != null) {
                    if (message.status == Message.Status.Failure) {
                        fragment.chatViewModel.deleteMessage(message.chatId, message.id, true)
                    } else {
                        fragment.chatViewModel.deleteMessageFromRemote(message.conversationId, message.uniqueID)
                    }
                } else if (message != null) {
                    fragment.chatViewModel.deleteMessage(message.chatId, message.id)
                }
            }
            else -> {
                if (which == DialogInterface.BUTTON_POSITIVE) {
                    // Both ids are checked first because sendLog takes them non-null; convID may
                    // still be null. When either is missing nothing is sent, but the dialog still
                    // closes.
                    if (fragment.salesIQChat?.visitorid != null && fragment.salesIQChat?.chid != null) fragment.chatViewModel.sendLog(
                        fragment.salesIQChat?.visitorid!!,
                        fragment.salesIQChat?.convID,
                        fragment.salesIQChat?.chid!!,
                        payload as ArrayList<Uri?>
                    )
                    // Only the positive and negative buttons close the dialog here; a neutral
                    // button leaves it open.
                    dialog?.dismiss()
                } else if (which == DialogInterface.BUTTON_NEGATIVE) {
                    dialog?.dismiss()
                }
            }
        }
    }
}
