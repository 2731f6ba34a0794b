/*
 * Hands back the brand repository's current form message unchanged, as a result whose data may be
 * null; it adds no logic.
 */
package com.zoho.livechat.android.modules.brand.domain.usecases

import com.zoho.livechat.android.modules.brand.data.repositories.BrandRepository
import com.zoho.livechat.android.modules.common.domain.entities.Form
import com.zoho.livechat.android.modules.common.result.SalesIQResult

class GetCurrentFormMessageUseCase(private val brandRepository: BrandRepository) {
    operator fun invoke(): SalesIQResult<Form.Message?> = brandRepository.getCurrentFormMessage()
}
