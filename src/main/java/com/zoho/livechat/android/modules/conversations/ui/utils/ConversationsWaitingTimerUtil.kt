package com.zoho.livechat.android.modules.conversations.ui.utils

import com.zoho.livechat.android.api.MissedVisitor
import com.zoho.livechat.android.config.LDChatConfig
import com.zoho.livechat.android.coroutines.MobilistenCoroutine
import com.zoho.livechat.android.models.SalesIQChat
import com.zoho.livechat.android.utils.LiveChatUtil
import java.util.concurrent.ConcurrentHashMap
import kotlinx.coroutines.CoroutineStart
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

/**
 * The waiting chats whose wait for an operator is timed: when the brand's waiting time
 * (LiveChatUtil.getChatWaitingTime) has passed since the chat's waiting timer started and no
 * operator has answered it, it is left as missed (MissedVisitor). One timer runs for each chat.
 */
object ConversationsWaitingTimerUtil {
    /** The running timers, by chat id. */
    private val waitingTimers = ConcurrentHashMap<String, Job>()

    /**
     * Times the chat's wait, unless it is timed already, is not waiting (status 1 or 5) on a
     * started waiting timer, waits in the queue, or the brand sets no waiting time.
     */
    @JvmStatic
    fun addToWaitingTimerQueueIfNeeded(chat: SalesIQChat?) {
        val chatId = chat?.chid ?: return
        val startTime = chat.waitingTimerStartTime
        // Seconds to milliseconds: 120 gives 120000.
        val waitingTime = LiveChatUtil.getChatWaitingTime() * 1000L
        if (!chat.isWaiting() || startTime <= 0L || waitingTime <= 0L || chat.queuePosition > 0) return
        // Lazy, so it runs only if it wins the chat's slot in the map.
        val timer = MobilistenCoroutine.applicationScope.launch(start = CoroutineStart.LAZY) {
            try {
                // Started at 1,000,000 ms with 120,000 ms to wait, at server time 1,050,000 it
                // waits 70,000 ms; a passed deadline gives a non-positive delay, which returns at
                // once.
                delay(startTime + waitingTime - LDChatConfig.getServerTime())
                val current = LiveChatUtil.getChat(chatId)
                // Only a chat still waiting on the same timer is missed.
                if (current != null && current.isWaiting() && current.waitingTimerStartTime == startTime) {
                    MissedVisitor(current.visitorid, current.type == SalesIQChat.Type.Call).start()
                }
            } finally {
                // Removes only its own entry, so a newer timer for the chat stays.
                waitingTimers.remove(chatId, coroutineContext[Job])
            }
        }
        // putIfAbsent keeps one timer per chat even with concurrent calls; the losing timer is
        // cancelled before it starts.
        if (waitingTimers.putIfAbsent(chatId, timer) == null) timer.start() else timer.cancel()
    }

    private fun SalesIQChat.isWaiting() = status == 1 || status == 5
}
