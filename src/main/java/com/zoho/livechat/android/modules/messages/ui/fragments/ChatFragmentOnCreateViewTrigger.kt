/*
 * Fires the trigger API for the current conversation with options read from the fragment
 * arguments, then reacts to the result. On success only the start-chat flag is dropped. On failure
 * an error toast may appear when a waiting chat already has an attender, and the fragment falls
 * back to a temporary chat with no conversation, enabled input and an empty message list. Whatever
 * the outcome, a custom action can also be passed on to the tracking socket.
 */
package com.zoho.livechat.android.modules.messages.ui.fragments

import com.velrolin.app.R
import com.zoho.livechat.android.modules.common.result.SalesIQResult
import com.zoho.livechat.android.modules.common.ui.entities.SalesIQError
import com.zoho.livechat.android.modules.common.ui.entities.getErrorData
import com.zoho.livechat.android.modules.triggers.domain.entities.ActionType
import com.zoho.livechat.android.modules.triggers.ui.TriggersHelper
import com.zoho.livechat.android.utils.LiveChatUtil
import com.zoho.livechat.android.utils.MobilistenUtil
import com.zoho.livechat.android.utils.extensions.isNotNullAndEmpty
import com.zoho.livechat.android.utils.extensions.orFalse
import com.zoho.salesiqembed.android.tracking.UTSUtil

/**
 * Calls the trigger API for the current conversation.
 * On failure an error toast is shown when an operator is already attending, the conversation
 * is reset and the message input is enabled again.
 */
internal suspend fun ChatFragment.runStartTrigger() {
    val customActionName = mArguments?.getString("custom_action_name", null)
    // A missing action type defaults to "clicked", and an unrecognised one falls back to Clicked
    // below.
    val actionType = mArguments?.getString("action_type", null) ?: "clicked"
    val result =
        chatViewModel.initiateTriggerApi(
            ActionType.from(actionType) ?: ActionType.Clicked,
            currentConversationId!!,
            mArguments?.getString("bot_id", null),
            LiveChatUtil.getLanguage(),
            customActionName,
            mArguments?.getBoolean("has_custom_chat_id") == true,
            mArguments?.getBoolean("should_use_trigger_cache") == true,
            mArguments?.getBoolean("ignore_delay") == true,
            mArguments?.getBoolean("is_widget_interaction", false).orFalse(),
        )
    if (result.isSuccess) {
        mArguments?.remove("is_from_start_chat")
    }
    // The error is only mapped on failure; the GeneralError given on success is never read,
    // because only the failure branch uses this value.
    val error =
        if (!result.isSuccess) {
            result.error?.getErrorData(SalesIQError.Module.Trigger) ?: SalesIQError.GeneralError
        } else {
            SalesIQError.GeneralError
        }
    if (!result.isSuccess) {
        val resultError = result.error as SalesIQResult.Error
        val recentWaitingChat = TriggersHelper.getWaitingChatDetails(currentConversationId)
        val attenderId = recentWaitingChat?.attenderId
        // A failure reporting TriggerNotAvailable, or one with no attending operator, ends without
        // any toast.
        if (attenderId != null && error != SalesIQError.Trigger.TriggerNotAvailable) {
            val errorMessage = resultError.message
            if (errorMessage.isNotNullAndEmpty()) {
                MobilistenUtil.showToast(0, errorMessage!!)
            } else {
                MobilistenUtil.showToast(R.string.mobilisten_general_failure_error)
            }
        }
        mArguments?.remove("is_from_start_chat")
        // Resetting to temp_chid with a null conversation id leaves the fragment with no active
        // conversation.
        currentChatId = "temp_chid"
        currentConversationId = null
        chatViewHolder.msgEditText?.isEnabled = true
        chatViewHolder.inputParentLayout.alpha = 1F
        botTriggerWaitingJob?.cancel()
        loadMessagesToAdapter(emptyList())
    }
    // Runs after both outcomes and needs the flag plus a non-empty custom action name.
    if (mArguments?.getBoolean("should_update_to_vts_socket") == true && customActionName.isNotNullAndEmpty()) {
        UTSUtil.performCustomAction(customActionName)
    }
}
