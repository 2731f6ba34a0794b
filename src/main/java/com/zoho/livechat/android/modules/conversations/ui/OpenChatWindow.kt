/*
 * Registers a start-chat caller's callbacks and opens the chat screen. The callbacks go into the
 * ConversationsHelper maps under the chat's conversation id when a chat with one is given, and
 * under the acknowledgement key otherwise. completeStartChatCallbacks can then find them by that
 * key. The intent carries the same key as acknowledgement_key, so the screen and the stored
 * callbacks agree.
 */
package com.zoho.livechat.android.modules.conversations.ui

import android.app.Activity
import android.content.Intent
import com.zoho.livechat.android.models.SalesIQChat
import com.zoho.livechat.android.modules.common.ui.result.callbacks.ZohoSalesIQResultCallback
import com.zoho.livechat.android.modules.core.domain.entities.Channel
import com.zoho.livechat.android.ui.activities.ChatActivity
import kotlin.jvm.internal.Ref

internal fun openChatWindow(
    acknowledgementKey: String, callback: ZohoSalesIQResultCallback?, legacyCallback: ZohoSalesIQResultCallback?,
    activity: Activity, question: String?, department: Channel.Department?,
    chidRef: Ref.ObjectRef<String?>,
    shouldReopenChat: Boolean = false,
    chat: SalesIQChat? = null,
    updateCallbacks: Boolean = true,
) {
    // When updateCallbacks is false, the maps are left untouched and only the window opens.
    if (updateCallbacks) {
        // An existing conversation replaces the acknowledgement key: the old key is dropped from
        // the acknowledgement ids and the conversation id is tracked instead.
        if (chat?.convID != null) {
            if (ConversationsHelper.startChatAcknowledgementIds.contains(acknowledgementKey)) {
                ConversationsHelper.startChatAcknowledgementIds.remove(acknowledgementKey)
            }
            ConversationsHelper.startChatAcknowledgementIds.add(chat.convID)
            callback?.let { ConversationsHelper.startChatCallbacks[chat.convID] = it }
            legacyCallback?.let { ConversationsHelper.startChatLegacyCallbacks[chat.convID] = it }
        } else {
            callback?.let { ConversationsHelper.startChatCallbacks[acknowledgementKey] = it }
            legacyCallback?.let { ConversationsHelper.startChatLegacyCallbacks[acknowledgementKey] = it }
        }
    }

    val intent = Intent(activity, ChatActivity::class.java).apply {
        if (shouldReopenChat) {
            putExtra("should_reopen_chat", true)
        }
        putExtra("is_from_start_chat", true)
        putExtra("question", question)
        if (department != null) {
            putExtra("department_id", department.id)
            putExtra("department_name", department.name)
        }
        chat?.let { chat ->
            putExtra("acknowledgement_key", chat.convID)
            // The chid falls back to convID when the chat has none.
            putExtra("chid", chat.chid ?: chat.convID)
        } ?: run {
            putExtra("acknowledgement_key", acknowledgementKey)
            // Without a chat, the custom id in chidRef is used, else the key. For example, a null
            // element with key "k1" gives chid "k1".
            putExtra("chid", chidRef.element ?: acknowledgementKey)
        }
        putExtra("mode", "SINGLETASK")
        // Assigning flags replaces any earlier flags with NEW_TASK alone.
        flags = Intent.FLAG_ACTIVITY_NEW_TASK
    }
    activity.startActivity(intent)
}
