package com.zoho.livechat.android.modules.conversations.domain.entities

import com.zoho.livechat.android.modules.core.domain.entities.Channel

/**
 * What the app set for a conversation, with its departments matched to the channel's.
 */
data class SalesIQConversationAttributes(
    val name: String?,
    val additionalInfo: String?,
    val displayPicture: String?,
    val encodedDisplayPicture: String?,
    val departments: List<Channel.Department>?,
    val customSecretFields: Map<String, String>?
)
