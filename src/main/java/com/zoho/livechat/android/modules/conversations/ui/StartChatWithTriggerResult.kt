/*
 * Acts on the outcome of a start-chat trigger check. Success, or a pending pre-chat form, leads to
 * openChatWindowIfBotAvailable with the same arguments. The two branches differ only in the last
 * argument: null on success, and the pre-chat-form error otherwise. Any other failure goes to
 * invokeErrorCallback.
 */
package com.zoho.livechat.android.modules.conversations.ui

import android.app.Activity
import com.zoho.livechat.android.modules.common.ui.result.callbacks.ZohoSalesIQResultCallback
import com.zoho.livechat.android.modules.common.ui.result.entities.SalesIQError
import com.zoho.livechat.android.modules.common.ui.result.entities.SalesIQResult
import com.zoho.livechat.android.modules.core.domain.entities.Channel
import kotlinx.coroutines.CoroutineScope

internal suspend fun startChatWithTriggerResult(
    result: SalesIQResult, customActionName: String?,
    acknowledgementKey: String, hasCustomChatId: Boolean, department: Channel.Department?,
    callback: ZohoSalesIQResultCallback?, legacyCallback: ZohoSalesIQResultCallback?, scope: CoroutineScope,
    activity: Activity,
) {
    if (result.isSuccess) {
        // Success passes null for the pre-chat-form argument.
        openChatWindowIfBotAvailable(customActionName, acknowledgementKey, hasCustomChatId, department, callback, legacyCallback, scope, activity, null)
    } else if(result.error == SalesIQError.WaitingForUserInputToStartChatAsPreChatFormEnabled) {
        val preChatFormTrigger = if (result.error == SalesIQError.WaitingForUserInputToStartChatAsPreChatFormEnabled) {
            SalesIQError.WaitingForUserInputToStartChatAsPreChatFormEnabled
        } else {
            null
        }
        openChatWindowIfBotAvailable(
            customActionName,
            acknowledgementKey,
            hasCustomChatId,
            department,
            callback,
            legacyCallback,
            scope,
            activity,
            preChatFormTrigger
        )
    }else {
        // This branch needs result.error to be set, because a null error throws at the !! before
        // any callback runs.
        invokeErrorCallback(
            callback = callback,
            legacyCallback = legacyCallback,
            acknowledgementKey = acknowledgementKey,
            salesIQError = result.error!!
        )
    }
}
