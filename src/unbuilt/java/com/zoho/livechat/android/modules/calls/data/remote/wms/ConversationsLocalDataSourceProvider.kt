/*
 * Wraps ConversationsLocalDataSource.getInstance() in a zero-argument function object, so the one
 * shared INSTANCE can be passed as a provider, and every invoke asks getInstance again.
 */
package com.zoho.livechat.android.modules.calls.data.remote.wms

import com.zoho.livechat.android.modules.conversations.data.local.ConversationsLocalDataSource
import kotlin.jvm.internal.Lambda

internal class ConversationsLocalDataSourceProvider(arity: Int) :
    Lambda<Any?>(arity),
    Function0<Any?> {
    override fun invoke(): Any? = ConversationsLocalDataSource.getInstance()

    companion object {
        @JvmField
        internal val INSTANCE: ConversationsLocalDataSourceProvider =
            ConversationsLocalDataSourceProvider(0)
    }
}
