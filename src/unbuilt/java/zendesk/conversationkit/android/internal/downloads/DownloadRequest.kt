/*
 * Holds the parameters of one download; the MIME type defaults to null and the network types to 3.
 */
package zendesk.conversationkit.android.internal.downloads

internal data class DownloadRequest(
    val url: String,
    val fileName: String,
    val notificationVisibility: Int,
    val storageDestination: StorageDestination,
    val mimeType: String? = null,
    val headers: Map<*, *>,
    val networkTypes: Int = 3
)
