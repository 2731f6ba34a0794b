package com.zoho.livechat.android.modules.messages.ui.fragments

import android.content.DialogInterface
import com.zoho.livechat.android.models.SalesIQChat
import com.zoho.livechat.android.provider.CursorUtility

/**
 * The constructor's argument order picks the action: (fragment, chat) gives type 0, (chat,
 * fragment) gives type 1.
 */
class ChatFragmentDialogClickListener : DialogInterface.OnClickListener {
    private val type: Int
    private val fragment: ChatFragment
    private val chat: SalesIQChat?

    constructor(fragment: ChatFragment, chat: SalesIQChat?) {
        this.type = 0
        this.fragment = fragment
        this.chat = chat
    }

    constructor(chat: SalesIQChat?, fragment: ChatFragment) {
        this.type = 1
        this.chat = chat
        this.fragment = fragment
    }

    override fun onClick(di: DialogInterface?, i: Int) {
        when (type) {
            // Type 1 sets status 7 and clears the question on the passed chat, but it syncs
            // fragment.salesIQChat, which may be a different object.
            1 -> {
                if (chat != null) {
                    chat.status = 7
                    chat.question = ""
                }
                CursorUtility.INSTANCE.syncConversation(fragment.salesIQChat)
                di?.dismiss()
            }
            0 -> {
                // Consent is saved and synced before the proactive join request is sent for the
                // chat.
                fragment.setChatConsentAcceptedAndSyncConversation()
                ChatFragment.makeJoinProactiveRequest(chat)
            }
        }
    }
}
