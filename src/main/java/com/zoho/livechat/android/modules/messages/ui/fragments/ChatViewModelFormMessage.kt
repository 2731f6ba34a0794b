package com.zoho.livechat.android.modules.messages.ui.fragments

import com.zoho.livechat.android.modules.common.domain.entities.Form
import com.zoho.livechat.android.modules.messages.ui.viewmodels.ChatViewModel

/** The pre-chat form's question that waits for the visitor's answer; null when none does. */
internal val ChatViewModel.currentFormMessage: Form.Message?
    get() = getCurrentFormMessage()
