package zendesk.conversationkit.android.internal.faye

import zendesk.conversationkit.android.internal.rest.model.MessageDto
import zendesk.conversationkit.android.model.ConversationStatus
import zendesk.conversationkit.android.model.UserMerge

/**
 * An event in the Faye WS
 */
sealed interface FayeEvent {
    /**
     * A new message was received
     */
    data class MessageReceived(val conversationId: String, val message: MessageDto) : FayeEvent

    /**
     * An activity event was received
     */
    data class ActivityReceived(
        val conversationId: String,
        val activity: WsActivityEventDto,
        val conversation: WsConversationDto
    ) : FayeEvent

    /**
     * The status of a conversation was updated
     */
    data class ConversationUpdated(val conversationId: String, val status: ConversationStatus, val metadata: Map<*, *>?) : FayeEvent

    /**
     * A new conversation was added
     */
    data class ConversationAdded(val conversationId: String) : FayeEvent

    /**
     * A conversation was removed
     */
    data class ConversationRemoved(val conversationId: String) : FayeEvent

    /**
     * An `user:merge` event
     */
    data class UserMergeReceived(val userMerge: UserMerge) : FayeEvent
}
