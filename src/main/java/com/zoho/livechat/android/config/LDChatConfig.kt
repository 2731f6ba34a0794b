package com.zoho.livechat.android.config

import com.zoho.livechat.android.comm.LiveChatAdapter
import com.zoho.livechat.android.messaging.wms.common.pex.PEXUtil

/**
 * The chat's connection settings: the server's clock and the messaging connection.
 */
object LDChatConfig {
    /** How far the server's clock is ahead of this device's, learnt when connecting. */
    @Volatile
    var serverTimeOffset = 0L

    /**
     * The device clock corrected by the offset; before any connect succeeds, the offset is 0 and
     * this is the device's own time.
     */
    fun getServerTime(): Long = System.currentTimeMillis() + serverTimeOffset

    /** Tells the chat window of the messaging session's state. */
    val pexutil = PEXUtil()

    /** Opens the messaging connection unless it is open or opening. */
    fun connectToWMS() = LiveChatAdapter.connect()
}
