/*
 * Looks up every chat-window view once, in the constructor, with requireViewById, which throws
 * when an id is missing, so a layout that lacks any of these ids fails as soon as the holder is
 * built. The holder keeps no other state. Its two methods set the offline bar from the connection
 * state at the moment of the call, and fill the connected-to banner from a message's display name.
 */
package com.zoho.livechat.android.ui

import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.Group
import androidx.recyclerview.widget.RecyclerView
import com.velrolin.app.R
import com.zoho.livechat.android.config.DeviceConfig
import com.zoho.livechat.android.modules.messages.domain.entities.Message
import com.zoho.livechat.android.ui.customviews.ScrollToEndFloatingActionButton

/**
 * The chat window's views, found in its layout (siq_fragment_chat).
 */
class ChatViewHolder(val itemView: View) {
    /**
     * itemView must already be the inflated layout, since these lookups run as the properties
     * initialise, in declaration order.
     */
    val chatRecyclerView: RecyclerView = itemView.requireViewById<RecyclerView>(R.id.siq_chat_recyclerview)
    val scrollToEndFabButton: ScrollToEndFloatingActionButton = itemView.requireViewById<ScrollToEndFloatingActionButton>(R.id.siq_scroll_to_end_fab)
    val connectedToBanner: TextView = itemView.requireViewById<TextView>(R.id.siq_connected_to_banner)
    val noInternetLayout: TextView = itemView.requireViewById<TextView>(R.id.siq_no_internet_layout)
    val queueParent: LinearLayout = itemView.requireViewById<LinearLayout>(R.id.siq_queue_parent)
    val queueText: TextView = itemView.requireViewById<TextView>(R.id.siq_queue_text)
    val timerLayout: LinearLayout = itemView.requireViewById<LinearLayout>(R.id.siq_timer_layout)
    val timerText: TextView = itemView.requireViewById<TextView>(R.id.siq_timer_text)
    val botChatTransferLayout: TextView = itemView.requireViewById<TextView>(R.id.siq_bot_chat_transfer_layout)
    /**
     * A ConstraintLayout Group applies its visibility to every view it references, so the reopen
     * views show and hide together.
     */
    val reopenGroup: Group = itemView.requireViewById<Group>(R.id.siq_reopen_group)
    val reopenButtonText: TextView = itemView.requireViewById<TextView>(R.id.siq_reopen_button_text)
    val layoutEditReply: ConstraintLayout = itemView.requireViewById<ConstraintLayout>(R.id.siq_layout_edit_reply)
    val editReplyTitle: TextView = itemView.requireViewById<TextView>(R.id.siq_edit_reply_title)
    val editReplyMessage: TextView = itemView.requireViewById<TextView>(R.id.siq_edit_reply_message)
    val editReplyImage: ImageView = itemView.requireViewById<ImageView>(R.id.siq_edit_reply_image)
    val editReplyClose: TextView = itemView.requireViewById<TextView>(R.id.siq_edit_reply_close)
    val separatorView: View = itemView.requireViewById<View>(R.id.siq_separator_view)
    val selectedFileLayout: LinearLayout = itemView.requireViewById<LinearLayout>(R.id.siq_selected_file_layout)
    val fileName: TextView = itemView.requireViewById<TextView>(R.id.siq_file_name)
    val inputParentLayout: LinearLayout = itemView.requireViewById<LinearLayout>(R.id.siq_input_parent_layout)
    val recordTimeView: TextView = itemView.requireViewById<TextView>(R.id.siq_record_time_view)
    val msgEditText: EditText = itemView.requireViewById<EditText>(R.id.siq_msg_edit_text)
    val sendLayout: TextView = itemView.requireViewById<TextView>(R.id.siq_send_layout)

    /** The bar that says the device is offline shows while it is. */
    fun handleNoInternetLayout() {
        // The check is made only when this is called; nothing here listens for connectivity
        // changes, so the bar stays as set until the next call.
        noInternetLayout.visibility = if (DeviceConfig.isConnectedToInternet()) View.GONE else View.VISIBLE
    }

    /** "Connected to <name>": the operator who picked the chat up. */
    fun setConnectedToBannerTextWithPickedUpUserName(displayName: Message.DisplayName) {
        // A null name becomes an empty string, so the banner shows a blank where the name would
        // be.
        connectedToBanner.text = itemView.context.getString(R.string.livechat_messages_connected_to, displayName.displayName.orEmpty())
    }
}
