package com.zoho.livechat.android.modules.triggers.ui

import com.zoho.livechat.android.modules.conversations.data.local.entities.WaitingChatDetails
import java.util.concurrent.ConcurrentHashMap

/**
 * The conversations that wait for a triggered bot's chat, by acknowledgement key, while the chat
 * window shows them.
 */
object TriggersHelper {
    /**
     * ConcurrentHashMap rejects null keys, which is why the methods below check the key first.
     */
    val triggerWaitingChatDetailsMap: MutableMap<String, WaitingChatDetails> = ConcurrentHashMap()

    fun getWaitingChatDetails(acknowledgementKey: String?): WaitingChatDetails? =
        acknowledgementKey?.let { triggerWaitingChatDetailsMap[it] }

    /**
     * A null key stores nothing. A key that is already present has its details replaced.
     */
    fun addWaitingChatDetails(waitingChatDetails: WaitingChatDetails, acknowledgementKey: String?) {
        acknowledgementKey?.let { triggerWaitingChatDetailsMap[it] = waitingChatDetails }
    }

    fun removeWaitingChatDetails(acknowledgementKey: String?) {
        acknowledgementKey?.let { triggerWaitingChatDetailsMap.remove(it) }
    }
}
