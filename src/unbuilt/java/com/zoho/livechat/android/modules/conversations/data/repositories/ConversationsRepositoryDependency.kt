/*
 * Resolves one of four process-wide singletons on demand. Invoke dispatches on classId to a
 * private getter. Each getter returns the companion's stored instance, or creates one (from the
 * owning repository's application where the constructor needs it) and stores it. Creation is
 * guarded by that type's companion lock, so callers racing on first use get one instance. This
 * class caches nothing itself, so each call reads the companion again.
 */
package com.zoho.livechat.android.modules.conversations.data.repositories

import com.zoho.livechat.android.modules.brand.data.repositories.BrandRepository
import com.zoho.livechat.android.modules.commonpreferences.data.local.CommonPreferencesLocalDataSource
import com.zoho.livechat.android.modules.messages.data.repository.MessagesRepository
import com.zoho.livechat.android.modules.triggers.data.TriggersRepository

// Lazily resolves the shared repository instances the conversations repository
// depends on; classId selects which one is returned.
class ConversationsRepositoryDependency(private val repository: ConversationsRepository, private val classId: Int) : () -> Any? {
    /**
     * Takes the lock on every call, even after the instance exists; the return inside the inline
     * synchronized block leaves the function directly.
     */
    private fun brandRepository(): BrandRepository {
        val application = repository.application
        synchronized(BrandRepository.Companion.lock, {
            return BrandRepository.Companion.instance
                ?: run {
                    val instance = BrandRepository(application)
                    BrandRepository.Companion.instance = instance
                    instance
                }
        })
    }

    /**
     * Needs no application, so the whole getter is the locked check-and-create expression.
     */
    private fun commonPreferencesLocalDataSource(): CommonPreferencesLocalDataSource = synchronized(CommonPreferencesLocalDataSource.Companion.lock,
        {
            CommonPreferencesLocalDataSource.Companion.instance
                ?: run {
                    val instance = CommonPreferencesLocalDataSource()
                    CommonPreferencesLocalDataSource.Companion.instance = instance
                    instance
                }
        })

    /**
     * Same locked check-and-create as brandRepository, keyed on the messages repository's own
     * lock.
     */
    private fun messagesRepository(): MessagesRepository {
        val application = repository.application
        synchronized(MessagesRepository.Companion.lock, {
            return MessagesRepository.Companion.instance
                ?: run {
                    val instance = MessagesRepository(application)
                    MessagesRepository.Companion.instance = instance
                    instance
                }
        })
    }

    private fun triggersRepository(): TriggersRepository {
        val application = repository.application
        // The stored instance is returned without taking the lock when one is already set, and
        // checked again under the lock so concurrent first callers share one instance.
        return TriggersRepository.Companion.instance
            ?: synchronized(TriggersRepository.Companion.lock, {
                TriggersRepository.Companion.instance?.let { return it }
                val instance = TriggersRepository(application)
                TriggersRepository.Companion.instance = instance
                return instance
            })
    }

    /**
     * classId 0 to 2 pick brand, preferences and messages; every other value, including negatives,
     * falls through to the triggers repository.
     */
    override fun invoke(): Any? {
        return when (classId) {
            0 -> brandRepository()
            1 -> commonPreferencesLocalDataSource()
            2 -> messagesRepository()
            else -> triggersRepository()
        }
    }
}
