package com.zoho.livechat.android.modules.conversations.data.uts.handlers

import com.google.gson.JsonArray
import com.google.gson.JsonObject
import com.zoho.livechat.android.config.LDChatConfig
import com.zoho.livechat.android.modules.triggers.domain.entities.ActionType

/**
 * The visitor's tracked actions in this run of the app, which a trigger's initiation sends to the
 * server as the session's information. Only the latest [MAX_ACTIONS] are kept.
 */
class ConversationUtsEventsHandler {
    /**
     * Taken once, when the single instance is created. Every session info therefore reports the
     * same start time.
     */
    private val startTime = LDChatConfig.getServerTime()
    private val actions = ArrayDeque<JsonObject>()

    /** Records an action, with the custom action's name and the page it happened on. */
    @Synchronized
    fun onVisitorAction(actionType: ActionType, customActionName: String?, page: String?) {
        actions.addLast(JsonObject().apply {
            addProperty("action", actionType.value)
            customActionName?.let { addProperty("action_name", it) }
            page?.let { addProperty("page", it) }
            addProperty("time", LDChatConfig.getServerTime())
        })
        // Keeps the newest MAX_ACTIONS. The 21st action, for example, drops the oldest, leaving
        // 20.
        while (actions.size > MAX_ACTIONS) actions.removeFirst()
    }

    /** The session so far: when it started (server time) and its actions, oldest first. */
    @Synchronized
    fun getSessionInfo(): JsonObject = JsonObject().apply {
        addProperty("start_time", startTime)
        // Deep copies are returned so a caller editing the result cannot change the stored
        // actions.
        add("actions", JsonArray().apply { actions.forEach { add(it.deepCopy()) } })
    }

    companion object {
        const val MAX_ACTIONS = 20

        private val instance = ConversationUtsEventsHandler()

        /**
         * All callers share one instance, and with it one list of actions.
         */
        fun getInstance(): ConversationUtsEventsHandler = instance
    }
}
