package com.zoho.livechat.android.modules.messages.domain.usecases

import com.zoho.livechat.android.modules.common.result.SalesIQResult
import com.zoho.livechat.android.modules.messages.data.repository.MessagesRepository

/**
 * Tells the server that the visitor read the operators' messages up to this one, when the
 * channel's read receipts are on.
 */
internal class ReadMessageUseCase(private val messagesRepository: MessagesRepository) {
    /**
     * With read receipts off, the server is never called and the result wraps 0 instead of the
     * repository's answer.
     */
    suspend operator fun invoke(conversationId: String?, messageUID: String): SalesIQResult<Int> =
        if (messagesRepository.isReadReceiptEnabled()) messagesRepository.readMessage(conversationId, messageUID) else SalesIQResult(0)
}
