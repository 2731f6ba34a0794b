/*
 * Handles dialog button presses for the chat screen, picking the action from classId: consent
 * declined or accepted, flagging a conversation, confirming a transcript email, starting a chat
 * with a chosen department, deleting a message, and sending a log. The untyped payload is cast to
 * the type each branch expects, so the constructor used must pair the right payload with the right
 * classId or the cast fails at click time. The secondary constructors fix classId for the consent
 * and flag cases, and their negative constants keep those cases apart from 0, 1 and 2.
 */
package com.zoho.livechat.android.modules.messages.ui.fragments

import android.content.DialogInterface
import android.util.Patterns
import android.widget.EditText
import android.widget.Toast

import com.google.android.gms.measurement.internal.FeedbackSender
import com.velrolin.app.R
import com.zoho.livechat.android.models.SalesIQChat
import com.zoho.livechat.android.modules.common.ui.dialogs.MobilistenAlertDialog
import com.zoho.livechat.android.modules.core.domain.entities.Channel
import com.zoho.livechat.android.modules.messages.domain.entities.Message
import com.zoho.livechat.android.modules.messages.ui.bottomsheets.MessageActionsBottomSheet.MessageOperationData
import com.zoho.livechat.android.provider.CursorUtility
import com.zoho.livechat.android.utils.LiveChatUtil

import io.flutter.util.VisibilityUtils

internal class ChatFragmentDialogClickListener(private val payload: Any?, private val fragment: ChatFragment, private val classId: Int) :
        DialogInterface.OnClickListener {

    /**
     * Same as the primary constructor with the first two arguments swapped.
     */
    constructor(fragment: ChatFragment, payload: Any?, classId: Int) : this(payload, fragment, classId)

    /**
     * Argument order alone decides the outcome: fragment first selects CONSENT_ACCEPTED, chat
     * first (next constructor) selects CONSENT_DECLINED.
     */
    constructor(fragment: ChatFragment, chat: SalesIQChat?) : this(chat, fragment, CONSENT_ACCEPTED)

    constructor(chat: SalesIQChat?, fragment: ChatFragment) : this(chat, fragment, CONSENT_DECLINED)

    /**
     * Read only in the FLAGGED case; it stays false unless the flag constructor sets it, so the
     * other constructors never send feedback.
     */
    private var flag = false

    /**
     * The conversation id becomes the payload and is cast back to String on click.
     */
    constructor(flag: Boolean, fragment: ChatFragment, convId: String) : this(convId, fragment, FLAGGED) {
        this.flag = flag
    }

    override fun onClick(dialog: DialogInterface?, which: Int) {
        when (classId) {
            CONSENT_DECLINED -> {
                // A null payload skips the status 7 and empty-question edits, but the fragment's
                // chat is still synced and the dialog dismissed.
                val chat = payload as SalesIQChat?
                if (chat != null) {
                    chat.status = 7
                    chat.question = ""
                }
                CursorUtility.syncConversation(fragment.salesIQChat)
                dialog?.dismiss()
            }
            CONSENT_ACCEPTED -> {
                fragment.setChatConsentAcceptedAndSyncConversation()
                ChatFragment.makeJoinProactiveRequest(payload as SalesIQChat?)
            }
            FLAGGED -> {
                // Feedback is sent only when the flag constructor was given true; otherwise this
                // click does nothing.
                if (flag) {
                    FeedbackSender(fragment.salesIQChat?.visitorid, payload as String, true).start()
                }
            }
            0 -> {
                // The payload must be the EditText holding the typed address.
                val editText: EditText = payload as EditText
                LiveChatUtil.hideKeyboard(editText)
                // The whole trimmed text must be an address; the trimmed address goes into the
                // confirmation message and to the send listener.
                val email = editText.text.toString().trim()
                // Empty or malformed input shows a short toast instead; a valid address opens a
                // confirmation whose send button goes to ChatFragmentSendClickListener and whose
                // change button goes to ChatFragmentEmailChangeListener with type 3.
                if (email.isNotEmpty() && Patterns.EMAIL_ADDRESS.matcher(email).matches()) MobilistenAlertDialog.display(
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
                // The payload is the department picked in the dialog; suggestions are hidden and
                // consent recorded before the chat starts with it.
                val department = payload as Channel.Department
                VisibilityUtils.hide(fragment.currentSuggestionsLayout)
                fragment.setChatConsentAcceptedAndSyncConversation()
                fragment.startChat(department)
            }
            2 -> {
                val operationDetails: MessageOperationData = payload as MessageOperationData
                dialog?.dismiss()
                val message = operationDetails.message
                // A failed message that has a conversation id is deleted locally with the extra
                // true flag; other messages with a conversation id are deleted remotely by unique
                // id; those without one are deleted locally by chat and message id. A null message
                // does nothing.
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
                // Any other classId is the send-log dialog: positive sends the payload lines,
                // negative only dismisses, and other buttons do nothing.
                if (which == DialogInterface.BUTTON_POSITIVE) {
                    // The log is sent only when both visitor id and chat id exist; the dialog is
                    // dismissed either way.
                    if (fragment.salesIQChat?.visitorid != null && fragment.salesIQChat?.chid != null) fragment.chatViewModel.sendLog(
                        fragment.salesIQChat?.visitorid!!,
                        fragment.salesIQChat?.convID,
                        fragment.salesIQChat?.chid!!,
                        payload as ArrayList<String>
                    )
                    dialog?.dismiss()
                } else if (which == DialogInterface.BUTTON_NEGATIVE) {
                    dialog?.dismiss()
                }
            }
        }
    }

    private companion object {
        /**
         * Used only by the secondary constructors.
         */
        const val CONSENT_ACCEPTED = -1
        const val CONSENT_DECLINED = -2
        const val FLAGGED = -3
    }
}
