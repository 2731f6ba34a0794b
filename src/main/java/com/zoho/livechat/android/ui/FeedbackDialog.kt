/*
 * Builds the dialog's content in code: a horizontal radio group with one button per entry of
 * choices, above a comment box filled in from the chat's saved feedback. On submit, the checked
 * button's id is mapped back to its rating through the same map. A chosen rating and a non-empty
 * comment each get their own FeedbackSender, and the chat is synced in every case. A null context
 * or chat shows nothing.
 */
package com.zoho.livechat.android.ui

import android.content.Context
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.RadioButton
import android.widget.RadioGroup
import com.google.android.gms.measurement.internal.FeedbackSender
import com.velrolin.app.R
import com.zoho.livechat.android.models.SalesIQChat
import com.zoho.livechat.android.modules.common.ui.dialogs.MobilistenAlertDialog
import com.zoho.livechat.android.provider.CursorUtility

/**
 * The chat's feedback dialog: the visitor rates the chat (sad, neutral or happy: 1 to 3) and may
 * write a comment; submitting keeps both with the chat and sends them to the server.
 */
object FeedbackDialog {

    /** The rating choices' ids, by rating. */
    private val choices = mapOf(1 to R.id.siq_feedback_rating_sad, 2 to R.id.siq_feedback_rating_neutral, 3 to R.id.siq_feedback_rating_happy)

    @JvmStatic
    fun show(context: Context?, chat: SalesIQChat?, rating: Int) {
        context ?: return
        chat ?: return
        val ratings = RadioGroup(context).apply {
            orientation = RadioGroup.HORIZONTAL
            choices.forEach { (value, id) ->
                addView(RadioButton(context).apply {
                    // Each button takes its rating's id from choices, so on submit
                    // checkedRadioButtonId can be looked up in that same map.
                    this.id = id
                    text = context.getString(
                        when (value) {
                            1 -> R.string.livechat_feedback_rating_sad
                            2 -> R.string.livechat_feedback_rating_neutral
                            else -> R.string.livechat_feedback_rating_happy
                        }
                    )
                })
            }
            // A rating outside 1 to 3, such as 0, has no id in the map, so no button starts
            // checked.
            choices[rating]?.let { check(it) }
        }
        val comment = EditText(context).apply {
            id = R.id.siq_feedback_comment
            setHint(R.string.livechat_feedback_comment_hint)
            setText(chat.feedback)
        }
        val layout = LinearLayout(context).apply {
            orientation = LinearLayout.VERTICAL
            addView(ratings)
            addView(comment)
        }
        val builder = MobilistenAlertDialog.getAlertDialogBuilder(context)
            .setTitle(context.getString(R.string.livechat_feedback_title))
            .setView(layout)
            .setPositiveButton(context.getString(R.string.livechat_feedback_submit)) { dialog, _ ->
                val chosen = choices.entries.firstOrNull { it.value == ratings.checkedRadioButtonId }?.key
                // The text is trimmed, so a comment of only spaces counts as empty and the chat
                // keeps its earlier feedback.
                val text = comment.text?.toString()?.trim().orEmpty()
                if (chosen != null) {
                    chat.rating = chosen
                    // The rating is sent as its number in text, for example "3", with true; the
                    // comment below is sent with false.
                    FeedbackSender(chat.visitorid, chosen.toString(), true).start()
                }
                if (text.isNotEmpty()) {
                    chat.feedback = text
                    FeedbackSender(chat.visitorid, text, false).start()
                }
                // This runs even when no rating was chosen and no comment was written.
                CursorUtility.syncConversation(chat)
                dialog.dismiss()
            }
            .setNegativeButton(context.getString(R.string.livechat_feedback_cancel)) { dialog, _ -> dialog.dismiss() }
        builder.create().show()
    }
}
