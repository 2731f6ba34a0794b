package zendesk.conversationkit.android.model.attachments;

import java.io.File;

public final class ProcessAttachmentStatus$AttachmentAvailableInStorage extends ProcessAttachmentStatus {
    public final File file;

    public ProcessAttachmentStatus$AttachmentAvailableInStorage(File file) {
        this.file = file;
    }

    @Override
    public final boolean equals(Object other) {
        if (this != other) {
            // Two instances are equal when they point at equal files, so distinct objects for one
            // path compare equal.
            return other instanceof ProcessAttachmentStatus$AttachmentAvailableInStorage && this.file.equals(((ProcessAttachmentStatus$AttachmentAvailableInStorage) other).file);
        } else {
            return true;
        }
    }

    @Override
    public final int hashCode() {
        // Matches equals, which compares only the file.
        return this.file.hashCode();
    }

    @Override
    public final String toString() {
        return "AttachmentAvailableInStorage(file=" + this.file + ")";
    }
}
