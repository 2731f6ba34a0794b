/*
 * After a configurable wait, reports a bot trigger failure for the acknowledgement id and then
 * clears the custom trigger state.
 */
package com.zoho.livechat.android.modules.conversations.ui

import com.zoho.livechat.android.modules.common.ui.result.entities.SalesIQError
import com.zoho.livechat.android.modules.common.ui.result.entities.SalesIQResult
import com.zoho.livechat.android.modules.triggers.ui.TriggersHelper

import kotlinx.coroutines.delay

internal suspend fun awaitBotTriggerTimeout(acknowledgementId: String) {
    // If the property is absent or non-numeric, such as "abc", the wait falls back to 10000 ms.
    val triggerWaitingDuration = System.getProperty("default_trigger_waiting_duration", "10000")?.toLongOrNull() ?: 10000L
    // If the coroutine is cancelled during this wait, neither the failure report nor the reset
    // runs.
    delay(triggerWaitingDuration)
    ConversationsHelper.invokeStartChatCallback(acknowledgementId, SalesIQResult(SalesIQError.BotsTriggerFailed))
    TriggersHelper.customAcknowledgementKey = null
    TriggersHelper.hasCustomChatId = null
}
