package com.zoho.livechat.android.modules.messages.ui.viewmodels

import com.zoho.livechat.android.modules.common.result.SalesIQResult

/**
 * Notifies the completion of a pre-chat form question submission.
 *
 * @param onComplete Optional callback invoked with success status (true if successful, false otherwise).
 * @param result The result from sending the form question, containing success or error information.
 */
internal fun notifyPreChatFormQuestionComplete(
    onComplete: ((Boolean) -> Unit)?,
    result: SalesIQResult
) {
    // Only the success flag reaches the callback; error details in the result are dropped, and
    // nothing happens when no callback is given.
    onComplete?.invoke(result.isSuccess)
}
