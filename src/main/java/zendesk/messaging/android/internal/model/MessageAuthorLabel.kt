/*
 * Defines two labels for a message author, each holding a display name.
 */
package zendesk.messaging.android.internal.model

internal sealed interface MessageAuthorLabel {
    data class NonAiLabel(val authorDisplayName: String) : MessageAuthorLabel
    data class AiLabel(val authorDisplayName: String) : MessageAuthorLabel
}
