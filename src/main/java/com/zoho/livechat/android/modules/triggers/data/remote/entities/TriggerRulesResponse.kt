package com.zoho.livechat.android.modules.triggers.data.remote.entities

import com.google.gson.annotations.SerializedName
import com.zoho.livechat.android.modules.conversations.data.local.entities.Bot

/**
 * The brand's trigger rules, and whether the visitor tracking runs them (intelligent triggers).
 * Kept as JSON in the preferences once synced.
 */
data class TriggerRulesResponse(
    @SerializedName("tracking_enabled") val trackingEnabled: Boolean?,
    @SerializedName("rules") val rules: List<Rule>?
) {
    /**
     * A rule: the event that sets it off ("widget_interaction", "custom_actions" with the action's
     * name, "landed_on_app", "accessed_any_page_on_app"), the bot it starts and how long it waits
     * after the event, in milliseconds.
     */
    data class Rule(
        @SerializedName("id") val id: String?,
        @SerializedName("event") val event: String?,
        @SerializedName("action_name") val actionName: String?,
        @SerializedName("bot") val bot: Bot?,
        @SerializedName("delay") val delay: Long?
    )
}
