/*
 * Provides zero-argument factories that return Unit or a lazily created process-wide repository,
 * choosing which by classId. Each repository case reads its class's shared instance under that
 * class's lock and creates it only when absent, so repeated calls return the same object. The
 * companion exposes one ready-made provider per classId from 0 to 7.
 */
package com.zoho.livechat.android.modules.messages.ui.viewmodels

import com.zoho.livechat.android.modules.brand.data.repositories.BrandRepository
import com.zoho.livechat.android.modules.calls.data.repositories.CallsRepository
import com.zoho.livechat.android.modules.common.data.repositories.CommonRepository
import com.zoho.livechat.android.modules.conversations.data.repositories.ConversationsRepository
import com.zoho.livechat.android.modules.messages.data.repository.MessagesRepository
import com.zoho.livechat.android.modules.triggers.data.TriggersRepository
import com.zoho.livechat.android.provider.MobilistenInitProvider
import kotlin.jvm.internal.Lambda

class AddMessageAsyncLazy(arity: Int, val classId: Int) : Function0<Any?>, Lambda<Any?>(arity) {
    override fun invoke(): Any? {
        return when (classId) {
            0 -> Unit
            1 -> {
                // Fetched before locking even when the instance already exists; a null application
                // throws NullPointerException here.
                val application = MobilistenInitProvider.application()!!
                synchronized(BrandRepository.lock) {
                    BrandRepository.instance ?: BrandRepository(application).also { BrandRepository.instance = it }
                }
            }
            // CallsRepository is built without the application, so this case never calls
            // MobilistenInitProvider.application().
            2 -> synchronized(CallsRepository.instanceLock) {
                CallsRepository.instance ?: CallsRepository().also { CallsRepository.instance = it }
            }
            3 -> {
                val application = MobilistenInitProvider.application()!!
                synchronized(CommonRepository.lock) {
                    CommonRepository.instance ?: CommonRepository(application).also { CommonRepository.instance = it }
                }
            }
            4 -> {
                val application = MobilistenInitProvider.application()!!
                synchronized(ConversationsRepository.lock) {
                    ConversationsRepository.instance ?: ConversationsRepository(application).also { ConversationsRepository.instance = it }
                }
            }
            5 -> {
                val application = MobilistenInitProvider.application()!!
                synchronized(MessagesRepository.lock) {
                    MessagesRepository.instance ?: MessagesRepository(application).also { MessagesRepository.instance = it }
                }
            }
            6 -> {
                val application = MobilistenInitProvider.application()!!
                // Unlike the other cases, checks the instance before taking the lock, so after the
                // first creation a call returns without synchronizing; the second check inside the
                // lock stops two threads from each creating a repository.
                TriggersRepository.instance ?: synchronized(TriggersRepository.lock) {
                    TriggersRepository.instance ?: TriggersRepository(application).also { TriggersRepository.instance = it }
                }
            }
            else -> {
                val application = MobilistenInitProvider.application()!!
                synchronized(MessagesRepository.lock) {
                    MessagesRepository.instance ?: MessagesRepository(application).also { MessagesRepository.instance = it }
                }
            }
        }
    }

    /**
     * The arity argument is 0 for each provider, matching invoke taking no parameters.
     */
    companion object {
        @JvmField
        val unitProvider = AddMessageAsyncLazy(0, 0)
        @JvmField
        val brandRepositoryProvider = AddMessageAsyncLazy(0, 1)
        @JvmField
        val callsRepositoryProvider = AddMessageAsyncLazy(0, 2)
        @JvmField
        val commonRepositoryProvider = AddMessageAsyncLazy(0, 3)
        @JvmField
        val conversationsRepositoryProvider = AddMessageAsyncLazy(0, 4)
        @JvmField
        val messagesRepositoryProvider = AddMessageAsyncLazy(0, 5)
        @JvmField
        val triggersRepositoryProvider = AddMessageAsyncLazy(0, 6)
        @JvmField
        val defaultMessagesRepositoryProvider = AddMessageAsyncLazy(0, 7)
    }
}
