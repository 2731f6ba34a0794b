package zendesk.conversationkit.android.model.attachments;

public final class ProcessAttachmentStatus$AttachmentToBeDownloaded extends ProcessAttachmentStatus {
    /**
     * Stateless singleton; equals still accepts any instance of this class.
     */
    public static final ProcessAttachmentStatus$AttachmentToBeDownloaded INSTANCE = new ProcessAttachmentStatus$AttachmentToBeDownloaded();

    @Override
    public final boolean equals(Object other) {
        return this == other || other instanceof ProcessAttachmentStatus$AttachmentToBeDownloaded;
    }

    @Override
    public final int hashCode() {
        // Constant hash because every instance is equal to every other.
        return -227429599;
    }

    @Override
    public final String toString() {
        return "AttachmentToBeDownloaded";
    }
}
