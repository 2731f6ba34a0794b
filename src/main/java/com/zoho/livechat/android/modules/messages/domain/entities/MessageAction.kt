package com.zoho.livechat.android.modules.messages.domain.entities

/**
 * What the visitor can do with a message in the chat window. Reply, edit and delete follow the
 * channel's message actions; read follows its read receipts.
 */
enum class MessageAction {
    Reply,
    Edit,
    Delete,
    /**
     * Copy and Retry depend on no channel setting.
     */
    Copy,
    Retry,
    Read
}
