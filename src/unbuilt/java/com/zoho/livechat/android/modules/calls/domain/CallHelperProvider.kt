/*
 * Supplies the call module's repositories, use cases and helpers as zero-argument factories, and
 * each CallHelperProvider instance chooses its product by classId. The companion object keeps one
 * instance for each classId from 0 to 8. Ids 0 and 2 return a shared repository that is created on
 * first use under its lock, and id 1 returns a new empty list. Ids 3 to 8 build a new object on
 * every call around the calls or conversations repository held by ZSIQAVCallHelper.
 */
package com.zoho.livechat.android.modules.calls.domain

import com.google.firebase.tracing.WmsMessageHandler
import com.zoho.livechat.android.modules.calls.data.repositories.CallsRepository
import com.zoho.livechat.android.modules.calls.domain.usecases.GetCallDepartmentsUseCase
import com.zoho.livechat.android.modules.calls.domain.usecases.InitiateCallUseCase
import com.zoho.livechat.android.modules.conversations.data.repositories.ConversationsRepository
import com.zoho.livechat.android.modules.conversations.domain.usecases.LeaveAsMissedConversationUseCase
import com.zoho.livechat.android.modules.conversations.domain.usecases.StartNewConversationUseCase
import com.zoho.livechat.android.modules.conversations.domain.usecases.UpdateConversationUseCase
import com.zoho.livechat.android.provider.MobilistenInitProvider

// classId selects which value the provider creates
class CallHelperProvider(private val classId: Int) : Function0<Any?> {
    override fun invoke(): Any? {
        // Ids outside 0 to 7, 8 included, fall to the UpdateConversationUseCase branch.
        return when (classId) {
            // Holding instanceLock makes concurrent first calls agree on a single CallsRepository;
            // later calls return the stored one.
            0 -> synchronized(CallsRepository.instanceLock) {
                CallsRepository.instance ?: CallsRepository().also { CallsRepository.instance = it }
            }
            1 -> ArrayList<Any?>()
            2 -> {
                // The !! throws NullPointerException if MobilistenInitProvider has no application
                // yet.
                val application = MobilistenInitProvider.application()!!
                synchronized(ConversationsRepository.lock) {
                    ConversationsRepository.instance ?: ConversationsRepository(application).also { ConversationsRepository.instance = it }
                }
            }
            3 -> ZSIQAVCallHelper.callsRepository.let { GetCallDepartmentsUseCase(it) }
            4 -> ZSIQAVCallHelper.callsRepository.let { InitiateCallUseCase(it) }
            5 -> ZSIQAVCallHelper.conversationsRepository.let { LeaveAsMissedConversationUseCase(it) }
            6 -> ZSIQAVCallHelper.conversationsRepository.let { StartNewConversationUseCase(it) }
            7 -> ZSIQAVCallHelper.callsRepository.let { WmsMessageHandler(it) }
            else -> ZSIQAVCallHelper.conversationsRepository.let { UpdateConversationUseCase(it) }
        }
    }

    companion object {
        val arrayListProvider = CallHelperProvider(1)
        val callsRepositoryProvider = CallHelperProvider(0)
        val conversationsRepositoryProvider = CallHelperProvider(2)
        val getCallDepartmentsUseCaseProvider = CallHelperProvider(3)
        val initiateCallUseCaseProvider = CallHelperProvider(4)
        val leaveAsMissedConversationUseCaseProvider = CallHelperProvider(5)
        val startNewConversationUseCaseProvider = CallHelperProvider(6)
        val componentMonitorProvider = CallHelperProvider(7)
        val updateConversationUseCaseProvider = CallHelperProvider(8)
    }
}
