/*
 * Suspends on the view model's syncFormsForAppStatusChange with the given brand component, app
 * status and false, then passes its Boolean result to the callback inside
 * MobilistenCoroutine.dispatchInMain.
 */
package com.zoho.livechat.android.modules.conversations.ui.viewmodels

import com.zoho.livechat.android.coroutines.MobilistenCoroutine
import com.zoho.livechat.android.modules.brand.domain.entities.BrandComponent
import com.zoho.livechat.android.modules.common.domain.entities.AppStatus

internal suspend fun PreChatFormViewModel.syncFormsForAppStatusChangeAsyncBlock(
    brandComponent: BrandComponent?,
    appStatus: AppStatus?,
    callback: (Boolean) -> Unit
) {
    val result = syncFormsForAppStatusChange(brandComponent, appStatus, false)
    // The callback is delivered on the main thread
    MobilistenCoroutine.dispatchInMain {
        callback(result)
    }
}
