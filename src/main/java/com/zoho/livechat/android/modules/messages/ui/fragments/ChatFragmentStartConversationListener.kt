/*
 * On a dialog click, hides the fragment's suggestions, marks chat consent as accepted and starts a
 * new conversation with the stored chat and message. The conversation starts in a coroutine on the
 * fragment's lifecycleScope, which is cancelled when the fragment's lifecycle is destroyed.
 */
package com.zoho.livechat.android.modules.messages.ui.fragments

import android.content.DialogInterface

import androidx.lifecycle.lifecycleScope

import com.zoho.livechat.android.models.SalesIQChat
import com.zoho.livechat.android.modules.messages.domain.entities.Message

import io.flutter.util.VisibilityUtils

import kotlinx.coroutines.launch

internal class ChatFragmentStartConversationListener(private val fragment: ChatFragment, private val chat: SalesIQChat, private val message: Message, private val insertMessageIntoDB: Boolean) :
        DialogInterface.OnClickListener {
    override fun onClick(dialog: DialogInterface?, which: Int) {
        VisibilityUtils.hide(fragment.currentSuggestionsLayout)
        fragment.setChatConsentAcceptedAndSyncConversation()
        fragment.lifecycleScope.launch { fragment.startNewConversation(chat, message, insertMessageIntoDB) }
    }
}
