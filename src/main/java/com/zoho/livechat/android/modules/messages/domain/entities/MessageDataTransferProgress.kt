package com.zoho.livechat.android.modules.messages.domain.entities

/**
 * How far a message's file has been sent: [progress] in percent, 0 to 100.
 */
data class MessageDataTransferProgress(
    val chatId: String,
    val messageId: String,
    val progress: Int
)
