/*
 * Handles a consent dialog button by classId: 0 accepts call recording consent and any other value
 * declines it. Both pass the result to ZSIQAVCallHelper.completeCallRecordingConsent with the
 * shared callback holder.
 */
package com.zoho.livechat.android.modules.calls.domain

import android.content.DialogInterface
import com.zoho.livechat.android.modules.commonpreferences.domain.entities.PreferenceKey
import com.zoho.livechat.android.modules.core.ui.helpers.SalesIQPreferences
import kotlin.jvm.internal.Ref

// classId 0 accepts the call recording consent, any other value declines it
class ConsentDialogClickListener(private val ref: Ref.ObjectRef<((Boolean) -> Unit)?>, private val classId: Int) : DialogInterface.OnClickListener {
    override fun onClick(dialog: DialogInterface?, which: Int) {
        when (classId) {
            0 -> {
                    // Acceptance is stored in preferences before the callback runs; a decline
                    // stores nothing.
                    SalesIQPreferences.putBoolean(PreferenceKey.CallRecordingConsentAccepted, true).apply(false)
                    ZSIQAVCallHelper.completeCallRecordingConsent(ref, true)
            }
            else -> ZSIQAVCallHelper.completeCallRecordingConsent(ref, false)
        }
    }
}
