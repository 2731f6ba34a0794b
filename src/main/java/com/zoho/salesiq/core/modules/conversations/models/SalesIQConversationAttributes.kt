package com.zoho.salesiq.core.modules.conversations.models

import com.zoho.livechat.android.SIQDepartment

/**
 * What the app sets for a conversation that it starts.
 */
class SalesIQConversationAttributes(
    val name: String?,
    val additionalInfo: String?,
    val displayPicture: String?,
    val departments: List<SIQDepartment>?,
    val customSecretFields: Map<String, String>?
)
