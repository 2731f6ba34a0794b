/*
 * Stateless singleton callback; calling it has no effect and returns Unit.
 */
package com.zoho.livechat.android.modules.messages.ui.viewmodels

object AddFormMessageNoOp : Function0<Unit> {
    override fun invoke() {}
}
