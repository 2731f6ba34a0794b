/*
 * Launches a coroutine that runs the given block only while holding the shared
 * conversation-and-message mutex, so such blocks never overlap.
 */
package com.zoho.livechat.android.modules.calls.data.remote.wms

import com.zoho.livechat.android.coroutines.MobilistenCoroutine
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.withLock

internal fun CoroutineScope.launchInConversationAndMessageMutex(block: suspend CoroutineScope.() -> Unit) {
    launch {
        // The lock is taken inside the new coroutine, so the caller returns at once.
        MobilistenCoroutine.MutexLock.ConversationAndMessage.withLock {
            block()
        }
    }
}
