package com.zoho.livechat.android.modules.conversations.models

/**
 * How a department is reached.
 */
enum class CommunicationMode {
    /**
     * CHAT is the only mode this enum offers.
     */
    CHAT
}
