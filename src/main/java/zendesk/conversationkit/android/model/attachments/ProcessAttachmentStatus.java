package zendesk.conversationkit.android.model.attachments;

/**
 * Base type for the states an attachment can be in before it is shown.
 */
public abstract class ProcessAttachmentStatus {
}
