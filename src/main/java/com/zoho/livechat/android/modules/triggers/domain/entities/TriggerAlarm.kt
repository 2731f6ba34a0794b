package com.zoho.livechat.android.modules.triggers.domain.entities

/**
 * A trigger whose rule asks for a delay, scheduled to start at [triggerTime] (device time, in
 * milliseconds) with what its initiation was given.
 */
data class TriggerAlarm(
    val ruleId: String,
    val triggerTime: Long,
    val customActionName: String?,
    val botId: String?,
    val acknowledgementKey: String?,
    val currentPage: String?,
    val language: String?,
    val hasCustomChatId: Boolean,
    val triggerCacheOnly: Boolean,
    val shouldUseTriggerCache: Boolean,
    val addConversationOnlyIfOneDepartmentPresent: Boolean
)
