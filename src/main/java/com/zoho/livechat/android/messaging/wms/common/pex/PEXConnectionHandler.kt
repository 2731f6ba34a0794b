package com.zoho.livechat.android.messaging.wms.common.pex

import java.util.Hashtable

/**
 * What the messaging connection tells the module: that it connected or lost the connection, and
 * each push that the server sent, as a table {"mtype": the push's type, "msg": its fields}.
 */
interface PEXConnectionHandler {
    fun onConnect()

    fun onDisconnect()

    /**
     * Called once for each push; the push's type is under "mtype".
     */
    fun onMessage(hashtable: Hashtable<*, *>)
}
