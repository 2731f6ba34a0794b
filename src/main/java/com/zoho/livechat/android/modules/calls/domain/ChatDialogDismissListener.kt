/*
 * Handles a dialog's dismissal by classId: 0 declines call recording consent through the callback
 * holder, 1 and 3 report a cancelled result to a ChatFragment, and 2 or any other value finishes
 * the fragment's activity. target must have the type that its classId casts to, or onDismiss
 * throws ClassCastException.
 */
package com.zoho.livechat.android.modules.calls.domain

import android.app.Activity
import android.content.DialogInterface
import com.zoho.livechat.android.modules.messages.ui.fragments.ChatFragment
import kotlin.jvm.internal.Ref

// classId 0 declines the call recording consent; other values act on a ChatFragment
class ChatDialogDismissListener(private val classId: Int, private val target: Any) : DialogInterface.OnDismissListener {
    override fun onDismiss(dialog: DialogInterface?) {
        when (classId) {
            0 -> ZSIQAVCallHelper.completeCallRecordingConsent(target as Ref.ObjectRef<((Boolean) -> Unit)?>, false)
            1 -> (target as ChatFragment).onActivityResult(302, Activity.RESULT_CANCELED, null)
            // activity is null when the fragment is detached, and then nothing happens.
            2 -> {
                    (target as ChatFragment).activity?.finish()
            }
            3 -> (target as ChatFragment).onActivityResult(305, Activity.RESULT_CANCELED, null)
            else -> {
                    (target as ChatFragment).activity?.finish()
            }
        }
    }
}
