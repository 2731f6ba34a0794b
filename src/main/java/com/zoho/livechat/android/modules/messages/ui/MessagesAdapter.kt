/*
 * Turns a newest-first message list into rows for a reversed RecyclerView: getItemViewType sorts
 * each message into one of six view types, onCreateViewHolder inflates a layout per type, and
 * onBindViewHolder fills only the views that layout has. setMessages is the only way to change the
 * list and redraws every row, while the payload overload updates just one row's upload percentage.
 * The static chatWindowWidth, shared by all instances, caps bubble width once set.
 */
package com.zoho.livechat.android.modules.messages.ui

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.text.format.Formatter
import android.widget.ImageView
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.velrolin.app.R
import com.zoho.livechat.android.image.MobilistenImageUtil
import com.zoho.livechat.android.models.SalesIQChat
import com.zoho.livechat.android.provider.MobilistenInitProvider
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
        /**
         * Renames the JVM getter to messages() because the property's default getter would clash
         * with getMessages() below, which returns a non-null list.
         */
        @JvmName("messages") get
        private set

    /** A long press on a message: the window opens its actions. */
    var onMessageLongClick: ((Message) -> Unit)? = null

    /** A tap on the message that a reply quotes: the window goes to it. */
    var onReplyClick: ((Message) -> Unit)? = null

    /** What a partial rebind of an item changes. */
    enum class Payload {
        /** A file's transfer: the list holds the payload, the message's id and the percent sent. */
        Progress
    }

    fun getMessages(): List<Message?> = messages.orEmpty()

    /** A feedback card's rating tapped. */
    var onRatingIconClick: ((Message) -> Unit)? = null

    fun setMessages(messages: List<Message?>) {
        // toList copies the caller's list, so later edits to a mutable source don't reach the
        // adapter until the next call.
        this.messages = messages.toList()
        // No diffing: every row rebinds.
        notifyDataSetChanged()
    }

    override fun getItemCount(): Int = messages?.size ?: 0

    override fun getItemViewType(position: Int): Int {
        // A null entry or an out-of-range position falls back to the info type.
        val message = messages?.getOrNull(position) ?: return VIEW_TYPE_INFO
        // Order matters: message type beats sender, so a visitor's Question gets
        // VIEW_TYPE_QUESTION.
        return when {
            message.messageType == Message.Type.InfoMessage -> VIEW_TYPE_INFO
            message.messageType == Message.Type.Question || message.messageType == Message.Type.ReopenQuestion -> VIEW_TYPE_QUESTION
            isVisitorMessage(message) && message.messageType == Message.Type.Image -> VIEW_TYPE_VISITOR_IMAGE
            isVisitorMessage(message) && message.messageType in fileTypes -> VIEW_TYPE_VISITOR_FILE
            isVisitorMessage(message) -> VIEW_TYPE_VISITOR_TEXT
            else -> VIEW_TYPE_OPERATOR_TEXT
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MessageViewHolder {
        // VIEW_TYPE_QUESTION and VIEW_TYPE_VISITOR_TEXT both fall to else and share the visitor
        // layout.
        val layout = when (viewType) {
            VIEW_TYPE_INFO -> R.layout.siq_item_message_info
            VIEW_TYPE_OPERATOR_TEXT -> R.layout.siq_item_message_operator
            VIEW_TYPE_VISITOR_IMAGE -> R.layout.siq_item_message_visitor_image
            VIEW_TYPE_VISITOR_FILE -> R.layout.siq_item_message_visitor_file
            else -> R.layout.siq_item_message_visitor
        }
        return MessageViewHolder(LayoutInflater.from(parent.context).inflate(layout, parent, false))
    }

    override fun onBindViewHolder(holder: MessageViewHolder, position: Int) {
        val message = messages?.getOrNull(position) ?: return
        val context = holder.itemView.context
        // While the width is 0 the max width is untouched; 1080 px caps text at 810 px.
        if (chatWindowWidth > 0) {
            holder.textView.maxWidth = chatWindowWidth * 3 / 4
        }
        holder.itemView.setOnLongClickListener {
            onMessageLongClick?.invoke(message)
            true
        }
        holder.replyView?.let { replyView ->
            val replyMessage = message.replyMessage
            // The preview hides when nothing is quoted; the tap hands onReplyClick the replying
            // message, not the quoted one.
            replyView.visibility = if (replyMessage != null) View.VISIBLE else View.GONE
            replyView.text = replyMessage?.let { getText(it) }
            replyView.setOnClickListener { onReplyClick?.invoke(message) }
        }
        // The local path in extras wins over the attachment's path.
        holder.imageView?.let { imageView ->
            MobilistenImageUtil.loadImage(imageView, message.extras?.filePath ?: message.attachment?.filePath)
        }
        // Attachment size wins over extras size; with neither the text is cleared.
        holder.fileSizeView?.text = (message.attachment?.size ?: message.extras?.fileSize)?.let { Formatter.formatShortFileSize(context, it) }
        when (getItemViewType(position)) {
            VIEW_TYPE_INFO -> holder.textView.text = getInfoMessageText(holder.itemView, message)
            VIEW_TYPE_OPERATOR_TEXT -> {
                holder.textView.text = getText(message)
                // Set or cleared on each bind so a recycled holder drops a feedback handler left
                // by an earlier message.
                holder.itemView.setOnClickListener(
                    if (message.messageType == Message.Type.Feedback) View.OnClickListener { onRatingIconClick?.invoke(message) } else null
                )
                // Falls back to the chat's attender name, then to an empty string.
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
        // Only the last payload counts, read as the list [Payload.Progress, message id, percent];
        // anything else gives null.
        val progress = (payloads.lastOrNull() as? List<*>)?.takeIf { it.firstOrNull() == Payload.Progress }
        val message = messages?.getOrNull(position)
        // A progress that comes after the upload ended leaves the message's own status shown.
        if (progress != null && message != null && progress.getOrNull(1) == message.id && message.status == Message.Status.Uploading && holder.statusView != null) {
            // For [Progress, id, 42] the status reads the uploading string followed by " 42%".
            holder.statusView.text = holder.itemView.context.getString(R.string.livechat_messages_status_uploading) + " ${progress.getOrNull(2)}%"
        } else {
            // No progress payload, another message's id, or a message past uploading all get a
            // full bind.
            onBindViewHolder(holder, position)
        }
    }

    /**
     * A message counts as the visitor's when it has no display name and its sender is null or
     * equals LiveChatUtil.getAnnonID().
     */
    private fun isVisitorMessage(message: Message): Boolean =
        message.displayName == null && (message.sender == null || message.sender == LiveChatUtil.getAnnonID())

    /**
     * Deleted messages show a fixed string; otherwise content, then comment, then the attachment's
     * file name, HTML-unescaped and empty if all are null.
     */
    private fun getText(message: Message): String =
        if (message.isDeleted()) MobilistenInitProvider.application()!!.getString(R.string.mobilisten_message_deleted) else LiveChatUtil.unescapeHtml(message.content ?: message.comment ?: message.attachment?.fileName).orEmpty()

    /** An info message's key (such as "MISSED_CHAT") as a line the visitor can read. */
    private fun getInfoMessageText(view: View, message: Message): String {
        val content = message.content.orEmpty()
        // Content starting with '{' after leading spaces is parsed as MessageResponse.Message JSON
        // for its message field; a parse failure or null field keeps the raw content.
        val key = if (content.trimStart().startsWith("{")) {
            runCatching { DataModule.gson.fromJson(content, MessageResponse.Message::class.java)?.message }.getOrNull() ?: content
        } else content
        val context = view.context
        val name = message.displayName?.displayName ?: salesIQChat?.attenderName.orEmpty()
        // Uppercasing makes the match case-insensitive; unknown keys show as unescaped text.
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
        /**
         * requireViewById throws if a layout lacks siq_message_text, so every layout needs it; the
         * other views are optional and null where absent.
         */
        val textView: TextView = itemView.requireViewById<TextView>(R.id.siq_message_text)
        val senderView: TextView? = itemView.findViewById<TextView>(R.id.siq_message_sender)
        val statusView: TextView? = itemView.findViewById<TextView>(R.id.siq_message_status)
        val replyView: TextView? = itemView.findViewById<TextView>(R.id.siq_message_reply)
        val imageView: ImageView? = itemView.findViewById<ImageView>(R.id.siq_message_image)
        val fileSizeView: TextView? = itemView.findViewById<TextView>(R.id.siq_message_file_size)
    }

    companion object {
        const val VIEW_TYPE_VISITOR_TEXT = 1
        const val VIEW_TYPE_OPERATOR_TEXT = 2
        const val VIEW_TYPE_QUESTION = 3
        const val VIEW_TYPE_INFO = 4
        const val VIEW_TYPE_VISITOR_IMAGE = 5
        const val VIEW_TYPE_VISITOR_FILE = 6

        /** The visitor's messages that show as a file, with its name and size. */
        private val fileTypes = setOf(Message.Type.File, Message.Type.Video, Message.Type.Audio)

        /** The chat window's width in pixels, which a message's bubble takes three quarters of at most; 0 until measured. */
        @JvmStatic
        var chatWindowWidth = 0
    }
}
