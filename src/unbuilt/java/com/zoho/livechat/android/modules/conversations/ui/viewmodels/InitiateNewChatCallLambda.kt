package com.zoho.livechat.android.modules.conversations.ui.viewmodels

import android.app.Application
import android.content.Context

import com.zoho.livechat.android.config.DeviceConfig
import com.zoho.livechat.android.models.SalesIQChat
import com.zoho.livechat.android.modules.brand.domain.entities.BrandComponent
import com.zoho.livechat.android.modules.calls.domain.ZSIQAVCallHelper
import com.zoho.livechat.android.modules.common.domain.entities.AppStatus
import com.zoho.livechat.android.modules.common.result.SalesIQResult.Error
import com.zoho.livechat.android.modules.common.ui.entities.SalesIQError.Module
import com.zoho.livechat.android.modules.common.ui.entities.getErrorData
import com.zoho.livechat.android.modules.common.ui.result.entities.SalesIQError
import com.zoho.livechat.android.modules.conversations.domain.entities.ConversationType
import com.zoho.livechat.android.modules.messages.domain.entities.Message
import com.zoho.livechat.android.utils.LiveChatUtil

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/**
 * Lambda for initiating a new audio call chat from the pre-chat form.
 * 
 * Flow:
 * 1. Requires a department; without one, question messages are deleted and the callback gets null
 * 2. Initiates the call with the SalesIQ RTCP SDK
 * 3. Syncs the message
 * 4. Starts a new audio conversation
 * 5. On failure, deletes question messages and handles error code 1421 or mandatory field errors
 * 6. Leaves the conversation as missed when both call forms have the same fields
 * 
 * @param context Context passed on to the missed conversation flow
 * @param chat The chat object containing conversation and department details
 * @param model The PreChatFormViewModel instance for accessing use cases and helper functions
 * @param message The message to be synced
 * @param providedFields The form fields provided by the user
 * @param onComplete Callback invoked with updated chat (or null if failed) when operation completes
 * @param onError Error callback passed on to the missed conversation flow
 */
internal class InitiateNewChatCallLambda(
    private val context: Context,
    private val chat: SalesIQChat,
    private val model: PreChatFormViewModel,
    private val message: Message,
    private val providedFields: List<ProvidedField>?,
    private val onComplete: (SalesIQChat?) -> Unit,
    private val onError: ((SalesIQError) -> Unit)
) : suspend CoroutineScope.() -> Unit {
    
    override suspend fun invoke(scope: CoroutineScope) {
        val departmentId = chat.deptid
        
        // Guard clause: Department ID must be present
        if (departmentId == null) {
            // Question messages are removed before the null callback so a chat without a
            // department does not keep unanswered pre-chat questions.
            model.deleteMessagesUseCase(chat.chid, Message.Type.Question)
            invokeCallback(null)
            return
        }

        // Initiate the call with the SalesIQ RTCP SDK
        val initiateSDPResult = ZSIQAVCallHelper.initiateCallWithSalesIQRtcpSDK(
            model.getApplication<Application>(),
            chat,
            true
        )
        
        // A failed call setup stops here, before any message is synced or conversation started, so
        // nothing is created for a call that never began.
        if (!initiateSDPResult.isSuccess) {
            // Call initiation failed
            initiateSDPResult.error as SalesIQError
            invokeCallback(null)
            return
        }

        // Sync the message
        model.syncMessageUseCase(message, false)

        // Start a new conversation
        val restartChat = model.startNewConversationUseCase(
            chat.convID,
            null,
            departmentId,
            ConversationType.Audio,
            false,
            false,
            null,
            null,
            DeviceConfig.getCurrentAppPageTitle(),
            null
        )

        // Success: Chat was created/updated successfully
        if (restartChat.isSuccess) {
            // The chat is read again by convID so the callback gets the record as updated by the
            // new conversation, not the stale instance held here.
            invokeCallback(LiveChatUtil.getChatFromConvID(chat.convID))
            return
        }

        // Any non-success result is treated as an Error; the resolved string resource is looked up
        // but its text is not used.
        val error = restartChat.error as Error
        model.getApplication<Application>().getString(
            error.getErrorData(Module.Conversations).stringResourceId
        )
        // Question messages are deleted on every failure path, including the missed-conversation
        // branch below.
        model.deleteMessagesUseCase(chat.chid, Message.Type.Question)

        // Code 1421 triggers a resync of the call forms, which are then compared before deciding
        // how to finish.
        if (error.code == 1421) {
            scope.launch { }
            model.syncFormsForAppStatusChange(BrandComponent.Call, null, false)

            // Check if both forms (online and offline) are the same
            val isSameForm = model.isBothFormFieldsSame(
                providedFields,
                AppStatus.CallOnline,
                AppStatus.CallOffline
            )

            // With identical online and offline fields the user's answers fit the offline form, so
            // the chat is left as missed and that flow reports through onComplete and onError
            // itself.
            if (isSameForm) {
                // Leave as missed conversation when both forms are identical
                model.leaveAsMissedConversation(
                    context,
                    chat,
                    message,
                    providedFields,
                    ConversationType.Audio,
                    onComplete,
                    onError,
                )
                // Returning here keeps onComplete from also being called with null.
                return
            }
        } else {
            // Mandatory field error: User must fill required fields
            model.handleMandatoryFieldErrors(AppStatus.CallOnline, error)
        }

        // Complete with null
        invokeCallback(null)
    }

    /**
     * Every path in invoke ends through this or the missed flow, so onComplete runs exactly once
     * per invocation.
     */
    private suspend fun invokeCallback(chat: SalesIQChat?) {
        InvokeCallbackLambda(onComplete, chat).invoke()
    }
}
