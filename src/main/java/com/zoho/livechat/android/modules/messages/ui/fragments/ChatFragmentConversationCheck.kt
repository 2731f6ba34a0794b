/*
 * Looks up the fragment's current chat on the IO dispatcher. When neither lookup finds it, shows
 * an alert whose every exit finishes the host activity.
 */
package com.zoho.livechat.android.modules.messages.ui.fragments

import com.velrolin.app.R
import com.zoho.livechat.android.modules.common.ui.dialogs.MobilistenAlertDialog
import com.zoho.livechat.android.utils.LiveChatUtil
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal suspend fun ChatFragment.validateConversationForDeletion() {
    val chat = withContext(Dispatchers.IO) { lookupCurrentChat() }
    if (chat == null) {
        val message = getString(R.string.mobilisten_conversation_unavailable)
        val okLabel = getString(R.string.mobilisten_common_okay)
        // Keyboard hiding is skipped when the fragment has no view.
        view?.let { LiveChatUtil.hideKeyboard(it) }
        // Tapping okay and dismissing both call finish, so the user cannot stay on a chat that no
        // longer exists.
        MobilistenAlertDialog.display(
            ctx = context,
            message = message,
            positiveButtonText = okLabel,
            positiveButtonClickListener = { _, _ -> getActivity()?.finish() },
            onDismissListener = { getActivity()?.finish() }
        )
    }
}
