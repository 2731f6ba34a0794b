package com.zoho.salesiqembed.android.tracking

import android.content.Intent
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import com.zoho.livechat.android.config.DeviceConfig
import com.zoho.livechat.android.modules.conversations.data.local.entities.Bot
import com.zoho.livechat.android.modules.conversations.data.uts.handlers.ConversationUtsEventsHandler
import com.zoho.livechat.android.modules.triggers.data.TriggersRepository
import com.zoho.livechat.android.modules.triggers.domain.entities.ActionType
import com.zoho.livechat.android.provider.MobilistenInitProvider
import com.zoho.livechat.android.utils.LiveChatUtil
import com.zoho.livechat.android.utils.SalesIQCache
import java.util.Hashtable
import java.util.concurrent.ConcurrentHashMap

/**
 * The visitor tracking's view of the brand's synced trigger rules, and the triggers that it
 * delivers.
 */
object UTSUtil {

    /**
     * The bot that the rules start for the event ("widget_interaction", or "custom_actions" with
     * the action's name); null when no rule names one.
     */
    @JvmStatic
    fun getBot(event: String, name: String?): Bot? = TriggersRepository.getTriggerRule(event, name)?.bot

    /** How a custom action that starts a bot stands: the bot was started for it, or its start timed out. */
    enum class ActionState { Triggered, Delayed }

    /** By bot id: the custom actions that start the bot, with how each stands. */
    private val botTriggeredActions = ConcurrentHashMap<String, Map<String, ActionState>>()

    /** The custom actions whose synced rules start the bot, with how each stands (Triggered until told otherwise). */
    @JvmStatic
    fun getCustomActions(botId: String): HashMap<String, ActionState> =
        TriggersRepository.getTriggerRules()?.rules.orEmpty()
            .filter { it.event == TriggersRepository.CUSTOM_ACTIONS && it.bot?.id == botId }
            .mapNotNull { it.actionName }
            .associateWithTo(HashMap()) { botTriggeredActions[botId]?.get(it) ?: ActionState.Triggered }

    /** The bot's custom actions now stand as [state]. */
    @JvmStatic
    fun updateBotTriggeredActionsList(botId: String, state: ActionState, actions: Map<String, ActionState>) {
        // Every action gets the same state; the passed map supplies only the names. For example,
        // {a, b} with Delayed stores {a: Delayed, b: Delayed}, replacing whatever the bot had
        // before.
        botTriggeredActions[botId] = actions.mapValues { state }
    }

    /**
     * Tells the visitor tracking that the visitor performed the custom action (a trigger that the
     * tracking runs does not record it), on the app's page in front.
     */
    @JvmStatic
    fun performCustomAction(customActionName: String?) {
        // Reported as a click, together with the title of the app page currently in front.
        ConversationUtsEventsHandler.getInstance().onVisitorAction(ActionType.Clicked, customActionName, DeviceConfig.getCurrentAppPageTitle())
    }

    /** Whether the brand has the visitor tracking run its triggers; false before the rules sync. */
    @JvmStatic
    fun isTrackingEnabled(): Boolean = TriggersRepository.getTriggerRules()?.trackingEnabled == true

    /**
     * A trigger that the server delivered (acknowledgement_key, bot_id, bot_name,
     * is_intelligent_trigger): it is no longer pending, and the chat window that waits for it
     * loads its triggered chat ("triggered_chat").
     */
    @JvmStatic
    fun handleTrigger(trigger: Hashtable<*, *>) {
        // Removed before broadcasting so a handled trigger is no longer pending. Hashtable
        // equality is used, so an equal table is removed too.
        SalesIQCache.PENDING_TRIGGERS.remove(trigger)
        // Only receivers registered locally for "receivelivechat" get this.
        val intent = Intent("receivelivechat")
        intent.putExtra("message", "triggered_chat")
        intent.putExtra("acknowledgement_key", LiveChatUtil.getString(trigger["acknowledgement_key"]))
        intent.putExtra("bot_id", LiveChatUtil.getString(trigger["bot_id"]))
        intent.putExtra("bot_name", LiveChatUtil.getString(trigger["bot_name"]))
        intent.putExtra("is_intelligent_trigger", LiveChatUtil.getBoolean(trigger["is_intelligent_trigger"]))
        // Delivered in-process through the application's LocalBroadcastManager.
        LocalBroadcastManager.getInstance(MobilistenInitProvider.application()).sendBroadcast(intent)
    }
}
