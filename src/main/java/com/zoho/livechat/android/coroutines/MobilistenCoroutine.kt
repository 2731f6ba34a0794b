package com.zoho.livechat.android.coroutines

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob

/**
 * The scopes that the module's work runs in.
 */
object MobilistenCoroutine {
    /**
     * Lives as long as the process, off the main thread; one failed job does not cancel the others.
     */
    val applicationScope = CoroutineScope(SupervisorJob() + Dispatchers.IO)
}
