/*
 * Runs JWT authentication for this auth object through AuthenticationManager and reports the
 * outcome through exactly one of the two callbacks. On a failure whose code is anything other than
 * 6301, it first clears stored channel settings, marks embedding as not allowed, and refreshes the
 * launcher before calling onFailure.
 */
package com.zoho.livechat.android.modules.jwt.ui.managers

import androidx.core.content.edit

import com.zoho.livechat.android.config.DeviceConfig
import com.zoho.livechat.android.modules.common.result.SalesIQResult
import com.zoho.livechat.android.modules.common.ui.LauncherUtil
import com.zoho.livechat.android.modules.jwt.domain.entities.AuthenticationType
import com.zoho.livechat.android.modules.jwt.ui.models.SalesIQJWTAuth
import com.zoho.livechat.android.operation.SalesIQApplicationManager

/**
 * A success is reported through onSuccess and a failure through onFailure.
 */
internal suspend fun SalesIQJWTAuth.authenticateJWTAsync(
    authenticationType: AuthenticationType,
    onSuccess: () -> Unit,
    onFailure: () -> Unit
) {
    val result = AuthenticationManager.authenticateJWT(this, authenticationType)
    if (result.isSuccess) {
        onSuccess.invoke()
    } else {
        // A missing error code is treated as -1, so only an explicit 6301 skips the cleanup and
        // goes straight to onFailure.
        if (((result.error as SalesIQResult.Error).code ?: -1) != 6301) {
            // The edit block applies the three removals and the flag together.
            DeviceConfig.getPreferences().edit {
                remove("screenname")
                remove("app_id")
                remove("android_channel")
                putBoolean(
                    "embednotallowed",
                    true
                )
            }
            SalesIQApplicationManager.channels_api_triggered = false
            LauncherUtil.refreshLauncher(false)
        }
        onFailure.invoke()
    }
}
