/*
 * Submits a chat as a missed conversation, or left message, through the view model's use case and
 * then reacts to the result. On success it notifies the start-chat callback, shows the offline
 * response toast, broadcasts a refresh and fires the CHAT_MISSED listener. On failure it reports
 * the error to the failure callback. For four form or availability errors it resyncs brand status
 * and the form; for any other error it marks the question message failed and shows a toast. Both
 * paths end by clearing the stored start-chat acknowledgement id if it matches acknowledgementKey.
 */
package com.zoho.livechat.android.modules.messages.ui.viewmodels

import com.zoho.livechat.android.modules.brand.domain.entities.BrandComponent
import com.zoho.livechat.android.modules.common.result.SalesIQResult
import com.zoho.livechat.android.modules.common.ui.entities.SalesIQError
import com.zoho.livechat.android.modules.common.ui.ktx.getChatOfflineResponseMessage
import com.zoho.livechat.android.modules.common.ui.utils.CommonUtil
import com.zoho.livechat.android.modules.conversations.domain.entities.ConversationType
import com.zoho.livechat.android.modules.conversations.domain.entities.LeaveMessageResponse
import com.zoho.livechat.android.modules.conversations.ui.ConversationsHelper
import com.zoho.livechat.android.modules.messages.domain.entities.Message
import com.zoho.livechat.android.utils.DepartmentsUtil
import com.zoho.livechat.android.utils.LiveChatUtil
import com.zoho.livechat.android.utils.MobilistenUtil

internal class LeaveAsMissedConversationAction(
    private val model: ChatViewModel,
    private val chatId: String,
    private val acknowledgementKey: String,
    private val departmentId: String,
    private val message: String,
    private val pageTitle: String,
) {
    suspend fun run() {
        val result = model.leaveAsMissedConversation.invoke(
            chatId = chatId,
            acknowledgementKey = acknowledgementKey,
            departmentId = departmentId,
            message = message,
            pageTitle = pageTitle,
            conversationType = ConversationType.Chat
        )

        if (result.isSuccess()) {
            // The success data is cast straight to LeaveMessageResponse, so a success carrying any
            // other type throws here.
            val response = result.data as LeaveMessageResponse
            val chat = LiveChatUtil.getChatFromConvID(acknowledgementKey)
            // The conversation opens only if the response says it started, the chat is found
            // locally and it cannot show the queue. For example, a started but queued chat gives
            // false.
            val isConversationStarted = response.isConversationStarted() && chat != null && !chat.canShowQueue()
            model.invokeStartChatCallback(acknowledgementKey)

            val message = getChatOfflineResponseMessage(CommonUtil.getChannel())
            MobilistenUtil.showToast(0, message)
            model.sendRefreshBroadCast(
                chatId = response.chatId,
                conversationId = acknowledgementKey,
                shouldOpenConversation = isConversationStarted
            )

            LiveChatUtil.triggerChatListener("CHAT_MISSED", chat)

            ConversationsHelper.clearStartChatAcknowledgementIdIfMatches(acknowledgementKey)

            return
        }

        val errorData = result.getErrorData(SalesIQError.Module.Conversations)
        val error = result.error as SalesIQResult.Error
        model.invokeStartChatCallbackFailure(acknowledgementKey, error)

        // For these four errors the message is not marked failed. Instead brand status and the
        // form are refreshed for the chat's department.
        if (errorData == SalesIQError.Conversations.LeaveAsMissedConversationEmbedOnline ||
            errorData == SalesIQError.Conversations.EmailFieldIsMandatory ||
            errorData == SalesIQError.Conversations.NameFieldIsMandatory ||
            errorData == SalesIQError.Conversations.PhoneFieldIsMandatory
        ) {
            val chat = LiveChatUtil.getChatWithAnyId(chatId)
            model.syncBrandStatusUseCase(BrandComponent.Chat)

            val appStatus = model.getAppStatus(DepartmentsUtil.getDepartmentEntity(chat?.deptid))
            // The form is cleared before the forced sync, so the fallback below sees the freshly
            // synced form for the same appStatus.
            model.clearFormUseCase((appStatus))
            model.syncFormUseCase(forceSync = true, null, appStatus)
            model.handleFormAndDepartmentStatusDiffersFallback(chat, appStatus)
        } else {
            // The pending question is looked up by chatId, which is passed as its message id.
            model.updateMessageStatus(
                messageId = chatId,
                type = Message.Type.Question,
                status = Message.Status.Failure
            )

            MobilistenUtil.showToast(errorData.stringResourceId)
        }

        ConversationsHelper.clearStartChatAcknowledgementIdIfMatches(acknowledgementKey)
    }
}
