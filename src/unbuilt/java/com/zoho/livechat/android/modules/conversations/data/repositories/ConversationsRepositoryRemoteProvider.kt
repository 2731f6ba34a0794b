/*
 * Resolves one of three process-wide data source singletons. The companion holds one preset
 * provider per classId, and invoke dispatches to a getter. Each getter returns the stored
 * companion instance, or builds one with a no-argument constructor under that type's lock. The
 * lock is taken on every call, so concurrent first callers share one instance.
 */
package com.zoho.livechat.android.modules.conversations.data.repositories

import com.zoho.livechat.android.modules.common.data.remote.CommonRemoteDataSource
import com.zoho.livechat.android.modules.conversations.data.remote.ConversationsRemoteDataSource
import com.zoho.livechat.android.modules.messages.data.local.MessagesLocalDataSource

// Lazily resolves the shared data source instances; classId selects which one is returned.
class ConversationsRepositoryRemoteProvider(private val classId: Int) : () -> Any? {
    /**
     * Shared presets, so callers can pass these providers instead of constructing new ones with a
     * bare classId.
     */
    companion object {
        val commonRemoteDataSourceProvider: ConversationsRepositoryRemoteProvider = ConversationsRepositoryRemoteProvider(0)
        val conversationsRemoteDataSourceProvider: ConversationsRepositoryRemoteProvider = ConversationsRepositoryRemoteProvider(1)
        val messagesLocalDataSourceProvider: ConversationsRepositoryRemoteProvider = ConversationsRepositoryRemoteProvider(2)
    }

    /**
     * The whole getter is the locked expression; the new instance is stored before it is returned,
     * so later calls reuse it.
     */
    private fun commonRemoteDataSource(): CommonRemoteDataSource = synchronized(CommonRemoteDataSource.Companion.lock,
        {
            CommonRemoteDataSource.Companion.instance
                ?: run {
                    val instance = CommonRemoteDataSource()
                    CommonRemoteDataSource.Companion.instance = instance
                    instance
                }
        })

    private fun conversationsRemoteDataSource(): ConversationsRemoteDataSource = synchronized(ConversationsRemoteDataSource.Companion.lock,
        {
            ConversationsRemoteDataSource.Companion.instance
                ?: run {
                    val instance = ConversationsRemoteDataSource()
                    ConversationsRemoteDataSource.Companion.instance = instance
                    instance
                }
        })

    private fun messagesLocalDataSource(): MessagesLocalDataSource = synchronized(MessagesLocalDataSource.Companion.lock,
        {
            MessagesLocalDataSource.Companion.instance
                ?: run {
                    val instance = MessagesLocalDataSource()
                    MessagesLocalDataSource.Companion.instance = instance
                    instance
                }
        })

    /**
     * 0 and 1 pick the remote sources; any other classId, such as 2 or 7, yields the messages
     * local data source.
     */
    override fun invoke(): Any? {
        return when (classId) {
            0 -> commonRemoteDataSource()
            1 -> conversationsRemoteDataSource()
            else -> messagesLocalDataSource()
        }
    }
}
