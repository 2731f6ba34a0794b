/*
 * A coroutine body that only calls LDChatConfig.connectToWMS; the scope it receives is unused.
 */
package com.zoho.livechat.android.modules.messages.ui.fragments

import com.zoho.livechat.android.config.LDChatConfig
import kotlinx.coroutines.CoroutineScope

class TextChangedConnectToWms() : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        LDChatConfig.connectToWMS()
    }

}
