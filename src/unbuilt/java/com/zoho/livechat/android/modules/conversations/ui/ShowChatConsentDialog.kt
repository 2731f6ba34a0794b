/*
 * Shows a chat consent dialog with cancelling turned off and suspends until the user taps a
 * button. It returns true for accept and false for decline. Accepting also stores the consent flag
 * in device preferences before the coroutine resumes.
 */
package com.zoho.livechat.android.modules.conversations.ui

import android.text.SpannableString

import androidx.appcompat.view.ContextThemeWrapper

import com.velrolin.app.R
import com.zoho.livechat.android.config.DeviceConfig
import com.zoho.livechat.android.modules.common.ui.dialogs.MobilistenAlertDialog
import com.zoho.livechat.android.utils.extensions.getColorAttribute

import kotlin.coroutines.resume
import kotlin.coroutines.suspendCoroutine
import kotlin.jvm.internal.Ref

internal suspend fun showChatConsentDialog(context: ContextThemeWrapper, message: Ref.ObjectRef<SpannableString>): Boolean {
    // Only the two button callbacks resume this coroutine. The message is read from the reference
    // when the dialog is built. If preferences are null, the accept path skips the write but still
    // returns true.
    return suspendCoroutine { continuation ->
        MobilistenAlertDialog.display(
            activity = context,
            title = context.getString(R.string.livechat_gdpr_chatconsent_title),
            message = message.element,
            positiveButtonText = context.getString(R.string.siq_call_recording_consent_accept),
            onPositiveButtonClick = { _, _ ->
                DeviceConfig.getPreferences()?.edit()?.putBoolean("chat_gdpr_consent", true)?.commit()
                continuation.resume(true)
            },
            negativeButtonText = context.getString(R.string.siq_call_recording_consent_decline),
            negativeButtonColor = getColorAttribute(context, R.attr.siq_chillie_red, -1f),
            onNegativeButtonClick = { _, _ ->
                continuation.resume(false)
            },
            isCancelable = false
        )
    }
}
