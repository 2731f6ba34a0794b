/*
 * Looks up the form for a given app status through the brand repository and returns its result
 * unchanged, so the data may be null.
 */
package com.zoho.livechat.android.modules.brand.domain.usecases

import com.zoho.livechat.android.modules.brand.data.repositories.BrandRepository
import com.zoho.livechat.android.modules.common.domain.entities.AppStatus
import com.zoho.livechat.android.modules.common.domain.entities.Form
import com.zoho.livechat.android.modules.common.result.SalesIQResult

class GetFormUseCase(private val brandRepository: BrandRepository) {
    operator fun invoke(status: AppStatus): SalesIQResult<Form?> = brandRepository.getForm(status)
}
