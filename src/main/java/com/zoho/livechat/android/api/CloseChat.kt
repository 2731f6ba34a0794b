package com.zoho.livechat.android.api

import com.zoho.livechat.android.utils.LiveChatUtil
import kotlinx.coroutines.runBlocking

/**
 * Ends the visitor's conversation [conversationId] (the server's id of it) on the server, off the
 * main thread; the server then pushes the end, which closes the conversation here. [classId] 0:
 * the visitor ended it from the chat window.
 */
class CloseChat(private val classId: Int) : Thread() {
    var conversationId: String? = null

    override fun run() {
        val conversationId = conversationId ?: return
        // Only classId 0 names the visitor as the ender; any other value sends ended_by as null.
        // This thread waits until the server answers.
        val result = runBlocking { ConversationActionsApiService.act(conversationId, "close") { addProperty("ended_by", if (classId == 0) "visitor" else null) } }
        result.error?.let { LiveChatUtil.log(it) }
    }
}
