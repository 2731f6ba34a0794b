/*
 * Passes the given debug info data to the view model's logDebugInfo use case as a suspending call.
 */
package com.zoho.livechat.android.modules.messages.ui.viewmodels

import com.zoho.livechat.android.modules.common.domain.entities.DebugInfoData

internal class LogDebugInfoAction(
    private val model: ChatViewModel,
    private val debugInfoData: DebugInfoData
) {
    suspend fun run() {
        model.logDebugInfo.invoke(debugInfoData)
    }
}
