/*
 * Builds, by an integer id, each use case, repository or collection the conversations helper
 * needs. The companion holds one provider per id from 0 to 19. Invoking a use-case or collection
 * provider constructs a new object every time. Repository ids return a process-wide singleton,
 * created on first use under that repository's lock. Use cases receive repositories through
 * ConversationsHelper's properties. Every repository getter needs
 * MobilistenInitProvider.application() to be non-null.
 */
package com.zoho.livechat.android.modules.conversations.ui

import com.zoho.livechat.android.comm.PXRClearUnread
import com.zoho.livechat.android.modules.brand.data.repositories.BrandRepository
import com.zoho.livechat.android.modules.brand.domain.usecases.SyncFormUseCase
import com.zoho.livechat.android.modules.commonpreferences.data.repositories.CommonPreferencesRepository
import com.zoho.livechat.android.modules.commonpreferences.domain.usecases.GetChatDetailsUseCase
import com.zoho.livechat.android.modules.commonpreferences.domain.usecases.SaveChatDetailsUseCase
import com.zoho.livechat.android.modules.conversations.data.repositories.ConversationsRepository
import com.zoho.livechat.android.modules.conversations.domain.usecases.ClearCachedJoinedConversationIdsUseCase
import com.zoho.livechat.android.modules.conversations.domain.usecases.ClearConversationsUseCases
import com.zoho.livechat.android.modules.conversations.domain.usecases.GetLatestConversationTimeMessageUseCase
import com.zoho.livechat.android.modules.conversations.domain.usecases.JoinConversationUseCase
import com.zoho.livechat.android.modules.conversations.domain.usecases.LoadDraftMessageIntoConversationFromFormsUseCase
import com.zoho.livechat.android.modules.conversations.domain.usecases.UpdateChatComponentPreferenceUseCase
import com.zoho.livechat.android.modules.conversations.domain.usecases.UpdateLatestConversationTimeMessageUseCase
import com.zoho.livechat.android.modules.messages.data.repository.MessagesRepository
import com.zoho.livechat.android.modules.messages.domain.usecases.GetLastMessageUseCase
import com.zoho.livechat.android.provider.MobilistenInitProvider

import java.util.ArrayList
import java.util.concurrent.ConcurrentHashMap

// One factory shared by several lazy values; classId selects what gets created.
internal class ConversationsHelperProvider(private val classId: Int) : Function0<Any?> {
    /**
     * Returns Any?, so callers must cast the result to the type their id selects. Ids 1, 4, 5 and
     * 11 hand back shared singletons; every other branch constructs a new object.
     */
    override fun invoke(): Any? {
        // Ids 0 to 18 have their own branch. Any other id, such as 19 from
        // defaultMessagesRepositoryProvider, reaches else and yields the messages repository, the
        // same as id 11.
        return when (classId) {
            // Use-case branches get repositories via ConversationsHelper rather than the private
            // getters below, so building them depends on ConversationsHelper being usable.
            0 -> GetChatDetailsUseCase(ConversationsHelper.commonPreferencesRepository)
            1 -> brandRepository
            2 -> ClearCachedJoinedConversationIdsUseCase(ConversationsHelper.conversationsRepository)
            3 -> ClearConversationsUseCases(ConversationsHelper.conversationsRepository)
            4 -> commonPreferencesRepository
            5 -> conversationsRepository
            6 -> PXRClearUnread(ConversationsHelper.conversationsRepository)
            7 -> GetLastMessageUseCase(ConversationsHelper.messagesRepository)
            8 -> GetLatestConversationTimeMessageUseCase(ConversationsHelper.conversationsRepository)
            9 -> JoinConversationUseCase(ConversationsHelper.conversationsRepository)
            10 -> LoadDraftMessageIntoConversationFromFormsUseCase(ConversationsHelper.conversationsRepository)
            11 -> messagesRepository
            12 -> SaveChatDetailsUseCase(ConversationsHelper.commonPreferencesRepository)
            // Ids 13, 14 and 15 each give a new empty collection on every call. Ids 14 and 15
            // produce the same kind of map.
            13 -> ArrayList<Any>()
            14 -> ConcurrentHashMap<Any, Any>()
            15 -> ConcurrentHashMap<Any, Any>()
            16 -> SyncFormUseCase(ConversationsHelper.brandRepository)
            17 -> UpdateChatComponentPreferenceUseCase(ConversationsHelper.conversationsRepository)
            18 -> UpdateLatestConversationTimeMessageUseCase(ConversationsHelper.conversationsRepository)
            else -> messagesRepository
        }
    }

    /**
     * Checks and sets BrandRepository.instance under BrandRepository.lock, so two threads cannot
     * each create a repository. The first caller stores the new instance and later callers get the
     * stored one. The application is read with !! before the lock is taken, so a null application
     * throws NullPointerException even when an instance already exists.
     */
    private val brandRepository: BrandRepository
        get() {
            val application = MobilistenInitProvider.application()!!
            synchronized(BrandRepository.lock) {
                var instance = BrandRepository.instance
                if (instance == null) {
                    instance = BrandRepository(application = application)
                    BrandRepository.instance = instance
                }
                return instance
            }
        }

    /**
     * Same lock-guarded singleton as brandRepository, using CommonPreferencesRepository.lock and
     * CommonPreferencesRepository.instance.
     */
    private val commonPreferencesRepository: CommonPreferencesRepository
        get() {
            val application = MobilistenInitProvider.application()!!
            synchronized(CommonPreferencesRepository.lock) {
                var instance = CommonPreferencesRepository.instance
                if (instance == null) {
                    instance = CommonPreferencesRepository(
                        application = application
                    )
                    CommonPreferencesRepository.instance = instance
                }
                return instance
            }
        }

    /**
     * Same lock-guarded singleton as brandRepository, using ConversationsRepository's lock and
     * instance. Most use-case branches depend on this repository through ConversationsHelper.
     */
    private val conversationsRepository: ConversationsRepository
        get() {
            val application = MobilistenInitProvider.application()!!
            synchronized(ConversationsRepository.lock) {
                var instance = ConversationsRepository.instance
                if (instance == null) {
                    instance = ConversationsRepository(
                        application = application
                    )
                    ConversationsRepository.instance = instance
                }
                return instance
            }
        }

    /**
     * Same lock-guarded singleton as brandRepository, using MessagesRepository's lock and
     * instance. Id 11 and the else branch both return it.
     */
    private val messagesRepository: MessagesRepository
        get() {
            val application = MobilistenInitProvider.application()!!
            synchronized(MessagesRepository.lock) {
                var instance = MessagesRepository.instance
                if (instance == null) {
                    instance = MessagesRepository(application = application)
                    MessagesRepository.instance = instance
                }
                return instance
            }
        }

    /**
     * Each property's name tells which object its invoke() yields, so the number passed here must
     * match that branch in invoke(). Changing an id silently changes what the provider builds.
     */
    companion object {
        internal val chatDetailsUseCaseProvider: ConversationsHelperProvider =
            ConversationsHelperProvider(0)

        internal val brandRepositoryProvider: ConversationsHelperProvider =
            ConversationsHelperProvider(1)

        internal val clearCachedJoinedConversationIdsUseCaseProvider: ConversationsHelperProvider =
            ConversationsHelperProvider(2)

        internal val clearConversationsUseCasesProvider: ConversationsHelperProvider =
            ConversationsHelperProvider(3)

        internal val commonPreferencesRepositoryProvider: ConversationsHelperProvider =
            ConversationsHelperProvider(4)

        internal val conversationsRepositoryProvider: ConversationsHelperProvider =
            ConversationsHelperProvider(5)

        internal val pxrClearUnreadProvider: ConversationsHelperProvider =
            ConversationsHelperProvider(6)

        internal val lastMessageUseCaseProvider: ConversationsHelperProvider =
            ConversationsHelperProvider(7)

        internal val latestConversationTimeMessageUseCaseProvider: ConversationsHelperProvider =
            ConversationsHelperProvider(8)

        internal val joinConversationUseCaseProvider: ConversationsHelperProvider =
            ConversationsHelperProvider(9)

        internal val loadDraftMessageUseCaseProvider: ConversationsHelperProvider =
            ConversationsHelperProvider(10)

        internal val messagesRepositoryProvider: ConversationsHelperProvider =
            ConversationsHelperProvider(11)

        internal val saveChatDetailsUseCaseProvider: ConversationsHelperProvider =
            ConversationsHelperProvider(12)

        /**
         * A new ArrayList<Any> is returned on each invoke(), never a shared one.
         */
        internal val arrayListProvider: ConversationsHelperProvider =
            ConversationsHelperProvider(13)

        internal val concurrentHashMapProvider: ConversationsHelperProvider =
            ConversationsHelperProvider(14)

        /**
         * Uses id 15, a separate provider from concurrentHashMapProvider. Each invoke() still
         * returns a new, distinct ConcurrentHashMap.
         */
        internal val concurrentHashMapProvider1: ConversationsHelperProvider =
            ConversationsHelperProvider(15)

        internal val syncFormUseCaseProvider: ConversationsHelperProvider =
            ConversationsHelperProvider(16)

        internal val updateChatComponentPreferenceUseCaseProvider: ConversationsHelperProvider =
            ConversationsHelperProvider(17)

        internal val updateLatestConversationTimeMessageUseCaseProvider: ConversationsHelperProvider =
            ConversationsHelperProvider(18)

        /**
         * Id 19 has no branch of its own; it reaches else and returns the messages repository
         * singleton.
         */
        internal val defaultMessagesRepositoryProvider: ConversationsHelperProvider =
            ConversationsHelperProvider(19)
    }
}
