/*
 * Asks the brand repository to clear forms, passing on the optional app status, null when omitted.
 */
package com.zoho.livechat.android.modules.brand.domain.usecases

import com.zoho.livechat.android.modules.brand.data.repositories.BrandRepository
import com.zoho.livechat.android.modules.common.domain.entities.AppStatus

class ClearFormUseCase(private val brandRepository: BrandRepository) {
    operator fun invoke(status: AppStatus? = null) = brandRepository.clearForms(status)
}
