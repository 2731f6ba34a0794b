/*
 * Wraps a suspending action that produces an Effect and turns authentication failures into
 * retries, re-authentication or revocation. Before the action runs, an expired stored JWT sends
 * the call straight into the retry loop. When the action fails, HTTP 403 asks for
 * re-authentication, HTTP 401 enters the retry loop, and other HTTP errors propagate. Between
 * failed attempts, the retry loop calls retrieveJWT, which refreshes the JWT under a mutex and
 * raises the shared retries counter that bounds every path. Outcomes are also published as events
 * on a buffered channel, which callers read through authenticationEvents.
 */
package zendesk.conversationkit.android.internal.user

import androidx.annotation.VisibleForTesting
import java.net.HttpURLConnection
import java.util.concurrent.CancellationException
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.channels.Channel.Factory.BUFFERED
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import kotlinx.coroutines.withTimeout
import retrofit2.HttpException
import zendesk.conversationkit.android.ConversationKitResult
import zendesk.conversationkit.android.ConversationKitResult.Failure
import zendesk.conversationkit.android.ConversationKitResult.Success
import zendesk.conversationkit.android.internal.Effect
import zendesk.conversationkit.android.internal.Effect.ReAuthenticateUser
import zendesk.conversationkit.android.internal.Effect.UserAccessRevoked
import zendesk.conversationkit.android.internal.exception.JwtIsExpiredException
import zendesk.conversationkit.android.internal.user.AuthenticationErrorHandler.AuthenticationEvent
import zendesk.conversationkit.android.internal.user.AuthenticationErrorHandler.AuthenticationEvent.ReAuthenticationRequired
import zendesk.conversationkit.android.internal.user.AuthenticationErrorHandler.AuthenticationEvent.UserRevoked
import zendesk.conversationkit.android.model.RestRetryPolicy

internal class DefaultAuthenticationErrorHandler(
    private val userActionProcessorRepository: UserActionProcessorRepository,
    private val restRetryPolicy: RestRetryPolicy
) {

    /**
     * Shared attempt counter, checked against restRetryPolicy.maxRetries by the pre-check, the
     * retry loop and retrieveJWT. It is raised only by retrieveJWT and reset to 0 only when an
     * attempt succeeds in the retry loop.
     */
    @VisibleForTesting
    var retries: Int = 0

    @VisibleForTesting
    val jwtDecoder = Jwt.Decoder()

    /**
     * BUFFERED capacity lets trySend queue events without suspending, and the result of trySend is
     * not checked, so an event that does not fit is not delivered.
     */
    @VisibleForTesting
    private val _authenticationEvents = Channel<AuthenticationEvent>(BUFFERED)
    val authenticationEvents: Channel<AuthenticationEvent> = _authenticationEvents

    private val mutex = Mutex() // Mutex to prevent concurrent access to retrying

    /**
     * Cleared at the start of each retry sequence and set once an attempt in that sequence
     * completes.
     */
    @VisibleForTesting
    var isSuccessful = false

    suspend fun executeWithAuthErrorHandling(exceptionCausingAction: suspend () -> Effect): Effect {
        try {
            val jwtCurrentJwt = userActionProcessorRepository.getUser().jwt
            // A decode failure is thrown by getOrThrow before the action runs.
            val decodedJwt = jwtCurrentJwt?.let { jwtDecoder.decode(it).getOrThrow() }
            // An expired JWT goes to the retry loop only while retries remain; once they are used
            // up, the action runs with the JWT as it is.
            if (decodedJwt != null && decodedJwt.isJwtExpired() && retries < restRetryPolicy.maxRetries) {
                isSuccessful = false
                return retryInvalidAuthentication(JwtIsExpiredException(), exceptionCausingAction)
            }
            return exceptionCausingAction()
        } catch (throwable: HttpException) {
            // Only 403 and 401 are handled; any other HTTP status is rethrown unchanged.
            return when (throwable.code()) {
                HttpURLConnection.HTTP_FORBIDDEN -> reAuthenticateUser(throwable)
                HttpURLConnection.HTTP_UNAUTHORIZED -> retryInvalidAuthentication(
                    throwable,
                    exceptionCausingAction
                )

                else -> throw throwable
            }
        }
    }

    /**
     * The repository flag makes 403 handling two-stage. The first 403 sets the flag, emits
     * ReAuthenticationRequired and returns the current JWT in a ReAuthenticateUser effect. A 403
     * that arrives while the flag is still set revokes the user, and so does a missing JWT.
     */
    private suspend fun reAuthenticateUser(exception: HttpException): Effect {
        if (userActionProcessorRepository.shouldReAuthenticateUser()) {
            return revokeUser(exception)
        }
        userActionProcessorRepository.updateReAuthenticateUser(true)
        _authenticationEvents.trySend(ReAuthenticationRequired)
        val jwt = userActionProcessorRepository.getUser().jwt
        return if (jwt == null) revokeUser(exception) else ReAuthenticateUser(jwt)
    }

    /**
     * Example with maxRetries 2 and a JWT that stays unexpired: the attempt fails at retries 0 and
     * retrieveJWT raises it to 1, it fails again and is raised to 2, and the third failure is
     * rethrown from the catch.
     */
    private suspend fun retryInvalidAuthentication(throwable: Exception, action: suspend () -> Effect): Effect {
        var result: Effect? = null
        isSuccessful = false
        while (true) {
            try {
                result = action()
                isSuccessful = true
                // Resetting here gives the next failure sequence its full retry budget.
                retries = 0
            } catch (throwable: Exception) {
                // Cancellation is rethrown at once so it is never counted as a failed attempt.
                if (throwable is CancellationException) throw throwable
                if (retries >= restRetryPolicy.maxRetries) {
                    throw throwable
                }
            }

            if (retries >= restRetryPolicy.maxRetries || isSuccessful) {
                return if (!isSuccessful) {
                    revokeUser(throwable)
                } else {
                    result!!
                }
            }
            // Each call to retrieveJWT raises retries by at least one, which is what lets this
            // loop end.
            retrieveJWT(throwable = throwable)
        }
    }

    @VisibleForTesting
    suspend fun retrieveJWT(action: (suspend () -> Result<ScriptExecutor.Output>)? = null, throwable: Exception) {
        // Remembered so the exit branch can tell whether this call has already counted an attempt.
        val retriesBefore = retries
        while (true) {
            val jwtCurrentJwt = userActionProcessorRepository.getUser().jwt
            val decodedJwt = jwtCurrentJwt?.let { jwtDecoder.decode(it).getOrThrow() }
            if (decodedJwt != null && decodedJwt.isJwtExpired() && retries < restRetryPolicy.maxRetries) {
                if (mutex.isLocked) {
                    // Another refresh is in progress: wait for it, then check the JWT again
                    mutex.withLock { }
                    continue
                }
                mutex.withLock {
                    try {
                        // Each refresh attempt is bounded by the regular retry timeout; a timeout
                        // or other failure is counted and swallowed, so the loop re-reads the JWT
                        // and tries again while it is still expired and retries remain.
                        withTimeout(restRetryPolicy.regular) {
                            getCurrentUser(action, throwable = throwable)
                        }.also {
                            userActionProcessorRepository.updateUserJwt(it)
                            // The counter rises for each refresh attempt, stored or failed, which is
                            // what eventually ends this loop once retries reaches maxRetries.
                            retries++
                        }
                    } catch (throwable: Exception) {
                        if (throwable is CancellationException) throw throwable
                        retries++
                    }
                }
            } else {
                // A retry with no refresh attempt here (JWT missing or not expired) still counts.
                if (retries == retriesBefore) retries++
                return
            }
        }
    }

    /**
     * Emits UserRevoked and puts the cause, wrapped as a Failure, into the UserAccessRevoked
     * effect, or Success(Unit) when no cause is given.
     */
    private fun revokeUser(throwable: Exception?): UserAccessRevoked {
        _authenticationEvents.trySend(UserRevoked)
        val result: ConversationKitResult<Unit> = throwable?.let { Failure(it) } ?: Success(Unit)
        return UserAccessRevoked(result)
    }

}
