package com.zoho.livechat.android.modules.brand.domain.usecases

import com.zoho.livechat.android.modules.brand.data.repositories.BrandRepository

/**
 * Holds only the repository; this class declares no invoke operator.
 */
class GetIsFormSyncedUseCase(private val brandRepository: BrandRepository)
