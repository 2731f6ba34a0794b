/*
 * Holds a completion callback with its arguments, so that invoking the object later passes the
 * stored success flag and chat to onComplete.
 */
package com.zoho.livechat.android.modules.conversations.ui.viewmodels

import com.zoho.livechat.android.models.SalesIQChat

internal class InitiateNewChatCallback(
    private val onComplete: (Boolean, SalesIQChat?) -> Unit,
    private val isSuccess: Boolean,
    private val salesIQChat: SalesIQChat?
) {
    suspend operator fun invoke() {
        onComplete(isSuccess, salesIQChat)
    }
}
