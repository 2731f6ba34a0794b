package com.zoho.livechat.android.modules.messages.domain.usecases

import com.zoho.livechat.android.modules.common.result.SalesIQResult
import com.zoho.livechat.android.modules.messages.data.repository.MessagesRepository

/**
 * The check whether a chat's feedback card can no longer be answered, taking whether to measure
 * by the server's clock and the chat id.
 */
internal class GetIsFeedbackExpiredUseCase(private val messagesRepository: MessagesRepository) {
    /**
     * Always succeeds. It hands back the check itself, to be run later in a coroutine, not the
     * check's answer.
     */
    operator fun invoke(): SalesIQResult<suspend (Boolean, String) -> Boolean> = SalesIQResult(messagesRepository::isFeedbackExpired)
}
