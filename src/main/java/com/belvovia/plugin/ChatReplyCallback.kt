/*
 * Forwards the outcome of an SDK call to a Flutter MethodChannel.Result, and classId decides what
 * a success sends. Any nonzero id sends the map built from a SalesIQNotificationPayload. An id of
 * 0 sends the map of a VisitorChat. On failure, both modes reply with the SDK error's code, passed
 * through LiveChatUtil.getString, and its message; if there is no error object, they reply with
 * code "100" and "Unknown error".
 */
package com.belvovia.plugin

import com.zoho.livechat.android.VisitorChat
import com.zoho.livechat.android.modules.common.ui.result.callbacks.ZohoSalesIQResultCallback
import com.zoho.livechat.android.modules.common.ui.result.entities.SalesIQResult
import com.zoho.livechat.android.modules.notifications.sdk.entities.SalesIQNotificationPayload
import com.zoho.livechat.android.utils.LiveChatUtil

import io.flutter.plugin.common.MethodChannel

class ChatReplyCallback(val reply: MethodChannel.Result, val classId: Int) : ZohoSalesIQResultCallback {
    override fun onComplete(result: SalesIQResult) {
        if (this.classId != 0) {
            if (result.isSuccess) {
                reply.success(MobilistenPlugin.Notification.getPayloadMap(result.data as SalesIQNotificationPayload?))
            } else {
                val exception = result.error
                if (exception != null) {
                    reply.error(LiveChatUtil.getString(exception.code), exception.message, null)
                } else {
                    reply.error("100", "Unknown error", null)
                }
            }
            return
        }
        // Unlike the nonzero branch, a success without data is not sent on here; it falls through
        // to the error reply below.
        if (result.isSuccess && result.data != null) {
            reply.success(MobilistenPlugin.getChatMapObject(result.data as VisitorChat?, false))
            return
        }
        val exception = result.error
        if (exception != null) {
            reply.error(LiveChatUtil.getString(exception.code), exception.message, null)
        } else {
            reply.error("100", "Unknown error", null)
        }
    }
}
