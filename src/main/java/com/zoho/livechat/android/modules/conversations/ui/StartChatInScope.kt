/*
 * Starts a chat from the current activity. It connects, then asks ConversationsHelper.canStartChat
 * whether a chat may start for the key and department. Depending on the answer, it opens the chat
 * window or reports the error through invokeErrorCallback. A null activity reports UnknownError at
 * once, with no check.
 */
package com.zoho.livechat.android.modules.conversations.ui

import android.app.Activity
import com.zoho.livechat.android.config.LDChatConfig
import com.zoho.livechat.android.modules.common.ui.result.callbacks.ZohoSalesIQResultCallback
import com.zoho.livechat.android.modules.common.ui.result.entities.SalesIQError
import com.zoho.livechat.android.modules.core.domain.entities.Channel
import kotlin.jvm.internal.Ref

internal fun startChatInScope(
    currentActivity: Activity?,
    acknowledgementKey: String,
    department: Channel.Department?,
    customChatId: String?,
    callback: ZohoSalesIQResultCallback?,
    legacyCallback: ZohoSalesIQResultCallback?,
    question: String?,
) {
    // The connection is requested before the activity check, so it happens even when the start
    // fails for lack of an activity.
    LDChatConfig.connectToWMS()
    currentActivity?.let { activity ->
        ConversationsHelper.canStartChat(
            acknowledgementKey,
            includeDepartments = false,
            departmentId = department?.id
        ) { result ->
            // A chat that waits for the pre-chat form's answers opens too: its window asks them.
            if (result.isSuccess || result.error == SalesIQError.WaitingForUserInputToStartChatAsPreChatFormEnabled) {
                // The ref carries the custom chat id into openChatWindow. A null customChatId
                // makes the window use the acknowledgement key as chid.
                val chidRef = Ref.ObjectRef<String?>()
                chidRef.element = customChatId
                openChatWindow(
                    acknowledgementKey,
                    callback,
                    legacyCallback,
                    activity,
                    question,
                    department,
                    chidRef,
                )
            } else {
                // A failed check with no error set is reported as UnknownError.
                invokeErrorCallback(callback, legacyCallback, acknowledgementKey, result.error ?: SalesIQError.UnknownError)
            }
        }
    } ?: invokeErrorCallback(callback, legacyCallback, acknowledgementKey, SalesIQError.UnknownError)
}
