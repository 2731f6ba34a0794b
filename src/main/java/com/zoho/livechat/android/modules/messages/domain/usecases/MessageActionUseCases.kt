/*
 * Reports whether a message action is allowed by reading one messages repository setting for each
 * action: Reply, Edit, Delete and Read each map to their own flag.
 */
package com.zoho.livechat.android.modules.messages.domain.usecases

import com.zoho.livechat.android.modules.common.result.SalesIQResult
import com.zoho.livechat.android.modules.messages.data.repository.MessagesRepository
import com.zoho.livechat.android.modules.messages.domain.entities.MessageAction

internal class MessageActionUseCases(private val messagesRepository: MessagesRepository) {
fun isEnabled(messageAction: MessageAction): SalesIQResult<Boolean> {
    // Actions without a specific setting are treated as enabled
    var response = true
    when (messageAction) {
        MessageAction.Reply -> {
            response = messagesRepository.isMessageReplyEnabled()
        }

        MessageAction.Edit -> {
            response = messagesRepository.isMessageEditEnabled()
        }

        MessageAction.Delete -> {
            response = messagesRepository.isMessageDeleteEnabled()
        }

        MessageAction.Read -> {
            // Read is governed by the read receipt setting, not by a message-specific one.
            response = messagesRepository.isReadReceiptEnabled()
        }

        else -> {}
    }
    // Every branch, the else branch included, ends here with the Boolean wrapped in SalesIQResult.
    return SalesIQResult(response)
}

}
