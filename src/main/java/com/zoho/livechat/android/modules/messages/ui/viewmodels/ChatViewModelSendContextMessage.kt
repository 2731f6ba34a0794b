/*
 * Sends a context message for a chat through the send-context use case and reacts to the result.
 * On success it broadcasts a refresh for the chat. On failure it maps the error into the messages
 * module and handles four known errors: a completed form, a completed form whose department status
 * changed, a missing ongoing context, and an invalid form data type. The two form-related cases
 * clear the form, sync it again for the department's app status and run the shared fallback. Both
 * callbacks are dispatched to the main coroutine dispatcher, so callers may touch the UI from
 * them.
 */
package com.zoho.livechat.android.modules.messages.ui.viewmodels

import com.velrolin.app.R
import com.zoho.livechat.android.config.LDChatConfig
import com.zoho.livechat.android.coroutines.MobilistenCoroutine
import com.zoho.livechat.android.modules.common.domain.entities.AppStatus
import com.zoho.livechat.android.modules.common.ui.entities.SalesIQError
import com.zoho.livechat.android.modules.common.ui.entities.SalesIQError.Messages
import com.zoho.livechat.android.modules.common.ui.entities.getErrorData
import com.zoho.livechat.android.modules.commonpreferences.domain.entities.PreferenceKey
import com.zoho.livechat.android.modules.core.ui.helpers.SalesIQPreferences
import com.zoho.livechat.android.modules.messages.domain.entities.Message
import com.zoho.livechat.android.modules.messages.ui.fragments.currentFormMessage
import com.zoho.livechat.android.utils.DepartmentsUtil
import com.zoho.livechat.android.utils.LiveChatUtil
import com.zoho.livechat.android.utils.MobilistenUtil

/**
 * onFormComplete and onDepartmentStatusTurnedOffline are never called directly here; each is
 * posted to the main dispatcher and may run after this function returns.
 */
internal suspend fun ChatViewModel.sendContextMessageFlow(
    chatId: String,
    text: String,
    messageType: Message.Type,
    onFormComplete: () -> Unit,
    onDepartmentStatusTurnedOffline: () -> Unit
) {
    // The server time is read once. The same string is sent with the message and later passed to
    // both updateMessageStatus calls, so all three use the same timestamp.
    val serverTime = LDChatConfig.getServerTime().toString()
    // The auto-reply flag comes from preferences and is false when the key has never been stored.
    val result = sendContextMessage.invoke(
        acknowledgementKey,
        chatId,
        text,
        serverTime,
        messageType,
        SalesIQPreferences.getBoolean(PreferenceKey.IsOngoingConversationContextAutoReplyOn, false),
        false,
        false
    )
    if (result.isSuccess) {
        sendRefreshBroadCast(chatId)
    } else {
        // A null error, or one that maps to nothing, becomes GeneralError. No branch below matches
        // it, so such a failure ends silently.
        val errorData = result.error?.getErrorData(SalesIQError.Module.Messages)
            ?: SalesIQError.GeneralError
        when {
            errorData == Messages.FormContextCompleted -> {
                MobilistenCoroutine.dispatchInMain { onFormComplete() }
            }

            errorData == Messages.FormContextCompletedButDepartmentStatusDiffers -> {
                // If the chat or its department cannot be found, nothing is cleared or synced and
                // neither callback fires.
                LiveChatUtil.getChatWithAnyId(chatId)?.let { chatEntity ->
                    DepartmentsUtil.getDepartmentEntity(chatEntity.deptid)?.let { departmentEntity ->
                        val appStatus = getAppStatus(departmentEntity)
                        // The stored form is cleared for this status before a fresh one is synced
                        // with the same status, and the fallback then runs with that status.
                        clearFormUseCase.invoke(appStatus)
                        syncFormUseCase.invoke(true, null, appStatus)
                        handleFormAndDepartmentStatusDiffersFallback(chatEntity, appStatus)
                        // A null isOnline counts as offline, so it triggers the offline callback
                        // instead of the toast.
                        if (departmentEntity.isOnline == true) {
                            MobilistenUtil.showToast(R.string.siq_info_brand_back_to_online)
                        } else {
                            MobilistenCoroutine.dispatchInMain {
                                onDepartmentStatusTurnedOffline()
                            }
                        }
                    }
                }
            }

            errorData == Messages.OngoingContextNotFound -> {
                LiveChatUtil.getChatWithAnyId(chatId)?.let { chatEntity ->
                    // Without a department status, use the one stored for the ongoing context
                    val appStatus = DepartmentsUtil.getDepartmentEntity(chatEntity.deptid)?.let { getAppStatus(it) } ?: AppStatus.from(
                        SalesIQPreferences.getString(
                            PreferenceKey.OngoingConversationContextAppStatus,
                            null
                        )
                    )
                    appStatus?.let { appStatus ->
                        updateMessageStatus.invoke(chatId, serverTime, Message.Status.Sending)
                        clearFormUseCase.invoke(appStatus)
                        syncFormUseCase.invoke(true, null, appStatus)
                        handleFormAndDepartmentStatusDiffersFallback(chatEntity, appStatus)
                        updateMessageStatus.invoke(chatId, serverTime, Message.Status.Sent)
                    }
                }
            }

            errorData == Messages.FormContextInvalidDataType -> {
                val chat = LiveChatUtil.getChatWithAnyId(chatId)
                if (chat == null || currentFormMessage == null) {
                    LiveChatUtil.log("Chat or form message is null")
                    // This return leaves the whole function, not just the when branch.
                    return
                }

                addMessageUseCase.invoke(chat, currentFormMessage!!, false)
            }
        }
    }
}
