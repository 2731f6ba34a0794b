/*
 * Decides how to continue the fragment's current chat when invoked: join proactively after a
 * consent check, or start a new conversation after a GDPR check. It first reloads the chat into
 * fragment.salesIQChat, then branches on its status, its department's availability and its chat
 * id.
 */
package com.zoho.livechat.android.modules.messages.ui.fragments

import androidx.lifecycle.lifecycleScope

import com.zoho.livechat.android.utils.DepartmentsUtil
import com.zoho.livechat.android.utils.LiveChatUtil

import kotlinx.coroutines.launch

internal class ContextMessageSendAction(private val fragment: ChatFragment): () -> Unit {

    override fun invoke(){
        // Looks up by conversation id first, then by chat id, falling back to a trigger or
        // temporary placeholder id depending on isTriggeredChat.
        fragment.salesIQChat = LiveChatUtil.getChatFromConvID(fragment.currentConversationId) ?: LiveChatUtil.getChat(if (fragment.currentChatId != null) fragment.currentChatId!! else if (fragment.isTriggeredChat) "trigger_temp_chid" else "temp_chid")
        if (fragment.salesIQChat != null) {
            val departmentEntity = DepartmentsUtil.getDepartmentEntity(fragment.salesIQChat!!.deptid)
            if (fragment.salesIQChat!!.status == 7) {
                fragment.checkChatConsentAndCallJoinProactive(fragment.salesIQChat, LiveChatUtil.getChatConsentConfig())
            } else if (departmentEntity != null && departmentEntity.isOnline == false && LiveChatUtil.getChatWaitingTime() > 0) {
                // Offline department with a positive waiting time: the question is fetched inside
                // a lifecycle-bound coroutine.
                fragment.lifecycleScope.launch {
                    val question = fragment.chatViewModel.getQuestionBlocking(fragment.salesIQChat!!.chid)
                    fragment.checkGdprAndStartNewConversation(fragment.salesIQChat, question, false)
                }
            } else if (fragment.salesIQChat!!.chid == null || fragment.salesIQChat!!.chid == "temp_chid" || fragment.salesIQChat!!.isTriggeredChat || fragment.salesIQChat!!.chid == fragment.salesIQChat!!.convID) {
                val question = fragment.chatViewModel.getQuestionBlocking(fragment.salesIQChat!!.chid)
                fragment.checkGdprAndStartNewConversation(fragment.salesIQChat, question, false)
            } else {
                // Remaining case: a chat id that differs from the placeholder and from its
                // conversation id gets a join request.
                ChatFragment.makeJoinProactiveRequest(fragment.salesIQChat)
            }
        }
    }
}
