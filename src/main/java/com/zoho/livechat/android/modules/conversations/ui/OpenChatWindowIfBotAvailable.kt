package com.zoho.livechat.android.modules.conversations.ui

import android.app.Activity
import android.content.Intent
import com.zoho.livechat.android.modules.common.ui.result.callbacks.ZohoSalesIQResultCallback
import com.zoho.livechat.android.modules.common.ui.result.entities.SalesIQError
import com.zoho.livechat.android.modules.conversations.data.local.entities.WaitingChatDetails
import com.zoho.livechat.android.modules.core.domain.entities.Channel
import com.zoho.livechat.android.modules.triggers.data.TriggersRepository
import com.zoho.livechat.android.modules.triggers.domain.entities.ActionType
import com.zoho.livechat.android.modules.triggers.ui.TriggersHelper
import com.zoho.livechat.android.ui.activities.ChatActivity
import com.zoho.salesiqembed.android.tracking.UTSUtil
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

/**
 * Opens the chat window whose conversation the bot of the brand's rule starts: the rule of the
 * custom action, or of the chat widget when none is named. Without such a bot the callbacks get
 * NoTriggerAvailable. The window waits for the bot and starts its trigger (its arguments name the
 * bot and the action); the callbacks, kept under the key, get the chat that the bot answers with.
 * With [preChatFormTrigger] the visitor answers the pre-chat form first, so the window opens
 * without starting the trigger. The window is started on the main thread, in [scope].
 */
internal fun openChatWindowIfBotAvailable(
    customActionName: String?,
    acknowledgementKey: String,
    hasCustomChatId: Boolean,
    department: Channel.Department?,
    callback: ZohoSalesIQResultCallback?,
    legacyCallback: ZohoSalesIQResultCallback?,
    scope: CoroutineScope,
    activity: Activity,
    preChatFormTrigger: SalesIQError?,
) {
    // An empty action name counts as none, so the widget's rule is used.
    val isWidgetInteraction = customActionName.isNullOrEmpty()
    val bot = if (isWidgetInteraction) {
        UTSUtil.getBot(TriggersRepository.WIDGET_INTERACTION, null)
    } else {
        UTSUtil.getBot(TriggersRepository.CUSTOM_ACTIONS, customActionName)
    }
    val botId = bot?.id
    // With no bot the callbacks are told at once and nothing is stored under the key, so nothing
    // is left waiting.
    if (botId == null) {
        invokeErrorCallback(callback, legacyCallback, acknowledgementKey, SalesIQError.NoTriggerAvailable)
        return
    }
    // The department and callbacks are kept before the window starts, so they are there when the
    // chat that the bot answers with arrives under the key.
    department?.let { TriggersRepository.getInstance(activity.application).conversationDepartments[acknowledgementKey] = it }
    callback?.let { ConversationsHelper.startChatCallbacks[acknowledgementKey] = it }
    legacyCallback?.let { ConversationsHelper.startChatLegacyCallbacks[acknowledgementKey] = it }
    val intent = Intent(activity, ChatActivity::class.java).apply {
        putExtra("is_from_start_chat", true)
        putExtra("acknowledgement_key", acknowledgementKey)
        // The key stands as the chat id as well.
        putExtra("chid", acknowledgementKey)
        department?.let {
            putExtra("department_id", it.id)
            putExtra("department_name", it.name)
        }
        // The trigger's extras go along only when no pre-chat form comes first; without them the
        // window does not start the trigger.
        if (preChatFormTrigger == null) {
            putExtra("is_triggered_chat", true)
            putExtra("action_type", ActionType.Clicked.value)
            putExtra("bot_id", botId)
            putExtra("custom_action_name", customActionName)
            putExtra("has_custom_chat_id", hasCustomChatId)
            // The start asks for the bot now, whatever the rule's delay for the visitor's own action.
            putExtra("ignore_delay", true)
            putExtra("is_widget_interaction", isWidgetInteraction)
            putExtra("should_update_to_vts_socket", UTSUtil.isTrackingEnabled())
        }
        putExtra("mode", "SINGLETASK")
        flags = Intent.FLAG_ACTIVITY_NEW_TASK
    }
    if (preChatFormTrigger == null) {
        // Only a started trigger waits for the bot, so the form's path stores no waiting details.
        TriggersHelper.addWaitingChatDetails(WaitingChatDetails(botId, null), acknowledgementKey)
    }
    // startActivity runs on the main thread, whichever thread this is called from.
    scope.launch(Dispatchers.Main) { activity.startActivity(intent) }
}
