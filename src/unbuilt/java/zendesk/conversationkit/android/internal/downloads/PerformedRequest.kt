/*
 * Pairs a download request with an opaque metadata value.
 */
package zendesk.conversationkit.android.internal.downloads

internal data class PerformedRequest(val metadata: Any?, val request: DownloadRequest)
