package com.zoho.livechat.android.ui

import android.os.CountDownTimer

/**
 * The countdown of a chat that waits for an operator, ticking each second until the waiting
 * time runs out; each listener is told the seconds left and the end.
 */
class ChatWaitingTimer(val chatId: String?, millis: Long) {

    interface Listener {
        fun onWaitingTimerTick(chatId: String?, secondsLeft: Long)
        fun onWaitingTimerFinish(chatId: String?)
    }

    val listeners = mutableListOf<Listener>()

    private val timer = object : CountDownTimer(millis, 1000L) {
        // Counts whole seconds, rounded down: 2,999 ms left shows as 2.
        override fun onTick(millisUntilFinished: Long) = listeners.forEach { it.onWaitingTimerTick(chatId, millisUntilFinished / 1000) }
        override fun onFinish() = listeners.forEach { it.onWaitingTimerFinish(chatId) }
    }

    fun start() {
        timer.start()
    }

    fun cancel() {
        timer.cancel()
        // After cancel no listener remains. If the timer is started again, it ticks only listeners
        // added afresh.
        listeners.clear()
    }
}
