package com.zoho.livechat.android.messaging.wms.common.pex

import android.content.Intent
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import com.zoho.livechat.android.provider.MobilistenInitProvider

/**
 * Tells the chat window of the messaging session: the server's session data came, or the session
 * resumed after a lost connection.
 */
class PEXUtil {

    /**
     * The session is up. On the first connect the window only shows the connection's state; after
     * a reconnect it also syncs what it missed ("wmsconnect").
     */
    fun onWMSConnect(reconnected: Boolean) {
        // The chat window's receiver matches this action and tells the two events apart by the
        // "message" extra, so all three strings must match it. The broadcast stays within this
        // process.
        val intent = Intent("receivelivechat")
        intent.putExtra("message", if (reconnected) "wmsconnect" else "wms_status_change")
        LocalBroadcastManager.getInstance(MobilistenInitProvider.application()).sendBroadcast(intent)
    }
}
