package com.zoho.livechat.android.modules.conversations.data.local.entities

/**
 * The bot that a conversation waits for after a trigger started it: its id and name, and whether
 * an intelligent trigger (which any bot may answer) started it.
 */
data class WaitingChatDetails(
    val attenderId: String?,
    val attenderName: String?,
    val isIntelligentTrigger: Boolean = false
)
