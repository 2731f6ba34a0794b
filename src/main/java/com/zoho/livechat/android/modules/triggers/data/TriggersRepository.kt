package com.zoho.livechat.android.modules.triggers.data

import android.app.Application
import com.google.gson.reflect.TypeToken
import com.zoho.livechat.android.config.LDChatConfig
import com.zoho.livechat.android.coroutines.MobilistenCoroutine
import com.zoho.livechat.android.messaging.wms.common.WmsUtil
import com.zoho.livechat.android.models.SalesIQChat
import com.zoho.livechat.android.modules.common.DataModule
import com.zoho.livechat.android.modules.common.data.remote.responses.toSalesIQResult
import com.zoho.livechat.android.modules.common.data.repositories.CommonRepository
import com.zoho.livechat.android.modules.common.result.SalesIQResult
import com.zoho.livechat.android.modules.common.ui.result.entities.SalesIQError
import com.zoho.livechat.android.modules.commonpreferences.data.local.CommonPreferencesLocalDataSource
import com.zoho.livechat.android.modules.conversations.data.uts.handlers.ConversationUtsEventsHandler
import com.zoho.livechat.android.modules.conversations.ui.ConversationsHelper
import com.zoho.livechat.android.modules.core.domain.entities.Channel
import com.zoho.livechat.android.modules.messages.data.remote.responses.MessageResponse
import com.zoho.livechat.android.modules.messages.data.repository.MessagesRepository
import com.zoho.livechat.android.modules.messages.data.repository.mapper.toDomainEntity
import com.zoho.livechat.android.modules.triggers.data.local.TriggerCache
import com.zoho.livechat.android.modules.triggers.data.remote.TriggersRemoteDataSource
import com.zoho.livechat.android.modules.triggers.data.remote.entities.TriggerResponse
import com.zoho.livechat.android.modules.triggers.data.remote.entities.TriggerRulesResponse
import com.zoho.livechat.android.modules.triggers.domain.entities.ActionType
import com.zoho.livechat.android.modules.triggers.domain.entities.TriggerAlarm
import com.zoho.livechat.android.provider.CursorUtility
import com.zoho.livechat.android.provider.MobilistenInitProvider
import com.zoho.livechat.android.utils.HashtableUtil
import com.zoho.livechat.android.utils.LiveChatUtil
import com.zoho.salesiqembed.android.tracking.UTSUtil
import java.util.EnumMap
import java.util.Hashtable
import java.util.UUID
import java.util.concurrent.ConcurrentHashMap
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.withLock
import com.zoho.livechat.android.modules.common.ui.result.entities.SalesIQResult as UiSalesIQResult

/**
 * Holds the data sources triggers need. Each is created on first use through lazy, so building the
 * repository does no singleton lookups until a member is touched.
 */
internal class TriggersRepository(val application: Application) {

    private val triggersRemoteDataSource by lazy {
        TriggersRemoteDataSource.getInstance()
    }
    private val conversationUtsEventsHandler by lazy {
        ConversationUtsEventsHandler.getInstance()
    }
    private val commonRepository by lazy {
        CommonRepository.getInstance(application)
    }
    /**
     * Lazy like the others, so the application is only handed to the preferences source when it is
     * first read.
     */
    private
    val commonPreferencesLocalDataSource by lazy { CommonPreferencesLocalDataSource.getInstance(application) }

    /** Trigger answers fetched ahead, used instead of asking the server when a caller allows it. */
    @Volatile
    private var triggerCache = TriggerCache()

    /** The running waits of the scheduled triggers, by action and rule. */
    private val alarmJobs = ConcurrentHashMap<String, Job>()

    /**
     * By acknowledgement key, the department that a trigger's conversation is added with: the one
     * that the start named, else the brand's single chat department when the trigger asked for it.
     */
    val conversationDepartments = ConcurrentHashMap<String, Channel.Department>()

    /**
     * Fetches the brand's trigger rules and keeps them. Scheduled triggers whose rule is gone are
     * dropped; those with no running wait (after a restart) wait again.
     */
    suspend fun syncTriggers(): SalesIQResult<Unit> {
        val screenName = commonPreferencesLocalDataSource.screenName
        val appId = commonPreferencesLocalDataSource.appId
        if (screenName == null || appId == null) {
            return SalesIQResult.failure(SalesIQResult.Error("The screen name and app id must be set to sync triggers", null))
        }
        val response = triggersRemoteDataSource.getTriggerRules(screenName, appId)
        response.data?.let { rules ->
            DataModule.getSharedPreferences().edit().putString(TRIGGER_RULES, DataModule.gson.toJson(rules)).apply()
            rearmTriggerAlarms()
        }
        return response.copy(data = Unit).toSalesIQResult()
    }

    /**
     * Starts the trigger that the visitor's action (or the custom action) sets off, per the synced
     * rules, and answers the trigger's id. A rule with a delay is scheduled unless [ignoreDelay]
     * (the answer then has no id); [fromAlarm] is a scheduled run, which goes ahead only while its
     * schedule is still kept. With [triggerCacheOnly] the server's answer is only kept for a later
     * run that may [shouldUseTriggerCache]. Otherwise the visitor's encrypted details are kept for
     * the action and the answer is acknowledged to the server.
     */
    suspend fun initiateTrigger(
        actionType: ActionType,
        customActionName: String?,
        botId: String?,
        acknowledgementKey: String?,
        currentPage: String?,
        language: String?,
        hasCustomChatId: Boolean,
        triggerCacheOnly: Boolean,
        shouldUseTriggerCache: Boolean,
        addConversationOnlyIfOneDepartmentPresent: Boolean,
        ignoreDelay: Boolean,
        fromAlarm: Boolean
    ): SalesIQResult<String> {
        val data = TriggerInitiationData(
            actionType, customActionName, botId, acknowledgementKey, currentPage, language, hasCustomChatId,
            triggerCacheOnly, shouldUseTriggerCache, addConversationOnlyIfOneDepartmentPresent
        )
        if (!fromAlarm) conversationUtsEventsHandler.onVisitorAction(actionType, customActionName, currentPage)
        unsyncedRulesError()?.let { return SalesIQResult.failure(it) }
        val rule = getTriggerRule(ruleEvent(actionType, customActionName), customActionName, botId) ?: return noTriggerAvailable()
        val ruleId = rule.id!!
        if (fromAlarm && !removeTriggerAlarm(actionType, ruleId)) {
            return SalesIQResult.failure(SalesIQResult.Error("The scheduled trigger was cancelled", null))
        }
        keepSingleDepartment(data)
        val delay = rule.delay ?: 0L
        if (!ignoreDelay && delay > 0L) {
            if (getTriggerAlarm(actionType, ruleId) == null) scheduleTrigger(data, ruleId, delay)
            return SalesIQResult(data = null)
        }
        val response = (if (shouldUseTriggerCache) takeCachedResponse(customActionName) else null) ?: run {
            val result = requestTrigger(data, rule)
            result.data ?: return SalesIQResult.failure(result.error ?: noAnswer())
        }
        if (triggerCacheOnly) {
            cacheResponse(customActionName, response)
            return SalesIQResult(data = response.id)
        }
        return applyTrigger(actionType, response)
    }

    /**
     * Has the visitor tracking start the rule for the chat widget (an intelligent trigger); the
     * tracking knows the visitor, so only the rule and the account are sent. The answer is kept and
     * acknowledged as for [initiateTrigger].
     */
    suspend fun initiateVTSTrigger(
        acknowledgementKey: String?,
        hasCustomChatId: Boolean,
        addConversationOnlyIfOneDepartmentPresent: Boolean
    ): SalesIQResult<String> {
        val data = TriggerInitiationData(
            ActionType.Clicked, null, null, acknowledgementKey, null, null, hasCustomChatId,
            false, false, addConversationOnlyIfOneDepartmentPresent
        )
        unsyncedRulesError()?.let { return SalesIQResult.failure(it) }
        val rule = getTriggerRule(ruleEvent(data.actionType, null), null) ?: return noTriggerAvailable()
        keepSingleDepartment(data)
        val appId = commonPreferencesLocalDataSource.appId
            ?: return SalesIQResult.failure(SalesIQResult.Error("The app id must be set to start a trigger", null))
        val result = triggersRemoteDataSource.initiateVTSTrigger(rule.id!!, appId).toSalesIQResult()
        val response = result.data ?: return SalesIQResult.failure(result.error ?: noAnswer())
        return applyTrigger(data.actionType, response)
    }

    /**
     * The bot of a trigger that the app initiated answered: the server's push names the trigger's
     * process (acknowledgement_key), the bot (bot_id, bot_name) and carries the bot's message. The
     * chat is kept under the key as a triggered chat that the bot attends, with the bot's message;
     * the chat window that waits for the bot loads it ("triggered_chat"), and the start-chat
     * callbacks under the key get it. A push that names no process is dropped.
     */
    suspend fun handleTriggerMessage(message: Hashtable<*, *>) {
        val acknowledgementKey = LiveChatUtil.getString(message["acknowledgement_key"])
            ?: return LiveChatUtil.log("PEX | A triggered chat of no process: ${HashtableUtil.toJson(message)}")
        val chat = MobilistenCoroutine.MutexLock.ConversationAndMessage.withLock {
            val time = LDChatConfig.getServerTime()
            val chat = LiveChatUtil.getChatFromConvID(acknowledgementKey)
                ?: SalesIQChat(acknowledgementKey, acknowledgementKey, null, time, TRIGGERED, SalesIQChat.Type.Chat).apply {
                    conversationDepartments.remove(acknowledgementKey)?.let {
                        deptid = it.id
                        departmentName = it.name
                    }
                    attenderid = LiveChatUtil.getString(message["bot_id"])
                    attenderName = LiveChatUtil.getString(message["bot_name"])
                    setIsBotAttender(true)
                    isTriggeredChat = true
                    // What the conversation that the visitor's answer opens sends back to the server.
                    triggerData = SalesIQChat.TriggerData(
                        getEncryptedVisitorInfo(ActionType.Clicked).data?.second, null,
                        HashtableUtil.toJson(Hashtable(message).apply { remove("message") }).toString(), null, ActionType.Clicked
                    )
                }
            (message["message"] as? Hashtable<*, *>)?.let { botMessage ->
                val response = DataModule.gson.fromJson(HashtableUtil.toJson(botMessage), MessageResponse::class.java)
                val received = response.toDomainEntity(chat.convID, null, chat.chid, null, null, null, time)
                MessagesRepository.getInstance(MobilistenInitProvider.application())
                    .syncMessage(received.copy(isBot = true, isTriggerMessage = true), false)
                chat.lastmsgtime = maxOf(chat.lastmsgtime, received.serverTime)
            }
            CursorUtility.syncConversation(chat)
            chat
        }
        UTSUtil.handleTrigger(Hashtable<String, Any>().apply {
            listOf("bot_id", "bot_name", "is_intelligent_trigger").forEach { key -> message[key]?.let { put(key, it) } }
        })
        ConversationsHelper.invokeStartChatCallback(acknowledgementKey, UiSalesIQResult(chat))
    }

    /**
     * The visitor's details that the server encrypted for a trigger of the action: the id of the
     * trigger's response and the encrypted object. The data is null when none is kept.
     */
    fun getEncryptedVisitorInfo(actionType: ActionType): SalesIQResult<Pair<String?, String?>> {
        val info = readMap(ENCRYPTED_VISITOR_INFO, GetEncryptedVisitorInfoMapType())[actionType]
        return SalesIQResult(data = info?.let { Pair(it.first?.toString(), it.second?.toString()) })
    }

    fun removeEncryptedVisitorInfo(actionType: ActionType) = synchronized(this) {
        val type = RemoveEncryptedVisitorInfoMapType()
        writeMap(ENCRYPTED_VISITOR_INFO, readMap(ENCRYPTED_VISITOR_INFO, type).apply { remove(actionType) }, type)
    }

    private fun updateEncryptedVisitorInfo(actionType: ActionType, responseId: String?, encryptedObject: String) = synchronized(this) {
        val type = UpdateEncryptedVisitorInfoMapType()
        writeMap(ENCRYPTED_VISITOR_INFO, readMap(ENCRYPTED_VISITOR_INFO, type).apply { put(actionType, Pair(responseId, encryptedObject)) }, type)
    }

    /** Asks the server to start the rule for the visitor, on the visitor's messaging session. */
    private suspend fun requestTrigger(data: TriggerInitiationData, rule: TriggerRulesResponse.Rule): SalesIQResult<TriggerResponse> {
        val preferences = commonPreferencesLocalDataSource
        val appId = preferences.appId
            ?: return SalesIQResult.failure(SalesIQResult.Error("The app id must be set to start a trigger", null))
        val (channelId, sessionId) = visitorSession() ?: return noSession()
        val sessionInfo = conversationUtsEventsHandler.getSessionInfo().apply {
            data.currentPage?.let { addProperty("current_page", it) }
            data.language?.let { addProperty("language", it) }
            data.customActionName?.let { addProperty("action_name", it) }
            addProperty("has_custom_chat_id", data.hasCustomChatId)
        }
        return triggersRemoteDataSource.initiateTrigger(
            rule.id!!,
            appId,
            data.acknowledgementKey ?: UUID.randomUUID().toString(),
            channelId,
            preferences.cvuid ?: preferences.avuid.orEmpty(),
            commonRepository.getInstallationId(),
            rule.event.orEmpty(),
            sessionId,
            getEncryptedVisitorInfo(data.actionType).data?.first.orEmpty(),
            preferences.visitorPhone.orEmpty(),
            preferences.visitorEmail.orEmpty(),
            sessionInfo
        ).toSalesIQResult()
    }

    /**
     * Keeps the visitor's encrypted details for the action and acknowledges the trigger's response,
     * which the server then delivers; answers the trigger's id.
     */
    private suspend fun applyTrigger(actionType: ActionType, response: TriggerResponse): SalesIQResult<String> {
        response.encryptedObject?.let { updateEncryptedVisitorInfo(actionType, response.responseId, it) }
        val ruleId = response.ruleId
        val responseId = response.responseId
        if (ruleId != null && responseId != null) {
            val (channelId, sessionId) = visitorSession() ?: return noSession()
            val acknowledgement = triggersRemoteDataSource.updateTrigger(
                ruleId, responseId, channelId, sessionId, commonRepository.getInstallationId()
            )
            if (!acknowledgement.isSuccess) return acknowledgement.copy<String>(null).toSalesIQResult()
        }
        return SalesIQResult(data = response.id)
    }

    /** The visitor's messaging id and session id, connecting first when they are missing. */
    private suspend fun visitorSession(): Pair<String, String>? {
        fun stored(): Pair<String, String>? {
            val channelId = commonPreferencesLocalDataSource.visitorWmsId
            val sessionId = commonPreferencesLocalDataSource.getString(SESSION_ID).data
            return if (channelId != null && sessionId != null) Pair(channelId, sessionId) else null
        }
        return stored() ?: run {
            WmsUtil.awaitForWmsConnectionStatus()
            stored()
        }
    }

    /** Syncs the rules when none were synced yet; what failed the sync, if it did. */
    private suspend fun unsyncedRulesError(): Throwable? = if (getTriggerRules() == null) syncTriggers().error else null

    /**
     * With [TriggerInitiationData.addConversationOnlyIfOneDepartmentPresent], the conversation that
     * the trigger starts is added with the brand's single chat department, unless the start named
     * one; with more (or none) it has no department of its own.
     */
    private fun keepSingleDepartment(data: TriggerInitiationData) {
        val acknowledgementKey = data.acknowledgementKey ?: return
        if (!data.addConversationOnlyIfOneDepartmentPresent) return
        val department = commonPreferencesLocalDataSource.channel?.chatDepartments?.singleOrNull() ?: return
        conversationDepartments.putIfAbsent(acknowledgementKey, department)
    }

    private fun takeCachedResponse(customActionName: String?): TriggerResponse? = synchronized(this) {
        val cache = triggerCache
        if (customActionName.isNullOrEmpty()) {
            cache.triggerResponse?.also { triggerCache = cache.copy(triggerResponse = null) }
        } else {
            val responses = HashMap<Any?, Any?>(cache.customActionTriggerResponse ?: emptyMap<Any?, Any?>())
            (responses.remove(customActionName) as? TriggerResponse)?.also {
                triggerCache = cache.copy(customActionTriggerResponse = responses)
            }
        }
    }

    private fun cacheResponse(customActionName: String?, response: TriggerResponse) = synchronized(this) {
        val cache = triggerCache
        triggerCache = if (customActionName.isNullOrEmpty()) {
            cache.copy(triggerResponse = response)
        } else {
            cache.copy(customActionTriggerResponse = HashMap<Any?, Any?>(cache.customActionTriggerResponse ?: emptyMap<Any?, Any?>()).apply {
                put(customActionName, response)
            })
        }
    }

    /** Keeps the trigger's schedule for the action and waits for it. */
    private fun scheduleTrigger(data: TriggerInitiationData, ruleId: String, delay: Long) {
        val alarm = TriggerAlarm(
            ruleId, System.currentTimeMillis() + delay, data.customActionName, data.botId, data.acknowledgementKey,
            data.currentPage, data.language, data.hasCustomChatId, data.triggerCacheOnly, data.shouldUseTriggerCache,
            data.addConversationOnlyIfOneDepartmentPresent
        )
        updateTriggerAlarms(data.actionType, listOf(alarm))
        armTriggerAlarm(data.actionType, alarm)
    }

    /**
     * Waits until the alarm's time, then runs its trigger (logging what failed it), unless a wait
     * for it is running.
     */
    private fun armTriggerAlarm(actionType: ActionType, alarm: TriggerAlarm) {
        val key = "${actionType.name}/${alarm.ruleId}"
        alarmJobs.compute(key) { _, job ->
            job?.takeIf { it.isActive } ?: MobilistenCoroutine.applicationScope.launch {
                delay(alarm.triggerTime - System.currentTimeMillis())
                initiateTrigger(
                    actionType, alarm.customActionName, alarm.botId, alarm.acknowledgementKey, alarm.currentPage,
                    alarm.language, alarm.hasCustomChatId, alarm.triggerCacheOnly, alarm.shouldUseTriggerCache,
                    alarm.addConversationOnlyIfOneDepartmentPresent, true, true
                ).error?.let { LiveChatUtil.log(it) }
            }.also { launched -> launched.invokeOnCompletion { alarmJobs.remove(key, launched) } }
        }
    }

    private fun rearmTriggerAlarms() = synchronized(this) {
        val alarms = readMap(TRIGGER_ALARMS, GetTriggerAlarmMapType())
        alarms.forEach { (actionType, list) ->
            list.forEach { alarm ->
                if (getTriggerRules()?.rules.orEmpty().any { it.id == alarm.ruleId }) {
                    armTriggerAlarm(actionType, alarm)
                } else {
                    alarmJobs.remove("${actionType.name}/${alarm.ruleId}")?.cancel()
                    removeTriggerAlarm(actionType, alarm.ruleId)
                }
            }
        }
    }

    private fun getTriggerAlarm(actionType: ActionType, ruleId: String): TriggerAlarm? =
        readMap(TRIGGER_ALARMS, GetTriggerAlarmMapType())[actionType]?.firstOrNull { it.ruleId == ruleId }

    /** Adds the alarms to the action's, replacing those of the same rules. */
    private fun updateTriggerAlarms(actionType: ActionType, alarms: List<TriggerAlarm>) = synchronized(this) {
        val type = UpdateTriggerAlarmsMapType()
        val map = readMap(TRIGGER_ALARMS, type)
        val ruleIds = alarms.map { it.ruleId }.toSet()
        map[actionType] = map[actionType].orEmpty().filter { it.ruleId !in ruleIds } + alarms
        writeMap(TRIGGER_ALARMS, map, type)
    }

    /** Drops the rule's schedule for the action; true when one was kept. */
    private fun removeTriggerAlarm(actionType: ActionType, ruleId: String): Boolean = synchronized(this) {
        val type = RemoveTriggerAlarmMapType()
        val map = readMap(TRIGGER_ALARMS, type)
        val alarms = map[actionType].orEmpty()
        val kept = alarms.filter { it.ruleId != ruleId }
        if (kept.size == alarms.size) return false
        if (kept.isEmpty()) map.remove(actionType) else map[actionType] = kept
        writeMap(TRIGGER_ALARMS, map, type)
        true
    }

    /** A map kept as JSON in the preferences; empty when none (or an unreadable one) is kept. */
    private fun <V> readMap(key: String, type: TypeToken<EnumMap<ActionType, V>>): EnumMap<ActionType, V> =
        DataModule.getSharedPreferences().getString(key, null)
            ?.let { json -> runCatching { DataModule.gson.fromJson(json, type) }.getOrNull() }
            ?: EnumMap(ActionType::class.java)

    private fun <V> writeMap(key: String, map: EnumMap<ActionType, V>, type: TypeToken<EnumMap<ActionType, V>>) {
        DataModule.getSharedPreferences().edit().putString(key, DataModule.gson.toJson(map, type.type)).apply()
    }

    private fun ruleEvent(actionType: ActionType, customActionName: String?) = when {
        !customActionName.isNullOrEmpty() -> CUSTOM_ACTIONS
        actionType == ActionType.Clicked -> WIDGET_INTERACTION
        else -> actionType.value
    }

    private fun <T> noTriggerAvailable() = SalesIQResult.failure<T>(
        SalesIQResult.Error(
            "No trigger available, Please configure the bot/intelligent trigger with the visitor action",
            SalesIQError.NoTriggerAvailable.code
        )
    )

    private fun <T> noSession() = SalesIQResult.failure<T>(SalesIQResult.Error("The visitor's messaging session is not available", null))

    private fun noAnswer() = SalesIQResult.Error("The server answered no trigger", null)

    /**
     * Bundles the arguments for starting a trigger. Only actionType and the three cache and
     * department flags are required; the string fields may be null.
     */
    class TriggerInitiationData(val actionType: ActionType, val customActionName: String?, val botId: String?,
                                val acknowledgementKey: String?, val currentPage: String?, val language: String?,
                                val hasCustomChatId: Boolean, val triggerCacheOnly: Boolean, val shouldUseTriggerCache: Boolean,
                                val addConversationOnlyIfOneDepartmentPresent: Boolean,
    )

    companion object {
        const val WIDGET_INTERACTION = "widget_interaction"
        const val CUSTOM_ACTIONS = "custom_actions"

        private const val TRIGGER_RULES = "trigger_rules"
        private const val ENCRYPTED_VISITOR_INFO = "trigger_encrypted_visitor_info"
        private const val TRIGGER_ALARMS = "trigger_alarms"
        private const val SESSION_ID = "sid"
        /** The status of a chat that a trigger's bot started and that the server has not created yet. */
        private const val TRIGGERED = 6

        val lock = Any()
        @Volatile
        var instance: TriggersRepository? = null

        fun getInstance(application: Application): TriggersRepository = instance ?: synchronized(lock) {
            instance ?: TriggersRepository(application).also { instance = it }
        }

        /** The brand's trigger rules as last synced; null before the first sync. */
        fun getTriggerRules(): TriggerRulesResponse? = DataModule.getSharedPreferences().getString(TRIGGER_RULES, null)
            ?.let { json -> runCatching { DataModule.gson.fromJson(json, TriggerRulesResponse::class.java) }.getOrNull() }

        /**
         * The first synced rule that the event sets off: for "custom_actions", the one of the
         * action's name; when a bot is named, one of that bot.
         */
        fun getTriggerRule(event: String, actionName: String?, botId: String? = null): TriggerRulesResponse.Rule? =
            getTriggerRules()?.rules.orEmpty().firstOrNull { rule ->
                rule.id != null && rule.event == event &&
                    (event != CUSTOM_ACTIONS || rule.actionName == actionName) &&
                    (botId == null || rule.bot?.id == botId)
            }
    }
}
