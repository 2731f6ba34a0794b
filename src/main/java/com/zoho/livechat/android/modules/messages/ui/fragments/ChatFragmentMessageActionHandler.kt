/*
 * Routes an action picked in the message actions bottom sheet to the chat fragment. Delete asks
 * for confirmation in an alert kept on the fragment, and edit and reply open the edit/reply
 * layout. Copy passes the message text to LiveChatUtil.copyText, and retry hands the message to
 * the fragment's onRetry. As a function type, an instance can be passed wherever the sheet expects
 * a callback taking MessageOperationData. Any other action is only logged.
 */
package com.zoho.livechat.android.modules.messages.ui.fragments

import com.velrolin.app.R
import com.zoho.livechat.android.modules.common.ui.dialogs.MobilistenAlertDialog
import com.zoho.livechat.android.modules.messages.domain.entities.MessageAction
import com.zoho.livechat.android.modules.messages.ui.bottomsheets.MessageActionsBottomSheet
import com.zoho.livechat.android.utils.DateUtil
import com.zoho.livechat.android.utils.LiveChatUtil
import com.zoho.livechat.android.utils.extensions.isNotNullAndEmpty

internal class ChatFragmentMessageActionHandler(private val fragment: ChatFragment) :
    (MessageActionsBottomSheet.MessageOperationData) -> Unit {
    override fun invoke(data: MessageActionsBottomSheet.MessageOperationData) {
        val message = data.message
        when (data.messageAction) {
            MessageAction.Delete -> {
                // Skipped when the fragment has no activity, since requireActivity below would
                // throw.
                if (fragment.activity != null) {
                    // A non-empty uniqueID selects the regular delete text; a null or empty one
                    // selects the local-message text.
                    val text = if (message?.uniqueID.isNotNullAndEmpty()) {
                        R.string.mobilisten_delete_message_alert_dialog_message
                    } else R.string.mobilisten_delete_local_message_alert_dialog_message
                    // The dialog is stored on the fragment, and deletion happens only from the
                    // positive button, using the same operation data.
                    fragment.displayedAlertDialog = MobilistenAlertDialog.display(
                        ctx = fragment.requireActivity(),
                        title = fragment.getString(R.string.mobilisten_delete_message_alert_dialog_title),
                        message = fragment.getString(text),
                        positiveButtonText = fragment.getString(R.string.mobilisten_delete_message_alert_dialog_positive_button),
                        positiveButtonClickListener = { _, _ ->
                            fragment.deleteMessage(
                                data
                            )
                        },
                        positiveButtonTextColor = DateUtil.getColorAttribute(
                            fragment.activity,
                            R.attr.siq_chillie_red
                        ),
                        negativeButtonText = fragment.getString(R.string.mobilisten_delete_message_alert_dialog_negative_button),
                        negativeButtonClickListener = { dialog, _ -> dialog.dismiss() },
                        displayInline = false
                    )
                }
            }

            MessageAction.Edit, MessageAction.Reply -> {
                fragment.showEditReplyLayout(data)
            }

            MessageAction.Copy -> {
                (message?.content ?: message?.comment)?.let {
                    LiveChatUtil.copyText(it)
                }
            }

            // A null message makes retry a no-op.
            MessageAction.Retry -> message?.let { fragment.onRetry(it) }
            else -> {
                LiveChatUtil.log("Unhandled message action: ${data.messageAction}")
            }
        }
    }
}
