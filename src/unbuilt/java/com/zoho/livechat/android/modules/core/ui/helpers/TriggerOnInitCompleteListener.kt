/*
 * Waits three seconds, then sets MobilistenHelper.canTriggerOnVisitorRegistrationFailed to true.
 */
package com.zoho.livechat.android.modules.core.ui.helpers

import kotlinx.coroutines.delay

internal suspend fun triggerOnInitCompleteListener() {
    delay(3000L)
    MobilistenHelper.canTriggerOnVisitorRegistrationFailed = true
}
