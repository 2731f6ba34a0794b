/*
 * Orders conversations by lastUpdatedAt, newest first.
 */
package zendesk.messaging.android.internal

import zendesk.conversationkit.android.model.Conversation

internal class LatestClosedConversationComparator : Comparator<Conversation> {
    /**
     * Passing second before first reverses the natural order, so larger lastUpdatedAt values sort
     * earlier.
     */
    override fun compare(first: Conversation, second: Conversation) =
        compareValues(second.lastUpdatedAt, first.lastUpdatedAt)
}
