/*
 * Decides how a new chat starts from the fab on SalesIQActivity. Channels whose form type is
 * Conversation hand off straight to the fragment. Otherwise BrandHelper checks whether form fields
 * exist for the current app status, and the same loading callback as the call flow toggles the
 * fab, dialog and scrim. A Traditional form with fields and the pre-chat API enabled opens
 * PreChatFormActivity. Any other success goes to the fragment, and a failed check shows a general
 * error toast.
 */
package com.zoho.livechat.android.modules.common.ui.activities

import android.content.Intent
import android.os.Bundle
import android.view.View
import com.velrolin.app.R
import com.zoho.livechat.android.modules.brand.domain.entities.BrandComponent
import com.zoho.livechat.android.modules.brand.ui.helpers.BrandHelper
import com.zoho.livechat.android.modules.common.domain.entities.Form
import com.zoho.livechat.android.modules.common.ui.utils.CommonUtil
import com.zoho.livechat.android.modules.conversations.domain.entities.ConversationType
import com.zoho.livechat.android.modules.conversations.ui.fragments.ConversationsBaseFragment
import com.zoho.livechat.android.utils.MobilistenUtil
import io.flutter.util.VisibilityUtils
import com.zoho.livechat.android.utils.extensions.isNotNullAndEmpty

internal suspend fun SalesIQActivity.initiateNewConversation(currentFragment: ConversationsBaseFragment) {

    // Close fab first
    binding.siqFabContainer.collapse(false) {
        // Do nothing
    }

    // A null channel fails this comparison and falls through to the form-field check.
    if (CommonUtil.getChannel()?.formType == Form.Type.Conversation) {
        currentFragment.onChatFabClick()
        return
    }

    val result = BrandHelper.areFormFieldsAvailableForCurrentAppStatus(ConversationType.Chat, null, false) { onLoading: Boolean ->
            isInLoadingState = onLoading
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
    if (result.isSuccess) {
        // A missing payload is read as no form fields, which routes to the fragment.
        val areFormFieldsAvailable = result.getOrNull()?.second ?: false

        // Form fields are available for the current app status
        if (areFormFieldsAvailable && CommonUtil.getChannel()?.formType == Form.Type.Traditional && BrandHelper.isPreChatFormApiEnabled(
                BrandComponent.Chat
            )
        ) {
            val intent = Intent(this, PreChatFormActivity::class.java)
            val bundle = Bundle()
            // The placeholder chat id here differs from the call flow's "temp_call_chid".
            bundle.putString("chid", "temp_chid")
            // The acknowledgement key that this activity was opened with goes on to the form.
            this.intent.extras?.getString("acknowledgement_key", null)?.takeIf { it.isNotNullAndEmpty() }?.let { bundle.putString("acknowledgement_key", it) }
            intent.putExtras(bundle)
            startActivity(intent)
        } else {
            currentFragment.onChatFabClick()
        }
    } else {
        MobilistenUtil.showToast(R.string.mobilisten_general_failure_error)
    }
}
