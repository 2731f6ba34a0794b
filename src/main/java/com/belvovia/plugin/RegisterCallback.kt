/*
 * Passes the result of a registration to a Flutter MethodChannel.Result. A failure replies with
 * the code passed through LiveChatUtil.getString and the message. A success first sets the
 * screenshot ChatComponent's visibility to false and then replies "Success".
 */
package com.belvovia.plugin

import com.zoho.commons.ChatComponent
import com.zoho.livechat.android.listeners.RegisterListener
import com.zoho.livechat.android.utils.LiveChatUtil
import com.zoho.salesiqembed.ZohoSalesIQ

import io.flutter.plugin.common.MethodChannel

class RegisterCallback(val finalResult: MethodChannel.Result) : RegisterListener {
    override fun onFailure(fail: Int, error: String) {
        finalResult.error(LiveChatUtil.getString(fail), error, null)
    }

    override fun onSuccess() {
        ZohoSalesIQ.Chat.setVisibility(ChatComponent.screenshot, false)
        finalResult.success("Success")
    }
}
