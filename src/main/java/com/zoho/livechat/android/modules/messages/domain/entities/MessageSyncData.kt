package com.zoho.livechat.android.modules.messages.domain.entities

/**
 * How much of a chat's transcript is here: whether newer messages are left on the server past
 * the newest one synced, and whether the oldest one has been reached.
 */
data class MessageSyncData(
    val hasMoreDataAvailableAtBottom: Boolean = false,
    val isAllMessagesReceivedFromTop: Boolean = false
)
