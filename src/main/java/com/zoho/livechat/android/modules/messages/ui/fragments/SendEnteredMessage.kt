/*
 * Sends a typed message directly when no form context has started and the pre-chat form API is off
 * or every form message has arrived. Otherwise it uses the form-aware send path.
 */
package com.zoho.livechat.android.modules.messages.ui.fragments

import com.zoho.livechat.android.modules.brand.domain.entities.BrandComponent
import com.zoho.livechat.android.modules.brand.ui.helpers.BrandHelper
import com.zoho.livechat.android.utils.LiveChatUtil

internal fun ChatFragment.sendEnteredMessage(enteredMessage: String) {
    // A null salesIQChat passes a null department id to the check.
    if (!LiveChatUtil.isFormContextStarted() &&
        (!BrandHelper.isPreChatFormApiEnabled(BrandComponent.Chat) || chatViewModel.isAllFormMessagesReceived(salesIQChat?.deptid))
    ) {
        handleSendButtonClickNoForm(enteredMessage)
        return
    }
    if (LiveChatUtil.requireChatGDPRConsent()) {
        // The callback sends the same message whatever consent value it receives.
        askGdprConsentPopUp(enteredMessage,  { gdprConsent: Int -> handleSendButtonClick(enteredMessage) })
    } else {
        handleSendButtonClick(enteredMessage)
    }
}
