/*
 * Models the two outcomes for getting an attachment. One is a file already on local storage,
 * carried as a File. The other is a marker that the attachment still has to be downloaded. Callers
 * tell the two apart by type, through the abstract base.
 */
package zendesk.conversationkit.android.model.attachments;

import java.io.File;

public abstract class ProcessAttachmentStatus {

    public static final class AttachmentAvailableInStorage extends ProcessAttachmentStatus {
        /**
         * Compared with equals and hashed in this class, so a null file makes hashCode throw.
         */
        public final File file;

        public AttachmentAvailableInStorage(File file) {
            this.file = file;
        }

        @Override
        public final boolean equals(Object other) {
            if (this != other) {
                // Equal only to another instance of this type whose file is equal.
                return other instanceof AttachmentAvailableInStorage && this.file.equals(((AttachmentAvailableInStorage) other).file);
            } else {
                return true;
            }
        }

        @Override
        public final int hashCode() {
            return this.file.hashCode();
        }

        @Override
        public final String toString() {
            return "AttachmentAvailableInStorage(file=" + this.file + ")";
        }
    }

    public static final class AttachmentToBeDownloaded extends ProcessAttachmentStatus {
        /**
         * Shared instance. Since equals accepts any instance of the type, separately built ones
         * compare equal too.
         */
        public static final AttachmentToBeDownloaded INSTANCE = new AttachmentToBeDownloaded();

        @Override
        public final boolean equals(Object other) {
            return this == other || other instanceof AttachmentToBeDownloaded;
        }

        @Override
        public final int hashCode() {
            // A fixed hash agrees with equals, because all instances are equal.
            return -227429599;
        }

        @Override
        public final String toString() {
            return "AttachmentToBeDownloaded";
        }
    }
}
