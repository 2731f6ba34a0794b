package com.zoho.livechat.android.modules.messages.ui.viewmodels

/**
 * Invokes the callback associated with the completion of a form, if available.
 *
 * If the [onFormComplete] callback is not null, it triggers its invocation.
 */
suspend fun invokeFormCompleteCallback(onFormComplete: (() -> Unit)?) {
    // With a null callback this returns without effect.
    onFormComplete?.invoke()
}
