package com.zoho.livechat.android.modules.conversations.domain.entities

/**
 * What a conversation is started for.
 */
enum class ConversationType {
    /**
     * Each value is sent as its lowercased name, "chat" or "audio", in a start request's "type".
     */
    Chat, Audio
}
