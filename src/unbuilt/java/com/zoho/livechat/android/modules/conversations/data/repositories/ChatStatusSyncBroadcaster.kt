// SuspendLambda and CoroutineSingletons are internal to the standard library.
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE", "UNCHECKED_CAST")

package com.zoho.livechat.android.modules.conversations.data.repositories

import android.content.Intent

import androidx.localbroadcastmanager.content.LocalBroadcastManager

import com.zoho.livechat.android.modules.brand.data.repositories.BrandRepository
import com.zoho.livechat.android.modules.brand.domain.entities.BrandComponent
import com.zoho.livechat.android.modules.commonpreferences.data.local.CommonPreferencesLocalDataSource

import kotlin.Function2
import kotlin.Unit
import kotlin.coroutines.Continuation
import kotlin.coroutines.intrinsics.CoroutineSingletons
import kotlin.coroutines.jvm.internal.SuspendLambda

import kotlinx.coroutines.CoroutineScope

/**
 * A suspend lambda over a CoroutineScope, written as a resumable state machine. When run, it asks
 * the brand repository to sync the Chat component's status and then sends a local broadcast. It
 * does neither when no screen name is stored.
 */
internal class ChatStatusSyncBroadcaster(@JvmField val repository: ConversationsRepository, completion: Continuation<Any?>?) : SuspendLambda(2, completion), Function2<CoroutineScope, Continuation<Unit>, Any?> {
    /**
     * Keeps the repository across the suspension in syncStatus, so the resumed step at label 1 can
     * still reach the application.
     */
    lateinit var savedRepository: ConversationsRepository

    /**
     * Label 0 means the body has not started yet; label 1 means it is suspended in syncStatus and
     * waiting to resume.
     */
    @JvmField
    var label: Int = 0

    /**
     * Each invocation builds a fresh instance bound to the same repository and runs its first step
     * with a success result.
     */
    override fun invoke(scope: CoroutineScope, completion: Continuation<Unit>): Any? {
        return (create(scope, completion) as ChatStatusSyncBroadcaster).invokeSuspend(Result.success(Unit))
    }

    override fun invokeSuspend(result: Result<Any?>): Any? {
        val suspended = CoroutineSingletons.COROUTINE_SUSPENDED
        val currentRepository: ConversationsRepository
        // Any label other than 0 or 1 means resume came before invoke, so the call throws.
        if (label != 0) {
            if (label != 1) {
                throw IllegalStateException("call to 'resume' before 'invoke' with coroutine")
            }
            currentRepository = savedRepository
            // Rethrows a failure handed back from syncStatus, so no broadcast is sent after a
            // failed sync.
            result.throwOnFailure()
        } else {
            result.throwOnFailure()
            currentRepository = repository
            currentRepository.getCommonPreferencesLocalDataSource()
            // Returns Unit at once when getScreenName gives null, skipping both the sync and the
            // broadcast.
            if (CommonPreferencesLocalDataSource.getScreenName() == null) {
                return Unit
            }
            val brandRepository = currentRepository.brandRepositoryDelegate.value as BrandRepository
            val components = listOf(BrandComponent.Chat)
            // The repository and label must be saved before syncStatus is called, because that
            // call may suspend and later re-enter invokeSuspend at label 1 with this object as the
            // continuation.
            savedRepository = currentRepository
            label = 1
            // If syncStatus returns COROUTINE_SUSPENDED, that marker is passed up; otherwise
            // control falls through to the broadcast in the same call.
            if (brandRepository.syncStatus(components, this) === suspended) {
                return suspended
            }
        }
        // Reached either straight after a sync that did not suspend or on resume. It sends action
        // "receivelivechat" with extra "message" set to "appstatus" through LocalBroadcastManager,
        // which only delivers within this app's process.
        val broadcastManager = LocalBroadcastManager.getInstance(currentRepository.application)
        val intent = Intent("receivelivechat")
        intent.putExtra("message", "appstatus")
        broadcastManager.sendBroadcast(intent)
        return Unit
    }

    /**
     * The value argument, which is the scope, is ignored because the body never uses it.
     */
    override fun create(value: Any?, completion: Continuation<*>): Continuation<Unit> {
        return ChatStatusSyncBroadcaster(repository, completion as Continuation<Any?>) as Continuation<Unit>
    }
}
