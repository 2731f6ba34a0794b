/*
 * Signals a failed transcript sync by calling the optional completion callback with false.
 */
package com.zoho.livechat.android.modules.messages.ui.viewmodels

class SyncMessagesTranscriptFailureAction(
    private val onComplete: ((Boolean) -> Unit)?
) {

    operator fun invoke() {
        onComplete?.invoke(false)
    }
}
