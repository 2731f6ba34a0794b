/*
 * Attaches to each given chat the last message whose chatId matches its chid, taken from a single
 * call to the last-message use case. Feedback messages first get a ratingResponse text. A positive
 * rating gives a rating response; otherwise a non-empty rating message gives a feedback response;
 * otherwise a thanking response is used. Chats with no matching message, or a null message list,
 * pass through unchanged.
 */
package com.zoho.livechat.android.modules.conversations.ui

import com.zoho.livechat.android.models.SalesIQChat
import com.zoho.livechat.android.modules.messages.domain.entities.Message
import com.zoho.livechat.android.utils.LiveChatUtil

import com.zoho.livechat.android.provider.MobilistenInitProvider
import com.zoho.livechat.android.utils.extensions.isGreaterThan
import com.zoho.livechat.android.utils.extensions.isNotNullAndEmpty
import com.zoho.livechat.android.utils.extensions.orZero

internal suspend fun getLastMessageMappedConversations(chats: ArrayList<SalesIQChat>): ArrayList<SalesIQChat> {
    val result = ConversationsHelper.getLastMessage.invoke()
    val messages = result.data
    return chats.map {
        messages?.firstOrNull { lastMessage -> it.chid == lastMessage.chatId }?.let { message ->
            if (message.messageType == Message.Type.Feedback) {
                message.copy(
                    ratingResponse = if (message.attachment?.rating.isGreaterThan(0)) {
                        LiveChatUtil.getRatingResponse(
                            MobilistenInitProvider.application(),
                            message.attachment?.rating.orZero()
                        )
                    } else if (message.attachment?.ratingMessage.isNotNullAndEmpty()) {
                        LiveChatUtil.getFeedbackResponse(it, MobilistenInitProvider.application())
                    } else {
                        LiveChatUtil.getThankingResponse(it, MobilistenInitProvider.application())
                    }
                )
            } else message
        }?.let { message ->
            it.apply {
                // The chat object is mutated in place, so elements of the input list change too,
                // not only those in the returned list.
                this.lastMessage = message
            }
        } ?: it
    }.toCollection(ArrayList())
}
