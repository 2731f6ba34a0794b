package com.zoho.livechat.android.modules.brand.domain.usecases

import com.zoho.livechat.android.modules.brand.data.repositories.BrandRepository
import com.zoho.livechat.android.modules.common.domain.entities.AppStatus
import com.zoho.livechat.android.modules.common.result.SalesIQResult

/**
 * Whether a form was synced for the app status, even one that asks nothing.
 */
class GetIsFormSyncedUseCase(private val brandRepository: BrandRepository) {
    operator fun invoke(status: AppStatus): SalesIQResult<Boolean> = brandRepository.isFormSynced(status)
}
