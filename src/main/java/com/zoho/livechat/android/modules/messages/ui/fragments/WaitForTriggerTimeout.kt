/*
 * Waits for a bot trigger to time out, then logs the timeout, marks the bot's custom actions as
 * Delayed and enables the message input again. Because the wait is a suspending delay, cancelling
 * the calling coroutine before it ends skips every later step.
 */
package com.zoho.livechat.android.modules.messages.ui.fragments

import com.zoho.livechat.android.modules.common.domain.entities.DebugInfoData
import com.zoho.livechat.android.modules.conversations.data.local.entities.WaitingChatDetails
import com.zoho.livechat.android.modules.triggers.ui.TriggersHelper
import com.zoho.salesiqembed.android.tracking.UTSUtil
import kotlinx.coroutines.delay

internal suspend fun ChatFragment.waitForTriggerTimeout(waitingChatDetails: WaitingChatDetails) {
    TriggersHelper.triggerWaitingChatDetailsMap
    // Falls back to 10000 ms when the system property is missing or not a number, for example
    // "abc".
    val defaultDuration =
        System.getProperty("default_trigger_waiting_duration", "10000")
            ?.toLongOrNull() ?: 10000L
    delay(defaultDuration)

    chatViewModel.logDebugInfo(DebugInfoData.BotTriggerWaitingTimedOut(
        hashMapOf(
            "type" to "bot_trigger_waiting_timed_out",
            "bot_id" to waitingChatDetails.attenderId,
            "bot_name" to waitingChatDetails.attenderName
        )
    ))
    waitingChatDetails.attenderId?.let { botId ->
        val map =
            UTSUtil.getCustomActions(botId)
        UTSUtil.updateBotTriggeredActionsList(
            botId,
            UTSUtil.ActionState.Delayed,
            map
        )
    }

    chatViewHolder.msgEditText?.isEnabled = true
    chatViewHolder.inputParentLayout.alpha = 1.0f
}
