/*
 * A shared completion callback whose invoke does nothing and returns Unit.
 */
package com.zoho.livechat.android.modules.messages.ui.viewmodels

object AddFormMessageAsyncNoOp : Function0<Unit> {
    override fun invoke() {}
}
