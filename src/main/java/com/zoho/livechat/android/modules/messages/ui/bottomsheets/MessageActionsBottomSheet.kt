package com.zoho.livechat.android.modules.messages.ui.bottomsheets

import com.zoho.livechat.android.modules.messages.domain.entities.Message

/** The actions on a message of the chat window. */
class MessageActionsBottomSheet {
    /** The message that an action (such as deleting it) works on. */
    data class MessageOperationData(val message: Message?)
}
