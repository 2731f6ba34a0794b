/*
 * Reacts to a value delivered for the chat fragment, and the fixed classId decides how that value
 * is cast and which fragment state changes. Cases 0 to 3, 5 and 6 cast it to Boolean, case 4 casts
 * it to a nullable Message and any other classId casts it to a nullable Throwable. A mistyped
 * value, or null in a Boolean case, therefore throws. Most cases act directly on the fragment's
 * views, view model or lifecycle scope.
 */
package com.zoho.livechat.android.modules.messages.ui.fragments

import android.view.View
import androidx.lifecycle.lifecycleScope
import com.velrolin.app.R
import com.zoho.livechat.android.modules.commonpreferences.domain.entities.PreferenceKey
import com.zoho.livechat.android.modules.core.ui.helpers.SalesIQPreferences
import com.zoho.livechat.android.modules.messages.domain.entities.Message
import com.zoho.livechat.android.modules.messages.ui.bottomsheets.MessageActionsBottomSheet.MessageOperationData
import com.zoho.livechat.android.modules.triggers.ui.TriggersHelper
import com.zoho.livechat.android.utils.LiveChatUtil
import com.zoho.livechat.android.utils.MobilistenUtil
import kotlinx.coroutines.launch

// Shared callback for several chat observers; classId selects which behaviour runs
class ChatFragmentObserverCallback(private val classId:Int, private val fragment:ChatFragment) : (Any?) -> Unit {
    override fun invoke(data: Any?) {
        when (classId) {
            0 -> {
                if (data as Boolean) {
                    fragment.showFileUploadSizeExceededDialog(false, null)
                }

            }
            1 -> {
                val isLoadMore = data as Boolean
                // If the preference has no stored value, the reopen feature counts as enabled.
                val isReopenFeatureEnabled = SalesIQPreferences.getDataUseCase().getBoolean(PreferenceKey.ChatComponentReopenChat).data ?: true
                // The reopen bar shows only when all three switches are on, the fragment allows it
                // and the update is not a load-more; a load-more update (true) always hides it.
                if (isReopenFeatureEnabled && LiveChatUtil.isChatEnabled() && LiveChatUtil.isReopenEnabled() && !isLoadMore && fragment.canShowReOpenLayout) {
                    fragment.chatViewHolder.reopenGroup.visibility = View.VISIBLE
                    fragment.setTitle()
                    // A new ReopenClickListener with id 3 replaces the previous one on every
                    // qualifying update.
                    fragment.chatViewHolder.reopenButtonText.setOnClickListener(ReopenClickListener(3, fragment))

                } else {
                    fragment.chatViewHolder.reopenGroup.visibility = View.GONE
                }
            }
            2 ->{
                if (data as Boolean){
                    fragment.chatViewHolder.msgEditText.setText("")
                }
            }
            3 ->{
                val chat = fragment.salesIQChat
                // Swipe handling is attached only when true arrives and the chat exists with
                // status 2; otherwise passing null detaches the helper from any list.
                if (data as Boolean && chat != null && chat.status == 2
                ) {
                    fragment.messageItemTouchHelper.attachToRecyclerView(fragment.chatViewHolder.chatRecyclerView)
                } else {
                    fragment.messageItemTouchHelper.attachToRecyclerView(null)
                }
            }
            4 ->{
                val data = data as Message?
                if (data != null) {
                    // The view model keeps the replied-to message's unique ID, and the reply bar
                    // receives a copy of the Reply operation that carries this message; a null
                    // message does nothing.
                    fragment.chatViewModel.replyMessageUId.value = data.uniqueID
                    val messageOperationData = MessageOperationData.Reply.copy(
                        message = data
                    )
                    fragment.showEditReplyLayout(messageOperationData)
                }
            }
            5 ->{
                val isConsentAccepted = data as Boolean
                val salesIQChat = fragment.salesIQChat
                if (isConsentAccepted) {
                    if (salesIQChat != null && salesIQChat.status == 2) {
                        val chat = fragment.salesIQChat
                        // The options coroutine runs in the fragment's lifecycle scope, and
                        // startCall runs without waiting for that coroutine to finish.
                        fragment.lifecycleScope.launch {
                            onOptionsItemSelectedCoroutine(fragment, chat)
                        }
                        fragment.chatViewModel.startCall(fragment.requireActivity(), fragment.salesIQChat!!)
                    } else {
                        LiveChatUtil.log("SalesIQChat is null")
                    }
                } else {
                    LiveChatUtil.log("Call recording consent not accepted")
                }
            }
            6 ->{
                if (data as Boolean) {
                    fragment.run {
                        // If there is no chat, the pre-chat form counts as not silent; after the
                        // form is handled, the chat's draft is put back into the input field.
                        val silentPreChat = salesIQChat?.isTriggeredChat?: false
                       handlePreChatForm(silentPreChat)
                        val message = salesIQChat?.draft
                        setMessageInputFieldText(chatViewHolder.msgEditText, message)
                    }
                } else {
                    LiveChatUtil.log("Form message sending failed")
                }
            }
            else ->{
                // When there is no error and no chat, a general failure toast appears only if the
                // waiting details for the current conversation name an attender.
                if (data as Throwable? == null && fragment.salesIQChat == null) {
                    val details = TriggersHelper.getWaitingChatDetails(fragment.currentConversationId)
                    if (details?.attenderId != null) {
                        MobilistenUtil.showToast(R.string.mobilisten_general_failure_error)
                    }
                }
                val currentConversationId = fragment.currentConversationId
                if (fragment.salesIQChat == null && currentConversationId != null) {
                    fragment.lifecycleScope.launch {
                        waitForTriggerIfNeededCoroutine(currentConversationId)
                    }
                }
                // The waiting details are removed whether or not a wait was launched, even when
                // the conversation ID is null.
                TriggersHelper.removeWaitingChatDetails(currentConversationId)
                // If there is still no chat, the fragment drops the start-chat flag, switches to a
                // fixed chat ID, clears the conversation ID and empties the message list.
                if (fragment.salesIQChat == null) {
                    val arguments = fragment.arguments
                    arguments?.remove("is_from_start_chat")
                    fragment.currentChatId = "temp_chid"
                    fragment.currentConversationId = null
                    fragment.loadMessagesToAdapter(emptyList())
                }
            }
        }
    }

}
