package com.zoho.livechat.android.modules.commonpreferences.domain.usecases

import com.zoho.livechat.android.modules.common.result.SalesIQResult
import com.zoho.livechat.android.modules.commonpreferences.data.repositories.CommonPreferencesRepository
import com.zoho.livechat.android.modules.core.domain.entities.Channel

/**
 * The stored channel; its data is null when none was synced.
 */
class GetChannelDataUseCase(private val commonPreferencesRepository: CommonPreferencesRepository) {
    /**
     * Each call parses the stored JSON again, so keep the result rather than calling this
     * repeatedly.
     */
    operator fun invoke(): SalesIQResult<Channel?> = commonPreferencesRepository.getChannel()
}
