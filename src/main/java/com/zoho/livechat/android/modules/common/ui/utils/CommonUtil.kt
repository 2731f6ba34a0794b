/*
 * Gives UI code channel and form data through one object that builds its repositories and use
 * cases lazily from the running application. Each getter invokes a use case at once and returns
 * only its data, and clearing and syncing forms are suspend calls. Repositories are created on
 * first use of a use case that needs them, so the provider's application must exist before the
 * first call.
 */
package com.zoho.livechat.android.modules.common.ui.utils

import android.app.Application
import com.zoho.livechat.android.modules.brand.data.repositories.BrandRepository
import com.zoho.livechat.android.modules.brand.domain.usecases.ClearFormUseCase
import com.zoho.livechat.android.modules.brand.domain.usecases.GetCurrentFormMessageUseCase
import com.zoho.livechat.android.modules.brand.domain.usecases.GetFormUseCase
import com.zoho.livechat.android.modules.brand.domain.usecases.GetIsFormEmptyUseCase
import com.zoho.livechat.android.modules.brand.domain.usecases.GetIsFormSyncedUseCase
import com.zoho.livechat.android.modules.brand.domain.usecases.SyncFormUseCase
import com.zoho.livechat.android.modules.common.domain.entities.AppStatus
import com.zoho.livechat.android.modules.common.domain.entities.Form
import com.zoho.livechat.android.modules.commonpreferences.data.repositories.CommonPreferencesRepository
import com.zoho.livechat.android.modules.commonpreferences.domain.usecases.GetChannelDataUseCase
import com.zoho.livechat.android.modules.core.domain.entities.Channel
import com.zoho.livechat.android.provider.MobilistenInitProvider

internal object CommonUtil {

    /**
     * Read on each use, so it is the running application; throws if the provider has no
     * application yet, so nothing here may run before it is set.
     */
    val application: Application get() = MobilistenInitProvider.application()!!
    /**
     * The non-null assertion throws on first access if getInstance yields null, and this one
     * instance then backs every brand use case below.
     */
    private val brandRepository: BrandRepository by lazy { BrandRepository.getInstance(application)!!}
    private val commonPreferencesRepository: CommonPreferencesRepository by lazy { CommonPreferencesRepository.getInstance(application)!!}

    private val getChannelDataUseCase: GetChannelDataUseCase by lazy { GetChannelDataUseCase(commonPreferencesRepository) }
    private val syncFormUseCase: SyncFormUseCase by lazy { SyncFormUseCase(brandRepository) }
    private val clearFormUseCase: ClearFormUseCase by lazy { ClearFormUseCase(brandRepository) }
    private val getFormUseCase: GetFormUseCase by lazy { GetFormUseCase(brandRepository) }
    private val getCurrentFormMessageUseCase: GetCurrentFormMessageUseCase by lazy { GetCurrentFormMessageUseCase(brandRepository) }
    private val getIsFormSyncedUseCase: GetIsFormSyncedUseCase by lazy { GetIsFormSyncedUseCase(brandRepository) }
    private val getIsFormEmptyUseCase: GetIsFormEmptyUseCase by lazy { GetIsFormEmptyUseCase(brandRepository) }

    fun getChannel(): Channel? {
        // Any error carried in the use case result is dropped, so a failure and a missing channel
        // both come back as null.
        return getChannelDataUseCase.invoke().data
    }

    fun getForm(appStatus: AppStatus): Form? {
        return getFormUseCase.invoke(appStatus).data
    }

    fun isFormSynced(appStatus: AppStatus): Boolean {
        // A missing result counts as not synced, so callers see false rather than null.
        return getIsFormSyncedUseCase.invoke(appStatus).data ?: false
    }

    suspend fun clearCurrentFormMessage() {
        clearFormUseCase.invoke()
    }

    suspend fun syncForms(clearContext : Boolean, appStatus: AppStatus, onComplete: () -> Unit) {
        // The result is ignored, so onComplete runs after any finished sync whatever its outcome,
        // but not if invoke throws.
        syncFormUseCase.invoke(clearContext, null, appStatus)
        onComplete()
    }

}
