package zendesk.conversationkit.android.internal.attachments

/**
 * Represents the unique identification metadata of an attachment download request.
 *
 * @property fileName Name of the file that is going to be downloaded to the device.
 * @property messageId Unique identifier of the Message to which the attachment is related to.
 * @property conversationId Unique identifier of the Conversation to which the attachment is related to.
 */
data class AttachmentDownloadRequestMetadata(
    @JvmField val fileName: String,
    @JvmField val messageId: String,
    @JvmField val conversationId: String,
)
