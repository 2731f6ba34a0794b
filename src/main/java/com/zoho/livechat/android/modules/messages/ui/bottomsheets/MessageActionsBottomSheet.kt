package com.zoho.livechat.android.modules.messages.ui.bottomsheets

import android.content.Context
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import com.velrolin.app.R
import com.zoho.livechat.android.modules.messages.domain.entities.Message
import com.zoho.livechat.android.modules.messages.domain.entities.MessageAction

/**
 * The sheet of what the visitor can do with a message (a long press on it opens it): a row for
 * each action allowed, and the chosen one goes to [onMessageOperation] with the message.
 */
class MessageActionsBottomSheet(private val onMessageOperation: (MessageOperationData) -> Unit) {

    /** An action that the visitor chose, and the message it is for. */
    data class MessageOperationData(val messageAction: MessageAction, val message: Message? = null)

    /** The sheet that is shown; null before the first. */
    var dialog: AlertDialog? = null
        private set

    /** Shows the actions for the message; with none, nothing shows. */
    fun show(context: Context, message: Message, actions: List<MessageAction>) {
        if (actions.isEmpty()) return
        // Only one sheet shows at a time: an earlier one is dismissed before it is replaced.
        dialog?.dismiss()
        val rows = LinearLayout(context).apply { orientation = LinearLayout.VERTICAL }
        val sheet = AlertDialog.Builder(context).setView(rows).create()
        actions.forEach { action ->
            rows.addView(TextView(context).apply {
                // getValue throws for an action without a label, so every MessageAction that may
                // be offered needs an entry in labels.
                setText(labels.getValue(action))
                // Raw pixels, not dp, so the rows' padding scales with no screen density.
                setPadding(48, 32, 48, 32)
                setOnClickListener {
                    sheet.dismiss()
                    onMessageOperation(MessageOperationData(action, message))
                }
            })
        }
        // Kept so the next show can dismiss it.
        dialog = sheet
        sheet.show()
    }

    private companion object {
        val labels = mapOf(
            MessageAction.Reply to R.string.mobilisten_message_action_reply,
            MessageAction.Edit to R.string.mobilisten_message_action_edit,
            MessageAction.Copy to R.string.mobilisten_message_action_copy,
            MessageAction.Delete to R.string.mobilisten_message_action_delete,
            MessageAction.Retry to R.string.mobilisten_message_action_retry
        )
    }
}
