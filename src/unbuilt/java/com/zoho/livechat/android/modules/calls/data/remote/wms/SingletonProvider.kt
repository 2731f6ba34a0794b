/*
 * Lazily creates and returns the stored CallsRepository or ConversationsRemoteDataSource, chosen
 * by classId, through two shared zero-argument providers. Each lookup takes that class's own lock,
 * so callers racing through these providers get the same instance.
 */
package com.zoho.livechat.android.modules.calls.data.remote.wms

import com.zoho.livechat.android.modules.calls.data.repositories.CallsRepository
import com.zoho.livechat.android.modules.conversations.data.remote.ConversationsRemoteDataSource
import kotlin.jvm.internal.Lambda

internal class SingletonProvider(arity: Int, private val classId: Int) :
    Lambda<Any?>(arity),
    Function0<Any?> {
    override fun invoke(): Any? =
            when (classId) {
                0 -> {
                    val lock = CallsRepository.instanceLock
                    // Checking and assigning under one lock keeps two threads from each building a
                    // CallsRepository. Once it is stored, every later call through here returns
                    // it.
                    synchronized(lock) {
                        var instance = CallsRepository.instance
                        if (instance == null) {
                            instance = CallsRepository()
                            CallsRepository.instance = instance
                        }
                        instance
                    }
                }
                else -> {
                    val lock = ConversationsRemoteDataSource.lock
                    synchronized(lock) {
                        var instance = ConversationsRemoteDataSource.instance
                        if (instance == null) {
                            instance = ConversationsRemoteDataSource()
                            ConversationsRemoteDataSource.instance = instance
                        }
                        instance
                    }
                }
            }

    companion object {
        @JvmField internal val callsRepositoryProvider: SingletonProvider = SingletonProvider(0, 0)
        @JvmField internal val conversationsRemoteDataSourceProvider: SingletonProvider = SingletonProvider(0, 1)
    }
}
