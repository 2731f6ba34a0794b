package com.zoho.livechat.android.modules.messages.ui

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.velrolin.app.R
import com.zoho.livechat.android.models.SalesIQChat
import com.zoho.livechat.android.modules.common.DataModule
import com.zoho.livechat.android.modules.messages.data.remote.responses.MessageResponse
import com.zoho.livechat.android.modules.messages.domain.entities.Message
import com.zoho.livechat.android.utils.LiveChatUtil

/**
 * The chat window's messages, newest first: the list is laid out reversed, so position 0 (the
 * newest) is at the bottom. The visitor's messages and questions show on the right with their
 * status, an operator's or bot's on the left under its sender, and info messages across the list.
 */
class MessagesAdapter(var salesIQChat: SalesIQChat?) : RecyclerView.Adapter<MessagesAdapter.MessageViewHolder>() {

    /** The shown messages, newest first. */
    var messages: List<Message?>? = emptyList()
        @JvmName("messages") get
        private set

    /** What a partial rebind of an item changes. */
    enum class Payload {
        /** A file's transfer: the list holds the payload, the message's id and the percent sent. */
        Progress
    }

    fun getMessages(): List<Message?> = messages.orEmpty()

    /** A feedback card's rating tapped. */
    var onRatingIconClick: ((Message) -> Unit)? = null

    fun setMessages(messages: List<Message?>) {
        this.messages = messages.toList()
        notifyDataSetChanged()
    }

    override fun getItemCount(): Int = messages?.size ?: 0

    override fun getItemViewType(position: Int): Int {
        val message = messages?.getOrNull(position) ?: return VIEW_TYPE_INFO
        return when {
            message.messageType == Message.Type.InfoMessage -> VIEW_TYPE_INFO
            message.messageType == Message.Type.Question || message.messageType == Message.Type.ReopenQuestion -> VIEW_TYPE_QUESTION
            isVisitorMessage(message) -> VIEW_TYPE_VISITOR_TEXT
            else -> VIEW_TYPE_OPERATOR_TEXT
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MessageViewHolder {
        val layout = when (viewType) {
            VIEW_TYPE_INFO -> R.layout.siq_item_message_info
            VIEW_TYPE_OPERATOR_TEXT -> R.layout.siq_item_message_operator
            else -> R.layout.siq_item_message_visitor
        }
        return MessageViewHolder(LayoutInflater.from(parent.context).inflate(layout, parent, false))
    }

    override fun onBindViewHolder(holder: MessageViewHolder, position: Int) {
        val message = messages?.getOrNull(position) ?: return
        val context = holder.itemView.context
        if (chatWindowWidth > 0) {
            holder.textView.maxWidth = chatWindowWidth * 3 / 4
        }
        when (getItemViewType(position)) {
            VIEW_TYPE_INFO -> holder.textView.text = getInfoMessageText(holder.itemView, message)
            VIEW_TYPE_OPERATOR_TEXT -> {
                holder.textView.text = getText(message)
                holder.itemView.setOnClickListener(
                    if (message.messageType == Message.Type.Feedback) View.OnClickListener { onRatingIconClick?.invoke(message) } else null
                )
                holder.senderView?.text = message.displayName?.displayName ?: salesIQChat?.attenderName.orEmpty()
            }
            else -> {
                holder.textView.text = getText(message)
                holder.statusView?.let { statusView ->
                    statusView.text = context.getString(
                        when (message.status) {
                            Message.Status.Sending -> R.string.livechat_messages_status_sending
                            Message.Status.Uploading -> R.string.livechat_messages_status_uploading
                            Message.Status.Sent -> R.string.livechat_messages_status_sent
                            Message.Status.Failure -> R.string.livechat_messages_status_failure
                        }
                    )
                    statusView.setTextColor(
                        ContextCompat.getColor(context, if (message.status == Message.Status.Failure) R.color.siq_message_status_failure else R.color.siq_message_status)
                    )
                }
            }
        }
    }

    override fun onBindViewHolder(holder: MessageViewHolder, position: Int, payloads: List<Any>) {
        val progress = (payloads.lastOrNull() as? List<*>)?.takeIf { it.firstOrNull() == Payload.Progress }
        val message = messages?.getOrNull(position)
        if (progress != null && message != null && progress.getOrNull(1) == message.id && holder.statusView != null) {
            holder.statusView.text = holder.itemView.context.getString(R.string.livechat_messages_status_uploading) + " ${progress.getOrNull(2)}%"
        } else {
            onBindViewHolder(holder, position)
        }
    }

    private fun isVisitorMessage(message: Message): Boolean =
        message.displayName == null && (message.sender == null || message.sender == LiveChatUtil.getAnnonID())

    private fun getText(message: Message): String =
        LiveChatUtil.unescapeHtml(message.content ?: message.comment ?: message.attachment?.fileName).orEmpty()

    /** An info message's key (such as "MISSED_CHAT") as a line the visitor can read. */
    private fun getInfoMessageText(view: View, message: Message): String {
        val content = message.content.orEmpty()
        val key = if (content.trimStart().startsWith("{")) {
            runCatching { DataModule.gson.fromJson(content, MessageResponse.Message::class.java)?.message }.getOrNull() ?: content
        } else content
        val context = view.context
        val name = message.displayName?.displayName ?: salesIQChat?.attenderName.orEmpty()
        return when (key.uppercase()) {
            "MISSED_CHAT" -> context.getString(R.string.livechat_messages_info_missed_chat)
            "CHAT_ENDED", "END_CHAT", "CHAT_CLOSED" -> context.getString(R.string.livechat_messages_info_chat_ended)
            "CHAT_REOPENED", "REOPEN" -> context.getString(R.string.livechat_messages_info_chat_reopened)
            "JOIN_SUPPORT", "OPERATOR_JOINED" -> context.getString(R.string.livechat_messages_info_joined, name)
            "CHAT_TRANSFERRED", "TRANSFER" -> context.getString(R.string.livechat_messages_info_transferred, name)
            else -> LiveChatUtil.unescapeHtml(key).orEmpty()
        }
    }

    class MessageViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val textView: TextView = itemView.requireViewById<TextView>(R.id.siq_message_text)
        val senderView: TextView? = itemView.findViewById<TextView>(R.id.siq_message_sender)
        val statusView: TextView? = itemView.findViewById<TextView>(R.id.siq_message_status)
    }

    companion object {
        const val VIEW_TYPE_VISITOR_TEXT = 1
        const val VIEW_TYPE_OPERATOR_TEXT = 2
        const val VIEW_TYPE_QUESTION = 3
        const val VIEW_TYPE_INFO = 4

        /** The chat window's width in pixels, which a message's bubble takes three quarters of at most; 0 until measured. */
        @JvmStatic
        var chatWindowWidth = 0
    }
}
