/*
 * Listens for the outcome of unregistering and sends nothing back. Success and failure alike set
 * the screenshot ChatComponent's visibility to false.
 */
package com.belvovia.plugin

import com.zoho.commons.ChatComponent
import com.zoho.livechat.android.listeners.UnRegisterListener
import com.zoho.salesiqembed.ZohoSalesIQ

class UnRegisterCallback : UnRegisterListener {
    override fun onFailure(fail: Int, error: String) {
        ZohoSalesIQ.Chat.setVisibility(ChatComponent.screenshot, false)
    }

    override fun onSuccess() {
        ZohoSalesIQ.Chat.setVisibility(ChatComponent.screenshot, false)
    }
}
