package com.zoho.livechat.android.modules.triggers.data

import android.app.Application
import com.zoho.livechat.android.modules.common.data.repositories.CommonRepository
import com.zoho.livechat.android.modules.commonpreferences.data.local.CommonPreferencesLocalDataSource
import com.zoho.livechat.android.modules.conversations.data.uts.handlers.ConversationUtsEventsHandler
import com.zoho.livechat.android.modules.triggers.data.remote.TriggersRemoteDataSource
import com.zoho.livechat.android.modules.triggers.domain.entities.ActionType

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

    /**
     * Bundles the arguments for starting a trigger. Only actionType and the three cache and
     * department flags are required; the string fields may be null.
     */
    class TriggerInitiationData(val actionType: ActionType, val customActionName: String?, val botId: String?,
                                val acknowledgementKey: String?, val currentPage: String?, val language: String?,
                                val hasCustomChatId: Boolean, val triggerCacheOnly: Boolean, val shouldUseTriggerCache: Boolean,
                                val addConversationOnlyIfOneDepartmentPresent: Boolean,
    )
}
