/*
 * Runs one of two unrelated actions, chosen by `classId`, and casts the three untyped fields to
 * that action's types. For 0 it returns the pixel height of a string laid out in a centered text
 * style. For any other id it opens a file message's media URL when the message status allows it,
 * and returns Unit. A field whose type does not match the chosen action throws ClassCastException.
 */
package zendesk.ui.android.conversation.aidisclaimer

import androidx.compose.ui.text.AnnotatedString
import androidx.compose.ui.text.TextMeasurer
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.Constraints
import zendesk.conversationkit.android.model.MessageContent
import zendesk.conversationkit.android.model.MessageStatus
import zendesk.messaging.android.internal.model.MessageLogEntry
import zendesk.ui.android.compose.utils.applyFontPadding

class AiDisclaimerHeightOrFileClick(
    private val first: Any?,
    private val second: Any?,
    private val third: Any?,
    private val classId: Int
) : Function0<Any?> {
    override fun invoke(): Any? {
        when (classId) {
            0 -> {
                val textMeasurer = first as TextMeasurer
                val text = second as String
                // Centering and font padding are applied first, so the measured height reflects
                // the text as styled this way rather than the raw style.
                val style = (third as TextStyle).copy(textAlign = TextAlign.Center).applyFontPadding()
                // Height of the laid-out text with unbounded constraints.
                return textMeasurer.measure(
                    AnnotatedString(text),
                    style,
                    maxLines = Int.MAX_VALUE,
                    softWrap = true,
                    constraints = Constraints()
                ).size.height
            }
            else -> {
                val messageContainer = first as MessageLogEntry.FileMessageContainer
                val onClick = second as (String) -> Unit
                val content = third as MessageContent.File
                // Only the Sent and DownloadFailed statuses trigger the click. Any other status
                // does nothing, and the method still returns Unit.
                if (messageContainer.status is MessageStatus.Sent || messageContainer.status is MessageStatus.DownloadFailed) {
                    onClick(content.mediaUrl)
                }
                return Unit
            }
        }
    }
}
