/*
 * Starts a chat for a prepared SalesIQChat and reports the outcome through onComplete, using use
 * cases and helpers on the PreChatFormViewModel. A chat without a department ends early as a
 * failure. Otherwise the message and conversation are synced locally before the start request. On
 * success, the chat is looked up again and returned. On failure, the local conversation is
 * deleted, and error code 1421 may turn the chat into a missed conversation.
 */
package com.zoho.livechat.android.modules.conversations.ui.viewmodels

import android.app.Application
import android.content.Context
import android.widget.Toast
import com.zoho.livechat.android.config.DeviceConfig
import com.zoho.livechat.android.models.SalesIQChat
import com.zoho.livechat.android.modules.brand.domain.entities.BrandComponent
import com.zoho.livechat.android.modules.common.domain.entities.AppStatus
import com.zoho.livechat.android.modules.common.result.SalesIQResult
import com.zoho.livechat.android.modules.common.ui.ktx.getChatOfflineResponseMessage
import com.zoho.livechat.android.modules.common.ui.utils.CommonUtil
import com.zoho.livechat.android.modules.conversations.domain.entities.ConversationType
import com.zoho.livechat.android.modules.messages.domain.entities.Message
import com.zoho.livechat.android.provider.CursorUtility
import com.zoho.livechat.android.utils.LiveChatUtil
import com.zoho.livechat.android.utils.MobilistenUtil
import kotlinx.coroutines.flow.firstOrNull

internal class InitiateNewChat(
    private val salesIQChat: SalesIQChat,
    private val message: Message?,
    private val model: PreChatFormViewModel,
    private val onComplete: (Boolean, SalesIQChat?) -> Unit,
    private val providedFields: List<NewConversationFormField>,
    private val context: Context,
    private val onError: (Any?) -> Unit
) {

    suspend operator fun invoke() {
        val departmentId = salesIQChat.deptid
        if (departmentId == null) {
            initiateNewChatInvokeCallback(onComplete = onComplete, false, null)
            return
        } else {
            // The message and conversation are stored locally before the request; if the request
            // fails, the conversation is deleted again by its chid below.
            message?.let { model.syncMessageUseCase(it, false) }
            CursorUtility.syncConversation(salesIQChat)
            val startNewConversationResult = model.startNewConversationUseCase(
                conversationId = salesIQChat.convID,
                message = message?.content ?: run {
                    // With no message given, the text is the first item of the first list emitted
                    // for Question-type messages in this conversation, or an empty string when
                    // there is none.
                    val getMessagesResult = model.getMessagesUseCase(
                        salesIQChat.convID,
                        salesIQChat.chid,
                        Message.Type.Question
                    )
                    getMessagesResult.data?.firstOrNull()?.firstOrNull()?.content ?: ""
                },
                departmentId = departmentId,
                conversationType = ConversationType.Chat,
                fromTrigger = salesIQChat.isTriggeredChat,
                isFormFieldsAvailable = false,
                formFields = null,
                avFeatures = null,
                appChatPage = DeviceConfig.getCurrentAppPageTitle(),
                senderId = null
            )
            if (startNewConversationResult.isSuccess) {
                // The chat is looked up again by conversation id instead of passing salesIQChat
                // on, so the callback may receive null if the lookup finds nothing.
                val createdChat = LiveChatUtil.getChatWithAnyId(salesIQChat.convID)
                // Completion is reported before the offline check, so the toast and brand-status
                // sync follow it.
                initiateNewChatInvokeCallback(onComplete, true, chat = createdChat)
                // Status 3: the chat went offline right after being started
                if (createdChat?.status == 3) {
                    MobilistenUtil.showToast(Toast.LENGTH_SHORT, CommonUtil.getChannel().getChatOfflineResponseMessage())
                    model.syncBrandStatusUseCase(BrandComponent.Chat)
                }
            } else {
                val error = startNewConversationResult.error as SalesIQResult.Error
                // The conversation is removed on every failed start, whatever the error code.
                CursorUtility.deleteConversation(
                    model.getApplication<Application>().contentResolver,
                    null,
                    salesIQChat.chid,
                    true,
                    false
                )
                // For code 1421, forms are re-synced for the status change. If
                // isBothFormFieldsSame holds for the provided fields between Online and Offline,
                // the chat is left as missed; otherwise failure is reported.
                if (error.code == 1421) {
                    model.syncFormsForAppStatusChange(BrandComponent.Chat, null, salesIQChat.isTriggeredChat)
                    if (
                        model.isBothFormFieldsSame(
                            providedFields,
                            AppStatus.Online,
                            AppStatus.Offline
                        )
                    ) {
                        // Success here means a non-null missed chat, and onError is handed over
                        // for failures in this path.
                        model.leaveAsMissedConversation(
                            context,
                            salesIQChat,
                            message,
                            providedFields,
                            ConversationType.Chat,
                            { missedChat -> onComplete(missedChat != null, missedChat) },
                            onError
                        )
                    } else {
                        initiateNewChatInvokeCallback(onComplete, false, null)
                    }
                } else {
                    // Every other error goes to handleMandatoryFieldErrors under Online status
                    // before failure is reported.
                    model.handleMandatoryFieldErrors(AppStatus.Online, error)
                    initiateNewChatInvokeCallback(onComplete, false, null)
                }
            }
        }
    }
}
