/*
 * Shows a dialog saying operators are unavailable and suspends the caller until the user answers.
 * It returns true for the positive button and false for the negative button or a dismissal. The
 * continuation sits in a shared holder that each listener clears after resuming it.
 */
package com.zoho.livechat.android.modules.calls.domain

import android.content.DialogInterface
import androidx.appcompat.view.ContextThemeWrapper
import com.velrolin.app.R
import com.zoho.livechat.android.modules.common.ui.dialogs.MobilistenAlertDialog
import kotlin.coroutines.Continuation
import kotlin.coroutines.suspendCoroutine
import kotlin.jvm.internal.Ref

suspend fun ContextThemeWrapper.askForOfflineCallConsent(): Boolean = suspendCoroutine { continuation ->
    val ref = Ref.ObjectRef<Continuation<Boolean>?>()
    ref.element = continuation
    MobilistenAlertDialog.display(
        this,
        getString(R.string.siq_pre_chat_call_operators_unavailable_title),
        getString(R.string.siq_pre_chat_call_operators_unavailable_description),
        getString(R.string.siq_call_operators_unavailable_positive_button),
        OfflineCallConsentClickListener(ref, 0),
        null,
        getString(R.string.siq_call_operators_unavailable_negative_button),
        OfflineCallConsentClickListener(ref, 1),
        null,
        null,
        // Dismissing without a choice counts as a refusal
        DialogInterface.OnDismissListener {
            // A button listener clears the holder when it resumes, so a later dismissal reaches
            // this ?. call with null and does not resume the continuation a second time.
            ref.element?.resumeWith(kotlin.Result.success(false))
            ref.element = null
        }
    )
}
