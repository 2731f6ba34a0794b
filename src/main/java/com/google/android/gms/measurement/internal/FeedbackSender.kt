package com.google.android.gms.measurement.internal

import com.zoho.livechat.android.api.ConversationActionsApiService
import com.zoho.livechat.android.utils.LiveChatUtil
import kotlinx.coroutines.runBlocking

/**
 * The visitor's feedback on the conversation [conversationId] (the server's id of it), sent
 * off the main thread: its rating ([isRating], [value] is 1, 2 or 3) or its
 * comment ([value] is the text).
 */
class FeedbackSender(private val conversationId: String?, private val value: String?, private val isRating: Boolean) : Thread() {

    override fun run() {
        // Without a conversation id, nothing is sent.
        val conversationId = conversationId ?: return
        // runBlocking blocks this worker thread until the call returns, not the caller's.
        val result = runBlocking {
            ConversationActionsApiService.act(conversationId, "rating") {
                // A rating and a comment both go to the "rating" action; only the property name
                // tells them apart.
                addProperty(if (isRating) "rating" else "feedback", value)
            }
        }
        // A failure is only logged; nothing is retried or reported back.
        result.error?.let { LiveChatUtil.log(it) }
    }
}
