/*
 * Starts a new call from the floating action button on SalesIQActivity. It first waits for the fab
 * container to collapse, then asks ZSIQAVCallHelper whether the initial form is processed, while a
 * loading callback toggles the fab, dialog and scrim and mirrors its flag into isInLoadingState.
 * If the form is unprocessed, the user goes to PreChatFormActivity with call flags. Otherwise a
 * default chat is built, its message synced, and the call is started through the RTC SDK when the
 * status is CallOnline, or left as a missed call.
 */
package com.zoho.livechat.android.modules.common.ui.activities

import android.content.Intent
import android.os.Bundle
import android.view.View
import com.zoho.livechat.android.modules.calls.domain.ZSIQAVCallHelper
import com.zoho.livechat.android.modules.common.domain.entities.AppStatus
import com.zoho.livechat.android.modules.messages.ui.MessagesUtil
import com.zoho.livechat.android.utils.LiveChatUtil
import io.flutter.util.VisibilityUtils
import kotlin.coroutines.resume
import kotlin.coroutines.suspendCoroutine
import com.zoho.livechat.android.utils.extensions.isNotNullAndEmpty

internal suspend fun SalesIQActivity.initiateNewCall() {
    // Close fab first
    suspendCoroutine<Unit> { cont ->
        binding.siqFabContainer.collapse(true) {
            cont.resume(Unit)
        }
    }

    // Check if the initial form is processed
    // 'onLoading' - Manages the loading indicator visibility.
    val result =
        ZSIQAVCallHelper.initiateDirectCallIfFormProcessed(this) { onLoading: Boolean ->
            isInLoadingState = onLoading
            // The loading branch hides the fab and shows the dialog and scrim, and the else branch
            // reverses all three.
            if (onLoading) {
                binding.siqFabContainer.visibility = View.GONE
                VisibilityUtils.show(loadingDialogView)
                binding.siqConversationsScrimView.visibility = View.VISIBLE
            } else {
                binding.siqFabContainer.visibility = View.VISIBLE
                VisibilityUtils.hide(loadingDialogView)
                binding.siqConversationsScrimView.visibility = View.GONE
            }
        }
    // A failed check ends the flow silently, and the fab is left collapsed.
    if (!result.isSuccess) {
        return
    }

    // A success with no data counts as a processed form with no status, so a null status skips the
    // CallOnline branch and ends in leaveAsMissedCall.
    val (appStauts, isFormProcessed) = result.data ?: Pair(null, true)

    // Unprocessed form state
    if (!isFormProcessed) {
        val intent = Intent(this, PreChatFormActivity::class.java)
        val bundle = Bundle()
        bundle.putBoolean("requested_for_call_type_chat", true)
        // This is true only when the activity was launched with navigate_to equal to "calls_form".
        bundle.putBoolean("can_finish_activity_on_call", this.intent.extras?.getString("navigate_to") == "calls_form")
        // The acknowledgement key that this activity was opened with goes on to the prechat screen.
        this.intent.extras?.getString("acknowledgement_key", null)?.takeIf { it.isNotNullAndEmpty() }?.let { bundle.putString("acknowledgement_key", it) }
        // This is a fixed placeholder id for a call that does not yet have a real chat.
        bundle.putString("chid", "temp_call_chid")
        intent.putExtras(bundle)
        startActivity(intent)
        return
    }

    // Processed form state
    val (chat, liveChatMessage) = ZSIQAVCallHelper.buildNewChatWithDefaultValues(null, null)

    // A null chat is logged and the whole extension returns before any sync or view model call.
    chat ?: run {
        LiveChatUtil.log("Chat creation failed")
        return@initiateNewCall
    }

    liveChatMessage?.let { message -> MessagesUtil.syncMessage(message) }

    if (appStauts == AppStatus.CallOnline) {
        val callResult = ZSIQAVCallHelper.initiateCallWithSalesIQRtcpSDK(context = this, currentChat = chat, isPhoneCall = true)
        // The view model records the call only after the SDK reports success, and a failure here
        // does nothing further.
        if (callResult.isSuccess) {
            viewModel.initiateNewChatCall(chat, liveChatMessage)
        }
    } else {
        // Call offline or any issue
        viewModel.leaveAsMissedCall(chat, liveChatMessage)
    }
}
