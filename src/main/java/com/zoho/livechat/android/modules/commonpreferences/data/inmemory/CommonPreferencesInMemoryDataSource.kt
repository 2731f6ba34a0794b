package com.zoho.livechat.android.modules.commonpreferences.data.inmemory

import com.google.gson.JsonObject
import com.zoho.livechat.android.modules.common.domain.entities.Form
import com.zoho.livechat.android.modules.conversations.domain.entities.SalesIQConversationAttributes
import java.util.concurrent.ConcurrentHashMap

/**
 * What the module keeps for the process only: the conversations joined, the attributes the app set
 * for conversations being started, and the visitor's details for the next start.
 */
class CommonPreferencesInMemoryDataSource {
    /**
     * Concurrent set and map, so flows on different threads can add and read without a lock.
     * Nothing here outlives the process.
     */
    val joinedConversationIds: MutableSet<String?> = ConcurrentHashMap.newKeySet()
    val conversationAttributesList = ConcurrentHashMap<String, SalesIQConversationAttributes>()
    val visitorInfo = JsonObject()
    var siqVisitorLocation: JsonObject? = null
    var chatOperatorEmail: String? = null
    var chatWaitingTime: Long? = null

    /** The pre-chat form question that the visitor's form context is at. */
    var currentFormMessage: Form.Message? = null

    /**
     * One instance for the process; every caller shares its contents.
     */
    companion object {
        @JvmField
        val instance = CommonPreferencesInMemoryDataSource()

        fun getInstance() = instance
    }
}
