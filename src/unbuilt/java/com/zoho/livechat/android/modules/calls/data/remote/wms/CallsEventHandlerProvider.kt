/*
 * Gives a calls event handler lazily built dependencies: a messages repository and a common
 * preferences source tied to the handler's application, plus call status and call action use
 * cases. The status use case reuses the handler's calls repository. Each is created only on first
 * access.
 */
package com.zoho.livechat.android.modules.calls.data.remote.wms

import com.zoho.livechat.android.modules.calls.domain.usecases.CheckCallStatusUseCase
import com.zoho.livechat.android.modules.calls.domain.usecases.UpdateCallActionUseCase
import com.zoho.livechat.android.modules.commonpreferences.data.local.CommonPreferencesLocalDataSource
import com.zoho.livechat.android.modules.messages.data.repository.MessagesRepository

private class CallsEventHandlerProvider(
    private val handler: CallsEventHandler
) {

    val messagesRepository by lazy {
        MessagesRepository.getInstance(application = handler.application)
    }

    val commonPreferencesLocalDataSource by lazy {
        CommonPreferencesLocalDataSource.getInstance(application = handler.application)
    }

    val checkCallStatusUseCase by lazy {
        CheckCallStatusUseCase(callsRepository = handler.callsRepository)
    }

    val updateCallActionUseCase by lazy {
        UpdateCallActionUseCase()
    }
}
