package com.zoho.salesiqembed.android.tracking

import com.zoho.livechat.android.modules.conversations.data.local.entities.Bot
import com.zoho.livechat.android.modules.triggers.data.TriggersRepository

/**
 * The visitor tracking's view of the brand's synced trigger rules.
 */
object UTSUtil {

    /**
     * The bot that the rules start for the event ("widget_interaction", or "custom_actions" with
     * the action's name); null when no rule names one.
     */
    @JvmStatic
    fun getBot(event: String, name: String?): Bot? = TriggersRepository.getTriggerRule(event, name)?.bot

    /** Whether the brand has the visitor tracking run its triggers; false before the rules sync. */
    @JvmStatic
    fun isTrackingEnabled(): Boolean = TriggersRepository.getTriggerRules()?.trackingEnabled == true
}
