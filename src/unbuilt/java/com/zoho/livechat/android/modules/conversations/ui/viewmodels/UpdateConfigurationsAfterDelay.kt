/*
 * Calls ZSIQAVCallHelper.updateConfigurations twice, six seconds apart, suspending the caller
 * through the whole delay.
 */
package com.zoho.livechat.android.modules.conversations.ui.viewmodels

import com.zoho.livechat.android.modules.calls.domain.ZSIQAVCallHelper
import kotlinx.coroutines.delay

internal class UpdateConfigurationsAfterDelay {
    suspend operator fun invoke() {
        ZSIQAVCallHelper.updateConfigurations()
        delay(6000)
        ZSIQAVCallHelper.updateConfigurations()
    }
}
