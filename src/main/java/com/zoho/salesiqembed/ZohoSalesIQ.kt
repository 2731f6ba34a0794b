package com.zoho.salesiqembed

import android.app.Application
import android.content.Intent
import com.zoho.livechat.android.modules.common.ui.LauncherUtil
import com.zoho.livechat.android.modules.common.ui.activities.SalesIQActivity
import com.zoho.commons.ChatComponent
import com.zoho.livechat.android.SIQDepartment
import com.zoho.livechat.android.modules.common.ui.result.entities.SalesIQError
import com.zoho.livechat.android.modules.conversations.ui.canStartChat
import com.zoho.livechat.android.modules.conversations.ui.invokeErrorCallback
import com.zoho.livechat.android.modules.conversations.ui.openChatWindow
import com.zoho.livechat.android.modules.conversations.ui.startChatInScope
import com.zoho.livechat.android.modules.conversations.ui.startChatWithTriggerResult
import com.zoho.livechat.android.modules.triggers.data.TriggersRepository
import com.zoho.livechat.android.utils.LiveChatUtil
import java.util.UUID
import kotlin.jvm.internal.Ref
import com.zoho.livechat.android.modules.common.ui.result.entities.SalesIQResult as UiSalesIQResult
import com.zoho.livechat.android.ZohoLiveChat
import com.zoho.livechat.android.modules.common.ui.result.callbacks.ZohoSalesIQResultCallback
import com.zoho.livechat.android.modules.conversations.models.CommunicationMode
import com.zoho.livechat.android.modules.conversations.ui.ConversationsHelper
import com.zoho.livechat.android.modules.conversations.ui.getConversation
import com.zoho.livechat.android.provider.MobilistenInitProvider
import com.zoho.salesiq.core.modules.conversations.models.SalesIQConversationAttributes
import com.zoho.livechat.android.coroutines.MobilistenCoroutine
import com.zoho.livechat.android.listeners.DepartmentListener
import com.zoho.livechat.android.listeners.InitListener
import com.zoho.livechat.android.listeners.RegisterListener
import com.zoho.livechat.android.listeners.UnRegisterListener
import com.zoho.livechat.android.modules.brand.data.repositories.BrandRepository
import com.zoho.livechat.android.modules.brand.domain.entities.BrandComponent
import com.zoho.livechat.android.modules.brand.domain.usecases.SyncBrandStatusUseCase
import com.zoho.livechat.android.modules.common.DataModule
import com.zoho.livechat.android.modules.common.result.SalesIQResult
import com.zoho.livechat.android.modules.commonpreferences.data.local.CommonPreferencesLocalDataSource
import com.zoho.livechat.android.modules.core.domain.mappers.toSIQDepartmentModelEntity
import com.zoho.livechat.android.operation.SalesIQApplicationManager
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * The chat SDK's facade, what the app calls.
 */
object ZohoSalesIQ {
    /**
     * The code given to the register listener when the visitor id is null or blank.
     */
    const val INVALID_VISITOR_ID = 600

    /**
     * Starts the SDK with the account's screen name and app id, and the server's base URL, then
     * fetches the brand's channel; the listener is told on the main thread when that is done.
     */
    fun init(application: Application, screenName: String?, appId: String?, baseUrl: String?, listener: InitListener?) {
        // Written before the sync starts. apply() updates the in-memory preferences at once, so
        // later reads already see these values.
        DataModule.getSharedPreferences().edit()
            .putString(CommonPreferencesLocalDataSource.SCREEN_NAME, screenName)
            .putString(CommonPreferencesLocalDataSource.APP_ID, appId)
            .putString(DataModule.BASE_URL, baseUrl)
            .apply()
        ZohoLiveChat.setApplicationManager(SalesIQApplicationManager(application))
        // The sync runs off the caller's thread; the listener is only called after switching to
        // Main.
        MobilistenCoroutine.applicationScope.launch {
            val error = BrandRepository.getInstance(application).syncChannel().error
            withContext(Dispatchers.Main) {
                // The launcher is refreshed only on success, and before the listener hears of it.
                if (error == null) LauncherUtil.refreshLauncher(false)
                // A failure that is not a SalesIQResult.Error, or has no code, is reported with
                // -1.
                if (error == null) listener?.onInitSuccess()
                else listener?.onInitError((error as? SalesIQResult.Error)?.code ?: -1, error.message)
            }
        }
    }

    /**
     * Registers the visitor under the app's own id; an empty id is refused.
     */
    fun registerVisitor(uniqueId: String?, listener: RegisterListener?) {
        // Blank counts as invalid: a whitespace-only id fails with INVALID_VISITOR_ID and nothing
        // is stored.
        if (uniqueId.isNullOrBlank()) {
            listener?.onFailure(INVALID_VISITOR_ID, "Invalid visitor id")
            return
        }
        // Stored with apply(), so success can be reported before the write reaches disk.
        DataModule.getSharedPreferences().edit().putString(CommonPreferencesLocalDataSource.CVUID, uniqueId).apply()
        listener?.onSuccess()
    }

    /**
     * Removing succeeds even when no id was registered; the listener is always told success.
     */
    fun unregisterVisitor(listener: UnRegisterListener?) {
        DataModule.getSharedPreferences().edit().remove(CommonPreferencesLocalDataSource.CVUID).apply()
        listener?.onSuccess()
    }

    /**
     * Opens the chat's home screen (SalesIQActivity) over the app's activity in front; false when
     * no activity is in front.
     */
    fun show(): Boolean {
        // Without an activity in front, nothing is started.
        val activity = SalesIQApplicationManager.currentActivity ?: return false
        activity.startActivity(Intent(activity, SalesIQActivity::class.java))
        return true
    }

    object Chat {
        /**
         * Syncs the chat's presence, then answers the channel's chat departments on the main
         * thread.
         */
        fun getDepartments(listener: DepartmentListener) {
            MobilistenCoroutine.applicationScope.launch {
                val application = ZohoLiveChat.getApplicationManager().application
                val result = SyncBrandStatusUseCase(BrandRepository.getInstance(application))(arrayOf(BrandComponent.Chat))
                // Read even when the sync failed, but delivered only on success; with no channel
                // or departments this is an empty list.
                val departments = CommonPreferencesLocalDataSource(application).channel?.chatDepartments.orEmpty()
                withContext(Dispatchers.Main) {
                    val error = result.error
                    when {
                        error == null -> listener.onSuccess(departments.toSIQDepartmentModelEntity())
                        // A missing error code becomes -1.
                        error is SalesIQResult.Error -> listener.onFailure(error.code ?: -1, error.message)
                        else -> listener.onFailure(-1, error.message)
                    }
                }
            }
        }

        /**
         * Starts a conversation with the visitor's question, in the named department when one is
         * given; the callback gets the conversation, or the error that refused it.
         */
        fun start(question: String, acknowledgementId: String?, departmentName: String?, callback: ZohoSalesIQResultCallback?) {
            // With no department name, no attributes are passed at all, not an empty department
            // list.
            ConversationsHelper.startChat(question, acknowledgementId, departmentAttributes(departmentName), callback, null)
        }

        /**
         * Starts a conversation with the visitor's question through the brand's chat widget
         * trigger, in the named department when one is given: the trigger is initiated, and the
         * conversation carries its data. The callback gets the conversation, or the error that
         * refused it.
         */
        fun startWithTrigger(question: String?, acknowledgementId: String, departmentName: String?, callback: ZohoSalesIQResultCallback?) {
            // Note the order here: the acknowledgement id comes before the question, unlike
            // startChat.
            ConversationsHelper.startChatWithTrigger(acknowledgementId, question, departmentAttributes(departmentName), callback, null)
        }

        /**
         * Opens the chat window whose conversation the bot of the brand's trigger rule starts (the
         * custom action's rule, or the chat widget's), when canStartChat's rules allow; the
         * callback gets the chat that the bot answers with, BotsTriggerFailed when it does not
         * answer in time, or the error that refused it. The rules are synced first when none were.
         */
        fun openWithTrigger(customActionName: String?, acknowledgementId: String?, departmentName: String?, callback: ZohoSalesIQResultCallback?) {
            val activity = SalesIQApplicationManager.currentActivity
            val department = chatDepartment(departmentName)
            // A caller without an acknowledgement id gets a random key. The in-progress check
            // below still uses the caller's id, which may be null.
            val key = acknowledgementId ?: UUID.randomUUID().toString()
            // When assertChatNotBeingInitiated answers true, nothing else is done here.
            if (ConversationsHelper.assertChatNotBeingInitiated(acknowledgementId, null, callback)) return
            // The key is recorded before the activity check, so the no-activity failure is also
            // reported under it.
            ConversationsHelper.getStartChatAcknowledgementIds().add(key)
            if (activity == null) {
                invokeErrorCallback(callback, null, key, SalesIQError.UnknownError)
                return
            }
            val scope = MobilistenCoroutine.applicationScope
            scope.launch {
                // Rules are synced only when none are held, so canStartChat has them on first use.
                if (TriggersRepository.getTriggerRules() == null) TriggersRepository.getInstance(activity.application).syncTriggers()
                canStartChat(activity, true, acknowledgementId, customActionName, false, department?.id) { result ->
                    scope.launch {
                        // canStartChat answers through a plain callback, so the result is handled
                        // in a new coroutine of the same scope.
                        startChatWithTriggerResult(result, customActionName, key, acknowledgementId != null, department, callback, null, scope, activity)
                    }
                }
            }
        }

        /**
         * Only the name is set; the id is null and the mode is CHAT.
         */
        private fun departmentAttributes(departmentName: String?) = departmentName?.let {
            SalesIQConversationAttributes(null, null, null, listOf(SIQDepartment(null, it, CommunicationMode.CHAT)), null)
        }

        /** The brand's chat department of the name; null for none. */
        private fun chatDepartment(name: String?) =
            CommonPreferencesLocalDataSource(MobilistenInitProvider.application()).channel?.chatDepartments?.firstOrNull { it.name == name }

        /**
         * Opens the chat window of the conversation stored under any of its ids, over the app's
         * activity in front; the callback gets the error when there is no such conversation or
         * activity.
         */
        fun open(id: String, callback: ZohoSalesIQResultCallback) {
            val activity = SalesIQApplicationManager.currentActivity
            // Looked up before the activity check, so a missing conversation is reported as
            // ConversationNotAvailable even with no activity in front.
            val chat = LiveChatUtil.getChatWithAnyId(id)
            when {
                chat == null -> callback.onComplete(UiSalesIQResult(SalesIQError.ConversationNotAvailable))
                activity == null -> callback.onComplete(UiSalesIQResult(SalesIQError.UnknownError))
                else -> {
                    // Callbacks are not updated by the window; the caller is answered right after,
                    // with the conversation id.
                    openChatWindow(chat.convID, null, null, activity, null, null, Ref.ObjectRef(), chat = chat, updateCallbacks = false)
                    callback.onComplete(UiSalesIQResult(chat.convID))
                }
            }
        }

        /**
         * Opens the chat window for a new conversation, when canStartChat's rules allow; the
         * visitor's first message there starts it, and the callback gets the conversation.
         */
        fun openNewChat(question: String?, acknowledgementId: String?, departmentName: String?, callback: ZohoSalesIQResultCallback?) {
            val department = chatDepartment(departmentName)
            // Same key rule as openWithTrigger.
            val key = acknowledgementId ?: UUID.randomUUID().toString()
            if (ConversationsHelper.assertChatNotBeingInitiated(acknowledgementId, null, callback)) return
            ConversationsHelper.getStartChatAcknowledgementIds().add(key)
            // A null activity is passed on as is; startChatInScope deals with it.
            startChatInScope(SalesIQApplicationManager.currentActivity, key, department, acknowledgementId, callback, null, question)
        }

        /** Answers the conversation stored under any of its ids. */
        fun getChat(id: String, callback: ZohoSalesIQResultCallback) {
            // Returns at once; the answer comes later, from the coroutine.
            MobilistenCoroutine.applicationScope.launch { getConversation(id, callback) }
        }

        /** The ids of the brand's chat departments. */
        fun getDepts(): List<String> =
            CommonPreferencesLocalDataSource(MobilistenInitProvider.application()).channel?.chatDepartments.orEmpty().mapNotNull { it.id }

        fun setVisibility(component: ChatComponent, visible: Boolean) =
            ConversationsHelper.updateChatComponentPreferenceUseCase(component, visible)
    }
}
