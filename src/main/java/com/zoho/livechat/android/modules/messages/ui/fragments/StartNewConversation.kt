/*
 * Clears the input and picks how a new conversation begins. With the department missing, online or
 * unknown, or with no waiting time configured, it starts the chat, shows a pre-chat form or syncs
 * the form configuration. Otherwise it stores the first message and makes an offline request. The
 * order decides the path: a department id wins over a locally held form, which wins over a form
 * fetched from the API.
 */
package com.zoho.livechat.android.modules.messages.ui.fragments

import com.zoho.livechat.android.models.SalesIQChat
import com.zoho.livechat.android.modules.brand.domain.entities.BrandComponent
import com.zoho.livechat.android.modules.brand.ui.helpers.BrandHelper
import com.zoho.livechat.android.modules.common.domain.entities.Form
import com.zoho.livechat.android.modules.common.ui.utils.CommonUtil
import com.zoho.livechat.android.modules.messages.domain.entities.Message
import com.zoho.livechat.android.utils.DepartmentsUtil
import com.zoho.livechat.android.utils.LiveChatUtil

internal suspend fun ChatFragment.startNewConversation(chat: SalesIQChat?, question: Message?, insertMessageIntoDB: Boolean) {
    chatViewHolder.msgEditText.setText("")

    chat?.run {
        val department = DepartmentsUtil.getDepartmentEntity(deptid)
        // When no question is passed, the first stored message is loaded; chid must not be null
        // here.
        val firstMessage = question ?: chatViewModel.getFirstMessage(chid = chid!!)
        // An isOnline of null counts as online, so only an explicit false with a positive waiting
        // time goes offline.
        if (department == null || department.isOnline != false || LiveChatUtil.getChatWaitingTime() <= 0) {
            if (firstMessage != null) {
                if(deptid != null) {
                    val message = chatViewModel.getLastMessage(chid = chid!!)
                    when (message?.status) {
                        // If the last message failed, nothing is started.
                        Message.Status.Failure -> {

                        }
                        else -> {
                            LiveChatUtil.setFormContextCompleted()
                            startConversation(this@run, this@startNewConversation)
                        }
                    }
                } else if (chatViewModel.getCurrentFormMessage() != null) {
                    if (insertMessageIntoDB) chatViewModel.addMessage(firstMessage)
                    handlePreChatForm(isTriggeredChat)
                } else if(BrandHelper.isPreChatFormApiEnabled(BrandComponent.Chat)) {
                    // The callback acts only if a form message exists after the sync. With one
                    // department, the message is stored blocking and the chat starts; with a
                    // conversation-type form, the question is sent; otherwise the form is shown.
                    LiveChatUtil.syncFormConfiguration(salesIQChat?.isTriggeredChat == true) {
                        if (chatViewModel.getCurrentFormMessage() != null) {
                            if (Form.Message.hasOnlySingleDepartment(chatViewModel.getCurrentFormMessage(), salesIQChat?.convID)) {
                                if (insertMessageIntoDB) chatViewModel.addMessageBlocking(firstMessage)
                                startConversation(this@run, this@startNewConversation)
                            } else if (CommonUtil.getChannel()?.formType == Form.Type.Conversation) {
                                sendPreChatFormQuestion(firstMessage)
                            } else {
                                handlePreChatForm(isTriggeredChat)
                            }
                        }
                    }
                }
            }
        } else {
            // The first message is stored only when requested, before the offline request for this
            // chat id.
            if (insertMessageIntoDB) firstMessage?.run { chatViewModel.addMessage(this) }
            LiveChatUtil.setFormContextCompleted()
            makeOfflineRequest(chid!!)
        }
    }
}
