/*
 * Maps a chat transfer failure code to a localized message and shows it as a toast. Any code other
 * than the two handled ones gets the general failure text.
 */
package com.zoho.livechat.android.modules.messages.ui.fragments

import androidx.fragment.app.Fragment
import com.velrolin.app.R
import com.zoho.livechat.android.constants.SalesIQConstants
import com.zoho.livechat.android.utils.MobilistenUtil

internal fun Fragment.showChatTransferError(errorCode: Int) {
    val toastMsg = when (errorCode) {
        SalesIQConstants.Error.Codes.NO_ONLINE_USER_IN_DEPARTMENT.code ->
            getString(R.string.mobilisten_error_chat_transfer_no_online_user_failure)

        SalesIQConstants.Error.Codes.CHAT_TRANSFER_ALREADY_IN_PROGRESS.code ->
            getString(R.string.mobilisten_error_chat_transfer_already_in_progress_failure)

        else -> getString(R.string.mobilisten_general_failure_error)
    }

    MobilistenUtil.showToast(0, toastMsg)
}
