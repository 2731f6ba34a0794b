package com.zoho.livechat.android.coroutines

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.sync.Mutex

/**
 * The scopes that the module's work runs in, and the locks it shares.
 */
object MobilistenCoroutine {
    /**
     * Lives as long as the process, off the main thread; one failed job does not cancel the others.
     */
    val applicationScope = CoroutineScope(SupervisorJob() + Dispatchers.IO)

    object MutexLock {
        /** Held while conversations and their messages are written together. */
        val ConversationAndMessage = Mutex()
    }
}
