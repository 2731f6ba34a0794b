/*
 * Describes how downloading a message attachment ended, identifying it by file name, message id
 * and conversation id.
 */
package zendesk.conversationkit.android.model.attachments

import java.io.File

sealed class DownloadAttachmentStatus {
    data class DownloadAttachmentSuccess(
        val file: File,
        val fileName: String,
        val messageId: String,
        val conversationId: String
    ) : DownloadAttachmentStatus()

    /**
     * Carries no File, only the identifiers.
     */
    data class DownloadAttachmentFailed(
        val fileName: String,
        val messageId: String,
        val conversationId: String
    ) : DownloadAttachmentStatus()
}
