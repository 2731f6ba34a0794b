package com.zoho.livechat.android.modules.messages.ui.fragments

import android.graphics.Color
import android.text.TextPaint
import android.text.style.ClickableSpan
import android.view.View
import androidx.fragment.app.Fragment
import com.zoho.livechat.android.models.SalesIQChat
import com.zoho.livechat.android.modules.messages.ui.MessagesAdapter
import com.zoho.livechat.android.ui.ChatViewHolder
import com.zoho.livechat.android.utils.DateUtil
import com.zoho.livechat.android.utils.LiveChatUtil
import io.flutter.util.PathUtils
import kotlinx.coroutines.flow.collectLatest

class ChatFragment : Fragment()  {

    lateinit var chatViewHolder: ChatViewHolder
    var salesIQChat: SalesIQChat? = null
    var messagesAdapter: MessagesAdapter? = null

    class PolicyClickableSpan(private val policyUrl: String, private val fragment: ChatFragment) : ClickableSpan() {
        override fun onClick(view: View) {
            LiveChatUtil.openUrl(policyUrl)

        }
        override fun updateDrawState(paint: TextPaint) {
            super.updateDrawState(paint)
            // The accent color needs a context, so black is used while the fragment is not
            // attached.
            paint.color = if (fragment.context != null) {
                DateUtil.fetchAccentColor(fragment.context)
            } else {
                Color.BLACK
            }
            paint.isUnderlineText = true
        }
    }

    private suspend fun collectMessagesStateFlow() {
        // collectLatest cancels an unfinished onMessageUpdate when a newer list arrives, so only
        // the most recent list is sure to be applied, and null emissions are skipped.
        chatViewModel.messagesStateFlow.collectLatest {
            if (it != null)
                onMessageUpdate(it)
        }
    }

    private suspend fun collectMessagesSyncDataStateFlow() {
        chatViewModel.messagesSyncDataStateFlow.collectLatest {
            // A sync change alone carries no message list, so the latest messages value is
            // re-rendered; nothing is re-rendered while that value is still null.
            chatViewModel.messagesStateFlow.value?.let { it1 ->
                onMessageUpdate(it1)
            }
            readMessageInServerIfPossible()
        }
    }

    private suspend fun collectMessageDataTransferProgressStateFlow() {
        chatViewModel.messageDataTransferProgressStateFlow.collectLatest {
            for (value in it) {
                // indexOfFirst yields -1 when no loaded message has this id, and a null adapter or
                // list also falls back to -1, so progress for messages not on screen is dropped.
                val position = messagesAdapter?.messages?.indexOfFirst { obj -> obj?.id == value.messageId } ?: -1
                if (position != -1) {
                    // Partial rebind of the item with its current transfer progress
                    messagesAdapter?.notifyItemChanged(position, listOf(MessagesAdapter.Payload.Progress, value.messageId, value.progress))
                }
            }
        }
    }

    private suspend fun collectReplyMessageUId() {
        chatViewModel.replyMessageUId.collectLatest {
            if (it == null) {
                PathUtils.show(chatViewHolder.separatorView)
                chaneEditReplyLayoutHeight(0f)
            }
        }
    }

    private suspend fun collectOriginalMessage() {
        chatViewModel.replyMessage.collectLatest {
            // Send and action button states are reset on every reply change, before the null
            // check.
            setSendInputButtonState(false)
            setActionButtonState()
            if (it == null) {
                PathUtils.show(chatViewHolder.separatorView)
                chaneEditReplyLayoutHeight(0f)
                val originalMessageText = chatViewModel.originalMessageContent.value
                if (!originalMessageText.isNullOrEmpty()) {
                    // Leaving reply mode puts the stored original text back and moves the cursor
                    // to its end.
                    chatViewHolder.msgEditText.setText(originalMessageText.toString())
                    chatViewHolder.msgEditText.setSelection(chatViewHolder.msgEditText.length())
                } else if (salesIQChat != null && salesIQChat?.status == 2) {
                    chatViewHolder.msgEditText.setText(null)
                }
            }
        }
    }
}
