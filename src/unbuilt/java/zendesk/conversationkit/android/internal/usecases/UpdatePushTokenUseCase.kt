/*
 * Handles two actions against the user repository, each run through the authentication error
 * handler and returned as an Effect.MigrationEffect. A push token update first saves the token
 * locally and announces it, then sends it remotely, so the local save and the PushTokenPrepared
 * event are not undone if the remote call fails. A conversation refresh compares the server type
 * before and after fetching. Both paths turn exceptions into a Failure result but rethrow
 * cancellation.
 */
package zendesk.conversationkit.android.internal.usecases

import zendesk.conversationkit.android.ConversationKitEvent
import zendesk.conversationkit.android.ConversationKitResult
import zendesk.conversationkit.android.internal.Action
import zendesk.conversationkit.android.internal.Effect
import zendesk.conversationkit.android.internal.EventDispatcher
import zendesk.conversationkit.android.internal.UserActionProcessorRepository
import zendesk.conversationkit.android.internal.extension.ServerType
import zendesk.conversationkit.android.internal.extension.serverType
import zendesk.conversationkit.android.internal.user.DefaultAuthenticationErrorHandler
import java.util.concurrent.CancellationException

internal class UpdatePushTokenUseCase(
    private val userActionProcessorRepository: UserActionProcessorRepository,
    private val authenticationErrorHandler: DefaultAuthenticationErrorHandler,
    private val eventDispatcher: EventDispatcher
) {
    suspend fun execute(updatePushToken: Action.UpdatePushToken): Effect {
        val pushToken = updatePushToken.pushToken
        return try {
            //persist the push token locally
            userActionProcessorRepository.storage.savePushToken(pushToken)

            //notify the listeners that the push token is prepared
            eventDispatcher.dispatchEvent(ConversationKitEvent.PushTokenPrepared(pushToken))

            authenticationErrorHandler.executeWithAuthErrorHandling<Effect> {
                Effect.MigrationEffect(userActionProcessorRepository.updatePushToken(pushToken))
            }
        } catch (e: Exception) {
            // Cancellation is rethrown so the calling coroutine's cancellation keeps propagating
            // instead of being reported as a failed update.
            if (e is CancellationException)
                throw e
            val result = ConversationKitResult.Failure(e)

            // Only this push token path dispatches a result event on failure; the refresh path
            // below just returns the failure effect.
            eventDispatcher.dispatchEvent(ConversationKitEvent.PushTokenUpdateResult(result, pushToken))
            Effect.MigrationEffect(result)
        }
    }

    suspend fun execute(
        refreshConversation: Action.RefreshConversation
    ): Effect {
        return try {
            authenticationErrorHandler.executeWithAuthErrorHandling<Effect> {
                // The persisted copy is read before refreshing, so its server type reflects the
                // state before the fetch.
                val previousConversation = userActionProcessorRepository.getPersistedConversation(refreshConversation.conversationId)
                val previousServerType = previousConversation.serverType()

                val conversation = userActionProcessorRepository.refreshConversation(refreshConversation.conversationId)
                val newServerType = conversation.serverType()

                // For example, BOT before and AGENT after gives true; BOT to BOT or AGENT to BOT
                // gives false.
                val userServedByAgent = previousServerType == ServerType.BOT && newServerType == ServerType.AGENT
                // Null when the list is empty or every message is authored by myself.
                val lastAgentMessage = conversation.messages.lastOrNull { !it.isAuthoredBy(conversation.myself) }

                val events = mutableListOf<ConversationKitEvent>()
                // The handoff event is added before ConversationUpdated, so it comes first in the
                // dispatched list.
                if (userServedByAgent && lastAgentMessage != null) {
                    events.add(
                        ConversationKitEvent.UserServedByAgent(
                            conversation.id,
                            lastAgentMessage
                        )
                    )
                }

                events.add(ConversationKitEvent.ConversationUpdated(conversation))

                eventDispatcher.dispatchEvents(events)

                Effect.MigrationEffect(ConversationKitResult.Success(conversation))
            }
        } catch (e: Exception) {
            if (e is CancellationException)
                throw e
            val result = ConversationKitResult.Failure(e)

            Effect.MigrationEffect(result)
        }
    }
}
