package com.zoho.livechat.android.coroutines

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.withContext

/**
 * The scopes that the module's work runs in, and the locks it shares.
 */
object MobilistenCoroutine {
    /**
     * Lives as long as the process, off the main thread; one failed job does not cancel the others.
     */
    val applicationScope = CoroutineScope(SupervisorJob() + Dispatchers.IO)

    /**
     * Runs the block on the main thread, for callbacks that touch the screen, and returns when it
     * has run, so that what the caller does next comes after it.
     */
    suspend fun dispatchInMain(block: suspend CoroutineScope.() -> Unit) = withContext(Dispatchers.Main, block)

    /**
     * Runs the chat window's sends off the main thread one at a time, in the order that they were
     * asked for, so that a chat's messages reach the server in the visitor's order.
     */
    val messageSending = Dispatchers.IO.limitedParallelism(1)

    /**
     * A Mutex here is not reentrant, so a block that already holds one of these and tries to lock
     * it again suspends for good. Code that takes both should always take them in the same order.
     */
    object MutexLock {
        /** Held while conversations and their messages are written together. */
        val ConversationAndMessage = Mutex()

        /** Held while the chat window hands a typed message on to be sent. */
        val MessageSending = Mutex()
    }
}
