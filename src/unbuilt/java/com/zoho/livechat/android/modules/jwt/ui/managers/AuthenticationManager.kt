/*
 * Routes JWT sign-in, logout and stored-auth queries to one lazily created
 * AuthenticationRepository that every use case here shares. Each method reaches through a use
 * case's authenticationRepository property and calls the repository directly. Authentication comes
 * in suspending and thread-blocking forms. Logout runs on the IO dispatcher without cancellation
 * and waits for the visitor-data clearing callback before returning. Only JWT auth objects are
 * ever saved.
 */
package com.zoho.livechat.android.modules.jwt.ui.managers

import com.zoho.livechat.android.modules.common.result.SalesIQResult
import com.zoho.livechat.android.modules.jwt.data.AuthenticationRepository
import com.zoho.livechat.android.modules.jwt.domain.entities.AuthenticationType
import com.zoho.livechat.android.modules.jwt.domain.entities.SalesIQAuth
import com.zoho.livechat.android.modules.jwt.domain.usecases.AuthenticateIfNeededUseCase
import com.zoho.livechat.android.modules.jwt.domain.usecases.GetIsAccessTokenValidUseCase
import com.zoho.livechat.android.modules.jwt.domain.usecases.GetIsRefreshTokenExistsUseCase
import com.zoho.livechat.android.modules.jwt.domain.usecases.GetIsUserLoggedInUseCase
import com.zoho.livechat.android.modules.jwt.domain.usecases.GetSalesIQAuthUseCase
import com.zoho.livechat.android.modules.jwt.domain.usecases.GetStoredRefreshTokenUseCase
import com.zoho.livechat.android.modules.jwt.domain.usecases.LogOutUseCase
import com.zoho.livechat.android.modules.jwt.domain.usecases.SetSalesIQAuthUseCase
import com.zoho.livechat.android.modules.jwt.ui.models.SalesIQJWTAuth
import com.zoho.livechat.android.ZohoLiveChat
import com.zoho.livechat.android.provider.MobilistenInitProvider
import com.zoho.livechat.android.operation.SalesIQApplicationManager
import com.google.firebase.tracing.WmsMessageHandler

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.NonCancellable
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withContext
import kotlin.coroutines.resume
import kotlin.coroutines.suspendCoroutine

internal object AuthenticationManager {

    /**
     * Fetched from the repository's shared instance on first access; each use case below is built
     * around this same object, so all calls reach one repository.
     */
    private val authenticationRepository: AuthenticationRepository by lazy { AuthenticationRepository.getInstance() }

    private val authenticateIfNeededUseCase: AuthenticateIfNeededUseCase by lazy { AuthenticateIfNeededUseCase(authenticationRepository) }

    private val logoutUseCase: LogOutUseCase by lazy { LogOutUseCase(authenticationRepository) }

    private val setSalesIQAuthUseCase: SetSalesIQAuthUseCase by lazy { SetSalesIQAuthUseCase(authenticationRepository) }

    private val getSalesIQAuthUseCase: GetSalesIQAuthUseCase by lazy { GetSalesIQAuthUseCase(authenticationRepository) }

    private val getIsUserLoggedInUseCase: GetIsUserLoggedInUseCase by lazy { GetIsUserLoggedInUseCase(authenticationRepository) }

    private val getIsAccessTokenValidUseCase: GetIsAccessTokenValidUseCase by lazy { GetIsAccessTokenValidUseCase(authenticationRepository) }

    private val getIsRefreshTokenExistsUseCase: GetIsRefreshTokenExistsUseCase by lazy { GetIsRefreshTokenExistsUseCase(authenticationRepository) }

    private val getStoredRefreshToken: GetStoredRefreshTokenUseCase by lazy { GetStoredRefreshTokenUseCase(authenticationRepository) }

    private val componentMonitor: WmsMessageHandler by lazy {
        authenticationRepository
        WmsMessageHandler(29)
    }

    /**
     * Bypasses any logic in the use case itself and returns the repository's authenticate result
     * unchanged.
     */
    suspend fun authenticateJWT(salesIQAuth: SalesIQAuth, authenticationType: AuthenticationType): SalesIQResult<Unit> {
        return authenticateIfNeededUseCase.authenticationRepository.authenticate(salesIQAuth, authenticationType)
    }

    /**
     * runBlocking holds the calling thread until the suspending authentication finishes, so
     * callers outside a coroutine can get the result directly.
     */
    fun authenticateJWTBlocking(salesIQAuth: SalesIQAuth, authenticationType: AuthenticationType): SalesIQResult<Unit> {
        return runBlocking {
            authenticateJWT(salesIQAuth, authenticationType)
        }
    }

    fun getSalesIQAuth(): SalesIQAuth? {
        return getSalesIQAuthUseCase.authenticationRepository.getSalesIQAuth()
    }

    fun isRefreshTokenExists(): Boolean {
        return getIsRefreshTokenExistsUseCase.authenticationRepository.isRefreshTokenExists()
    }

    fun isUserLoggedIn() : Boolean {
        return getIsUserLoggedInUseCase.authenticationRepository.isUserLoggedIn()
    }

    /**
     * NonCancellable keeps the logout and data clearing running even if the caller's coroutine is
     * cancelled, and all of it runs on the IO dispatcher.
     */
    suspend fun logOut(shouldReInitialise: Boolean, salesIQAuth: SalesIQAuth?) = withContext(NonCancellable + Dispatchers.IO) {
        val result = logoutUseCase.authenticationRepository.logout()
        // suspendCoroutine turns the completion callback of clearDataForRegisterVisitor into this
        // function's return value; each branch resumes the continuation with a result.
        suspendCoroutine<SalesIQResult<*>> {
            if (result.isSuccess) {
                // The same shouldReInitialise value fills both boolean arguments, and the auth
                // object is passed along.
                ZohoLiveChat.clearDataForRegisterVisitor(
                    MobilistenInitProvider.application(),
                    shouldReInitialise,
                    shouldReInitialise,
                    salesIQAuth,
                    null
                ) {
                    // The channels flag is reset here only when no re-initialisation follows.
                    if (!shouldReInitialise) {
                        SalesIQApplicationManager.channels_api_triggered = false
                    }
                    // Success reports a fresh result built from true rather than the repository's
                    // own success value.
                    it.resume(SalesIQResult(true))
                }
            } else {
                // On failure the repository result is passed back as is, and no local data is
                // cleared.
                it.resume(result)
            }
        }
    }

    /**
     * Any SalesIQAuth that is not a SalesIQJWTAuth is ignored without an error.
     */
    fun setSalesIQAuth(salesIQAuth: SalesIQAuth) {
        if (salesIQAuth is SalesIQJWTAuth) {
            setSalesIQAuthUseCase.authenticationRepository.setSalesIQAuth(salesIQAuth)
        }
    }
}
