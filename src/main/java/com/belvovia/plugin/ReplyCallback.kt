/*
 * Turns an SDK result into at most one reply on a Flutter MethodChannel.Result, and classId shapes
 * what a success sends. Id 0 replies "Success", ids 1 and 2 send the map of a SalesIQConversation,
 * and any other id sends the map of a VisitorChat. Every branch is gated by element 0 of a
 * BooleanArray that the caller shares, so callbacks holding the same array answer the Result only
 * once between them. Every failure takes the same form: the SDK error's code, passed through
 * LiveChatUtil.getString, and its message. If there is no error object, the reply is code "100"
 * and "Unknown error".
 */
package com.belvovia.plugin

import com.zoho.livechat.android.VisitorChat
import com.zoho.livechat.android.modules.common.ui.result.callbacks.ZohoSalesIQResultCallback
import com.zoho.livechat.android.modules.common.ui.result.entities.SalesIQResult
import com.zoho.livechat.android.modules.conversations.models.SalesIQConversation
import com.zoho.livechat.android.utils.LiveChatUtil

import io.flutter.plugin.common.MethodChannel

class ReplyCallback(val isCallBackInvoked: BooleanArray, val reply: MethodChannel.Result, val classId: Int) : ZohoSalesIQResultCallback {
    override fun onComplete(result: SalesIQResult) {
        when (this.classId) {
            0 -> {
                // The caller must set isCallBackInvoked[0] to true beforehand. Clearing it before
                // replying means that any later onComplete sharing this array sends nothing.
                if (isCallBackInvoked[0]) {
                    isCallBackInvoked[0] = false
                    if (result.isSuccess) {
                        reply.success("Success")
                    } else {
                        val error = result.error
                        if (error != null) {
                            reply.error(LiveChatUtil.getString(error.code), error.message, null)
                        } else {
                            reply.error("100", "Unknown error", null)
                        }
                    }
                }
            }
            1 -> {
                if (isCallBackInvoked[0]) {
                    isCallBackInvoked[0] = false
                    if (result.isSuccess) {
                        // A success with null data is still passed on here, as a null
                        // conversation, to getChatMapObject.
                        reply.success(MobilistenPlugin.getChatMapObject(result.data as SalesIQConversation?))
                    } else {
                        val error = result.error
                        if (error != null) {
                            reply.error(LiveChatUtil.getString(error.code), error.message, null)
                        } else {
                            reply.error("100", "Unknown error", null)
                        }
                    }
                }
            }
            2 -> {
                if (isCallBackInvoked[0]) {
                    isCallBackInvoked[0] = false
                    // Unlike branch 1, a success that carries no data goes to the error path. If
                    // result.error is also null there, the reply is code "100".
                    if (result.isSuccess && result.data != null) {
                        reply.success(MobilistenPlugin.getChatMapObject(result.data as SalesIQConversation))
                    } else {
                        val error = result.error
                        if (error != null) {
                            reply.error(LiveChatUtil.getString(error.code), error.message, null)
                        } else {
                            reply.error("100", "Unknown error", null)
                        }
                    }
                }
            }
            else -> {
                // Every classId other than 0, 1 or 2 lands here and maps the data as a
                // VisitorChat, passing false as the second argument.
                if (isCallBackInvoked[0]) {
                    isCallBackInvoked[0] = false
                    if (result.isSuccess && result.data != null) {
                        reply.success(MobilistenPlugin.getChatMapObject(result.data as VisitorChat?, false))
                    } else {
                        val error = result.error
                        if (error != null) {
                            reply.error(LiveChatUtil.getString(error.code), error.message, null)
                        } else {
                            reply.error("100", "Unknown error", null)
                        }
                    }
                }
            }
        }
    }
}
