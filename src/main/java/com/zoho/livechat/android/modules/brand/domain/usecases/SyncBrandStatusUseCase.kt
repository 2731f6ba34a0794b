/*
 * Syncs brand status for the given components and, on success, fires an operator online or offline
 * listener event when the reported state differs from the cached embed status. The repository data
 * is a pair whose first flag gates notifying and whose second is the online state. The check,
 * event and cache write are posted together to the application manager's handler. Cast or listener
 * failures are logged rather than thrown, and the repository result is returned unchanged.
 */
package com.zoho.livechat.android.modules.brand.domain.usecases

import com.zoho.livechat.android.ZohoLiveChat
import com.zoho.livechat.android.modules.brand.data.repositories.BrandRepository
import com.zoho.livechat.android.modules.brand.domain.entities.BrandComponent
import com.zoho.livechat.android.modules.common.result.SalesIQResult
import com.zoho.livechat.android.operation.SalesIQApplicationManager
import com.zoho.livechat.android.utils.LiveChatUtil
import com.zoho.livechat.android.utils.SalesIQCache

class SyncBrandStatusUseCase(private val brandRepository: BrandRepository) {
    suspend operator fun invoke(components: Array<BrandComponent>): SalesIQResult<Pair<Boolean, Boolean>> =
        brandRepository.syncStatus(components.toList()).also { result ->
            if (result.isSuccess) {
                kotlin.runCatching {
                    val onlineStatus = result.data as Pair<*, *>
                    if (onlineStatus.first as Boolean) {
                        val isOnline = onlineStatus.second as Boolean
                        if (ZohoLiveChat.getApplicationManager() != null) {
                            SalesIQApplicationManager.getHandlerInstance()?.post {
                                // Notify listeners only when the embed status actually changes
                                val isEmbedStatusActive = SalesIQCache.isEmbedStatusActive
                                // A null cached value counts as a change, so the first report
                                // after startup notifies.
                                if (isEmbedStatusActive == null || isOnline != isEmbedStatusActive) {
                                    if (isOnline) LiveChatUtil.triggerSalesIQListener("OPERATOR_ONLINE", null, null) else LiveChatUtil.triggerSalesIQListener(
                                        "OPERATOR_OFFLINE", null, null
                                    )
                                    SalesIQCache.isEmbedStatusActive = isOnline
                                }
                            }
                        }
                    }
                }.onFailure {
                    LiveChatUtil.log(it)
                }
            }
        }
}
