/*
 * Resumes a suspended offline-call consent request when a dialog button is clicked: classId 0
 * resumes with true, and any other value resumes with false.
 */
package com.zoho.livechat.android.modules.calls.domain

import android.content.DialogInterface
import kotlin.coroutines.Continuation
import kotlin.jvm.internal.Ref

// classId 0 resumes with consent given, any other value with consent refused
class OfflineCallConsentClickListener(private val continuation: Ref.ObjectRef<Continuation<Boolean>?>, private val classId: Int) : DialogInterface.OnClickListener {
    override fun onClick(dialog: DialogInterface?, which: Int) {
        when (classId) {
            0 -> {
                    val cont = continuation.element
                    if (cont != null) cont.resumeWith(kotlin.Result.success(true))
                    // Clearing the holder stops the dialog's dismiss listener from resuming again,
                    // since a continuation resumed twice throws IllegalStateException.
                    continuation.element = null
            }
            else -> {
                    val cont = continuation.element
                    if (cont != null) cont.resumeWith(kotlin.Result.success(false))
                    continuation.element = null
            }
        }
    }
}
