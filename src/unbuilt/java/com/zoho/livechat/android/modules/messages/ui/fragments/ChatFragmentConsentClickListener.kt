/*
 * Handles a consent dialog's click: marks consent accepted, adds the pending message held in the
 * shared ObjectRef, syncs the chat and, if a conversation chat is given, starts it either through
 * a launched coroutine block or directly, then refreshes the list.
 */
package com.zoho.livechat.android.modules.messages.ui.fragments

import android.content.DialogInterface

import androidx.lifecycle.lifecycleScope

import com.zoho.livechat.android.models.SalesIQChat
import com.zoho.livechat.android.modules.messages.domain.entities.Message
import com.zoho.livechat.android.provider.CursorUtility
import com.zoho.livechat.android.utils.LiveChatUtil

import kotlin.jvm.internal.Ref.ObjectRef

import kotlinx.coroutines.launch

internal class ChatFragmentConsentClickListener(
    private val fragment: ChatFragment,
    private val ref: ObjectRef<*>,
    private val chat: SalesIQChat,
    private val conversationChat: SalesIQChat?,
    private val isWaitingTimeIgnored: Boolean
) : DialogInterface.OnClickListener {
    override fun onClick(dialog: DialogInterface?, which: Int) {
        // Accepted Chat Consent Config
        fragment.setChatConsentAcceptedAndSyncConversation()
        fragment.chatViewModel.addMessageAsync(
            ref.element as Message,
            fragment.firstCompletelyVisibleItemPosition == 0
        )
        CursorUtility.syncConversation(chat)
        conversationChat?.apply {
            // The waiting-time path runs only when the wait isn't ignored and is positive; a zero
            // wait or an ignored one goes straight to the GDPR check with the same message.
            if (!isWaitingTimeIgnored && LiveChatUtil.getChatWaitingTime() > 0) {
                fragment.lifecycleScope.launch(CheckChatConsentAndCallAddVisitorBlock(fragment, this))
            } else {
                fragment.checkGdprAndStartNewConversation(this, ref.element as Message, false)
            }
        }
        fragment.refreshChatList()
    }
}
