/*
 * Models whether a notification is shown, tracking its conversation and message receipt timestamp.
 */
package zendesk.messaging.android.push.internal

internal sealed interface NotificationDisplayedState {
    data object Idle : NotificationDisplayedState
    data class Displayed(
        val conversationId: String,
        val messageReceivedTimestamp: Double
    ) : NotificationDisplayedState
}
