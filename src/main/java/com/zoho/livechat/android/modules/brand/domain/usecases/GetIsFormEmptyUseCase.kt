/*
 * Asks the brand repository whether the form for an app status is empty, passing the department
 * id, suggestions JSON string and single-department flag through unchanged and returning its
 * result as is.
 */
package com.zoho.livechat.android.modules.brand.domain.usecases

import com.zoho.livechat.android.modules.brand.data.repositories.BrandRepository
import com.zoho.livechat.android.modules.common.domain.entities.AppStatus
import com.zoho.livechat.android.modules.common.result.SalesIQResult

class GetIsFormEmptyUseCase(private val brandRepository: BrandRepository) {
    operator fun invoke(
        status: AppStatus,
        departmentId: String?,
        suggestionsJsonString: String?,
        singleDepartmentAddedOnVisitor: Boolean
    ): SalesIQResult<Boolean> =
        brandRepository.isFormEmpty(status, departmentId, suggestionsJsonString, singleDepartmentAddedOnVisitor)
}
