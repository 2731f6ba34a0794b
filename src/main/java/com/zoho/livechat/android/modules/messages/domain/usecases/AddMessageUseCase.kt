package com.zoho.livechat.android.modules.messages.domain.usecases

import com.zoho.livechat.android.modules.messages.data.repository.MessagesRepository

/**
 * Holds only the repository; this class declares no body of its own.
 */
internal class AddMessageUseCase(private val messagesRepository: MessagesRepository)
