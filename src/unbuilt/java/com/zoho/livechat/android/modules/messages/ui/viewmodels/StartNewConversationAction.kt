/*
 * Starts a chat conversation through the view model's startNewConversation use case, keyed by the
 * acknowledgement key, then handles the result. On success it looks up the stored chat and warns
 * the user when the chat is offline. It then broadcasts a local "receivelivechat" refresh intent
 * and fires the start-chat callback. On failure it fires the failure callback. Embed-offline and
 * mandatory-field errors trigger a brand and form resync, and other errors show a toast. Both
 * outcomes clear the stored acknowledgement id when it matches and reset chatOpeningApiInProgress
 * to false.
 */
package com.zoho.livechat.android.modules.messages.ui.viewmodels

import android.content.Intent

import androidx.localbroadcastmanager.content.LocalBroadcastManager

import com.zoho.livechat.android.config.DeviceConfig
import com.zoho.livechat.android.modules.brand.domain.entities.BrandComponent
import com.zoho.livechat.android.modules.common.ui.entities.SalesIQError
import com.zoho.livechat.android.modules.common.ui.entities.getErrorData
import com.zoho.livechat.android.modules.common.ui.ktx.getChatOfflineResponseMessage
import com.zoho.livechat.android.modules.common.ui.utils.CommonUtil
import com.zoho.livechat.android.modules.conversations.domain.entities.ConversationType
import com.zoho.livechat.android.modules.conversations.ui.ConversationsHelper
import com.zoho.livechat.android.provider.MobilistenInitProvider
import com.zoho.livechat.android.utils.DepartmentsUtil
import com.zoho.livechat.android.utils.LiveChatUtil
import com.zoho.livechat.android.utils.MobilistenUtil

class StartNewConversationAction(
    private val chatViewModel: ChatViewModel,
    private val acknowledgementKey: String,
    private val departmentId: String?,
    private val chatStatus: Int,
    private val isBotAttender: Boolean,
    private val attenderEmail: String?,
    private val attenderId: String?
) {

    /**
     * The body runs inside with(chatViewModel), so unqualified names such as startNewConversation
     * and chatId are view-model members.
     */
    suspend operator fun invoke(): Unit = with(chatViewModel) {
        // The fifth argument is true only when chatStatus is 5 or 6; for example, 6 passes true
        // and 3 passes false.
        val result = startNewConversation.invoke(
            acknowledgementKey,
            null,
            departmentId,
            ConversationType.Chat,
            (chatStatus == 5 || chatStatus == 6),
            isBotAttender,
            attenderEmail,
            attenderId,
            DeviceConfig.getCurrentAppPageTitle(),
            null
        )
        if (result.isSuccess) {
            var chat = LiveChatUtil.getChatFromConvID(acknowledgementKey)
            // A status of 3 only adds a toast with the channel's offline response message; the
            // refresh broadcast below still goes out.
            if (chat?.status == 3) {
                MobilistenUtil.showToast(
                    0,
                    CommonUtil.getChannel().getChatOfflineResponseMessage()
                )
            }
            LocalBroadcastManager.getInstance(MobilistenInitProvider.application()!!).sendBroadcast(
                Intent("receivelivechat").apply {
                    putExtra("message", "refreshchat")

                    // StartWaitingTimer is added only when a chat was found and canShowQueue
                    // returns false; a null chat adds neither.
                    chat?.let {
                        if (!it.canShowQueue()) {
                            putExtra("StartWaitingTimer", true)
                        }
                    }

                    // chid is put as null when no chat is stored for the acknowledgement key.
                    putExtra("chid", chat?.chid)
                    putExtra("conversation_id", acknowledgementKey)
                })
            invokeStartChatCallback(acknowledgementKey)
            ConversationsHelper.clearStartChatAcknowledgementIdIfMatches(acknowledgementKey)
            chatOpeningApiInProgress = false
        } else {
            val error = result.error?.getErrorData(SalesIQError.Module.Conversations)
                ?: SalesIQError.GeneralError
            // This assumes a failed result carries an error; the GeneralError fallback above only
            // affects which branch runs and which toast is shown.
            invokeStartChatCallbackFailure(acknowledgementKey, result.error!!)
            when (error) {
                is SalesIQError.Conversations.CannotCreateNewConversationAsEmbedIsOffline,
                is SalesIQError.Conversations.EmailFieldIsMandatory,
                is SalesIQError.Conversations.NameFieldIsMandatory,
                is SalesIQError.Conversations.PhoneFieldIsMandatory -> {
                    // The chat is looked up by the view model's chatId, not by the acknowledgement
                    // key, and may be null.
                    var chat = LiveChatUtil.getChatWithAnyId(chatId)

                    // Brand status is synced before the app status is computed, so the form is
                    // cleared and resynced against the refreshed state.
                    syncBrandStatusUseCase.invoke(BrandComponent.Chat)

                    val appStatus = getAppStatus(DepartmentsUtil.getDepartmentEntity(chat?.deptid))
                    clearFormUseCase.invoke(appStatus)
                    syncFormUseCase.invoke(true, appStatus)

                    handleFormAndDepartmentStatusDiffersFallback(chat, appStatus)
                    ConversationsHelper.clearStartChatAcknowledgementIdIfMatches(acknowledgementKey)
                    chatOpeningApiInProgress = false
                }
                else -> {
                    MobilistenUtil.showToast(error.stringResourceId)
                    ConversationsHelper.clearStartChatAcknowledgementIdIfMatches(acknowledgementKey)
                    chatOpeningApiInProgress = false
                }
            }
        }
    }
}
