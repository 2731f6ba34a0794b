/*
 * Pairs an opaque metadata value with the outcome of a download: either the downloaded file, or a
 * failure carrying one of three reasons.
 */
package zendesk.conversationkit.android.internal.downloads

import java.io.File

internal data class DownloadResult(val metadata: Any?, val outcome: Outcome) {

    sealed class Outcome {
        data class Success(val file: File) : Outcome()
        data class Failure(val reason: Reason) : Outcome() {
            enum class Reason {
                DOWNLOAD_TIMEOUT,
                DOWNLOAD_FAILED,
                DOWNLOADED_FILE_NOT_FOUND
            }
        }
    }
}
