package com.zoho.livechat.android.api

import com.google.android.gms.tasks.ChatTransferCallback
import com.zoho.livechat.android.coroutines.MobilistenCoroutine
import com.zoho.livechat.android.utils.LiveChatUtil
import kotlinx.coroutines.launch

/**
 * A request about a chat to its server conversation, answered (on the main thread) to
 * [apiResponseCallback]. Built one of three ways:
 * - (conversationId, message, sid, chatId): tells the operator what the visitor is typing in the
 *   chat [chatId] (the server's conversation [conversationId]), in the messaging session [sid];
 * - (visitorId, departmentId, chatId, callback): asks for the bot's chat [chatId] (the server's
 *   [visitorId]) to go to an operator of the department [departmentId];
 * - (), then its fields: mails the transcript of the server's conversation [departmentID] (the
 *   chat [conversationID]) to the address in [response].
 */
class ChatTransfer() {
    var chatID: String? = null
    var conversationID: String? = null
    var departmentID: String? = null
    var response: ArrayList<String>? = null
    var apiResponseCallback: ApiResponseCallback? = null

    /**
     * The no-argument constructor keeps this default; the other two constructors replace it.
     */
    private var action = "transcript"
    private var message: String? = null
    private var sid: String? = null
    private var transferDepartmentId: String? = null

    /** The server's answer: success, or its error code and message. */
    interface ApiResponseCallback {
        fun onSuccess()

        fun onFailure(code: Int, message: String?)
    }

    constructor(conversationId: String?, message: String?, sid: String?, chatId: String?) : this() {
        action = "typing"
        // The server's conversation id goes into departmentID, which start() sends as the path's
        // conversation id.
        this.departmentID = conversationId
        this.message = message
        this.sid = sid
        this.chatID = chatId
    }

    constructor(visitorId: String?, departmentId: String?, chatId: String?, callback: ChatTransferCallback) : this() {
        action = "transfer"
        // departmentID again holds the server's id; the target department is kept in
        // transferDepartmentId.
        this.departmentID = visitorId
        this.chatID = chatId
        this.transferDepartmentId = departmentId
        this.apiResponseCallback = callback
    }

    fun start() {
        // Without a server conversation id, no request is made and the callback is never called.
        val conversationId = departmentID ?: return
        MobilistenCoroutine.applicationScope.launch {
            val result = runCatching {
                ConversationActionsApiService.act(conversationId, action) {
                    // A null or empty chatID falls back to conversationID.
                    addProperty("chat_id", chatID?.takeIf { it.isNotEmpty() } ?: conversationID)
                    when (action) {
                        "typing" -> {
                            addProperty("sid", sid)
                            addProperty("text", message)
                        }
                        "transfer" -> addProperty("department_id", transferDepartmentId)
                        else -> addProperty("email", response?.firstOrNull())
                    }
                }
            }.onFailure { LiveChatUtil.log(it) }.getOrNull()
            // Without a callback, the result is dropped; a thrown failure has already been logged
            // above.
            val callback = apiResponseCallback ?: return@launch
            MobilistenCoroutine.dispatchInMain {
                if (result?.isSuccess() == true) {
                    callback.onSuccess()
                } else {
                    // -1 when the call threw or the answer carries no error code.
                    callback.onFailure(result?.error?.code ?: -1, result?.error?.message)
                }
            }
        }
    }
}
