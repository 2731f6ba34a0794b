package com.zoho.livechat.android.modules.brand.domain.usecases

import com.zoho.livechat.android.modules.brand.data.repositories.BrandRepository
import com.zoho.livechat.android.modules.brand.ui.helpers.BrandHelper
import com.zoho.livechat.android.modules.common.domain.entities.AppStatus
import com.zoho.livechat.android.modules.common.domain.entities.Form
import com.zoho.livechat.android.modules.common.result.SalesIQResult

/**
 * Syncs the pre-chat form through the repository, which callers may also reach.
 */
class SyncFormUseCase(val brandRepository: BrandRepository) {
    /**
     * forceSync has the server start the visitor's form context afresh; the visitor's question,
     * when given, starts it. The data is the form, null when it asks nothing.
     */
    suspend operator fun invoke(forceSync: Boolean, visitorQuestion: String?, appStatus: AppStatus): SalesIQResult<Form?> =
        brandRepository.syncForm(forceSync, visitorQuestion, appStatus)

    /**
     * Syncs the form for the chat's present app status when none was synced for it, keeping the
     * visitor's form context; otherwise answers the stored one.
     */
    suspend fun updateForm(): SalesIQResult<Form?> {
        val appStatus = BrandHelper.getChatAppStatus(null, null, false)
        return if (brandRepository.isFormSynced(appStatus).data == true) brandRepository.getForm(appStatus)
        else brandRepository.syncForm(false, null, appStatus)
    }
}
