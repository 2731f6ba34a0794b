package com.zoho.livechat.android.messaging.wms.common

import com.zoho.livechat.android.comm.LiveChatAdapter

/**
 * Suspends its caller until the connection attempt settles, either way.
 */
object WmsUtil {
    /**
     * Opens the messaging connection if needed and waits for it; true once it is live.
     */
    suspend fun awaitForWmsConnectionStatus(): Boolean = LiveChatAdapter.connect().await()
}
