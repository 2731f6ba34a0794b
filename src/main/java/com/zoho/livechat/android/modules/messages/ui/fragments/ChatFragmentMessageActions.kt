package com.zoho.livechat.android.modules.messages.ui.fragments

import android.animation.ValueAnimator
import android.content.DialogInterface
import android.view.View
import androidx.lifecycle.lifecycleScope
import com.velrolin.app.R
import com.zoho.livechat.android.image.MobilistenImageUtil
import com.zoho.livechat.android.modules.messages.domain.entities.Message
import com.zoho.livechat.android.modules.messages.domain.entities.MessageAction
import com.zoho.livechat.android.modules.messages.ui.bottomsheets.MessageActionsBottomSheet.MessageOperationData
import com.zoho.livechat.android.ui.ChatViewHolder
import com.zoho.livechat.android.utils.LiveChatUtil
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

/**
 * What the visitor can do with the message: reply to one that the server has (while the channel
 * allows replies), copy its text, and with the visitor's own: edit a sent text (as the channel
 * allows), delete it (one that only this device has, always), and send a failed one again. A
 * deleted message offers nothing.
 */
internal fun ChatFragment.getMessageActions(message: Message): List<MessageAction> {
    // A deleted message offers nothing, not even copy.
    if (message.isDeleted()) return emptyList()
    // No sender, or the visitor's own id, counts as the visitor's own.
    val isOwn = message.sender == null || message.sender == LiveChatUtil.getAnnonID()
    // An empty uniqueID means the server does not have the message yet.
    val isOnServer = message.uniqueID.isNotEmpty()
    // listOfNotNull keeps the sheet's order: Reply, Copy, Edit, Delete, Retry. Deleting a message
    // only this device has needs no channel permission.
    return listOfNotNull(
        MessageAction.Reply.takeIf { isOnServer && salesIQChat?.status == 2 && chatViewModel.isActionEnabled(it) },
        MessageAction.Copy.takeIf { !(message.content ?: message.comment).isNullOrEmpty() },
        MessageAction.Edit.takeIf { isOwn && isOnServer && message.messageType == Message.Type.Text && chatViewModel.isActionEnabled(it) },
        MessageAction.Delete.takeIf { isOwn && (!isOnServer || chatViewModel.isActionEnabled(it)) },
        MessageAction.Retry.takeIf { isOwn && message.status == Message.Status.Failure }
    )
}

/** Opens the message actions sheet for the message (a long press on it). */
internal fun ChatFragment.showMessageActions(message: Message) {
    // Without a context no sheet opens.
    val context = context ?: return
    messageActionsBottomSheet.show(context, message, getMessageActions(message))
}

/**
 * Shows the bar over the input for replying to the message or editing it: replying keeps the
 * quoted message's id for the next send, editing puts the message in the input (the edit's
 * collector does). The bar opens animated, and the input takes the focus.
 */
internal fun ChatFragment.showEditReplyLayout(data: MessageOperationData) {
    val message = data.message ?: return
    val isEdit = data.messageAction == MessageAction.Edit
    // Edit and reply exclude each other: setting one clears the other first.
    if (isEdit) {
        chatViewModel.replyMessageUId.value = null
        chatViewModel.currentEditMessage.value = message
    } else {
        chatViewModel.currentEditMessage.value = null
        chatViewModel.replyMessageUId.value = message.uniqueID
    }
    val holder = chatViewHolder
    holder.editReplyTitle.text = when {
        isEdit -> getString(R.string.mobilisten_message_edit_title)
        message.displayName?.displayName != null -> getString(R.string.mobilisten_message_reply_title, message.displayName.displayName)
        else -> getString(R.string.mobilisten_message_reply_title_self)
    }
    // Content, then comment, then file name, as the list shows it.
    holder.editReplyMessage.text = message.content ?: message.comment ?: message.attachment?.fileName
    holder.editReplyImage.visibility = View.GONE
    holder.editReplyClose.setOnClickListener { chatViewModel.resetMessageActionState() }

    val layout = holder.layoutEditReply
    // Read before the bar grows; position 0 is the newest, at the bottom of the reversed list, so
    // 0 means the list is at its end.
    val firstVisibleItemPosition = chatLinearLayoutManager?.findFirstVisibleItemPosition() ?: 0
    // The animation starts from the current height, so reopening an open bar does not jump.
    val previousHeight = layout.measuredHeight
    layout.visibility = View.VISIBLE
    // Measured at the window's width with no height limit, giving the height to grow to.
    layout.measure(View.MeasureSpec.makeMeasureSpec(holder.itemView.width, View.MeasureSpec.EXACTLY), View.MeasureSpec.UNSPECIFIED)
    ValueAnimator.ofInt(previousHeight, layout.measuredHeight).apply {
        duration = EDIT_REPLY_ANIMATION_DURATION
        addUpdateListener(ChatFragmentEditReplyAnimatorListener(layout, if (firstVisibleItemPosition == 0) 0 else 1, this@showEditReplyLayout, previousHeight, holder))
        addListener(ShowEditReplyLayoutEndListener(layout, firstVisibleItemPosition, this@showEditReplyLayout, message, holder))
        start()
    }
    // Posted so the focus request runs after this layout pass.
    holder.msgEditText.post(ChatFragmentFocusRunnable(holder.msgEditText, 1))
}

/**
 * In milliseconds.
 */
private const val EDIT_REPLY_ANIMATION_DURATION = 200L

/** The edit or reply bar shows the quoted image when the message is one that is on this device. */
internal fun loadImageIfAvailable(message: Message, holder: ChatViewHolder) {
    // Only Image messages show a thumbnail; the attachment's path wins over the local one.
    val filePath = (message.attachment?.filePath ?: message.extras?.filePath).takeIf { message.messageType == Message.Type.Image }
    holder.editReplyImage.visibility = if (filePath != null) View.VISIBLE else View.GONE
    if (filePath != null) {
        MobilistenImageUtil.loadImage(holder.editReplyImage, filePath)
    }
}

/**
 * Deletes the message once the visitor confirmed (the confirm dialog's delete): one that the
 * server has is deleted there and shows as deleted; a failed one, and one of no conversation yet,
 * only here.
 */
internal fun ChatFragment.deleteMessage(data: MessageOperationData) =
    ChatFragmentDialogClickListener(data, this, 2).onClick(displayedAlertDialog, DialogInterface.BUTTON_POSITIVE)

/**
 * A tap on a reply's quote: the list lands on the quoted message and highlights it, and the
 * scroll-to-end button takes the visitor back to the reply. A quoted message that is not loaded
 * is not gone to.
 */
internal fun ChatFragment.scrollToRepliedMessage(message: Message) {
    val quoted = message.replyMessage ?: return
    // A quoted message not in the loaded list gives a negative position, and nothing happens.
    val position = chatViewModel.getMessagePositionUID(quoted.uniqueID).takeIf { it >= 0 } ?: return
    // Recorded before scrolling so the scroll-to-end button can return to the reply.
    messageScrollDataHelper.lastScrolledReplyMessages.add(ChatFragment.MessageScrollData(message, 0))
    with(chatViewHolder.chatRecyclerView) {
        doSmoothLandingScroll(position, false, null, ScrollToMessageHighlightAction(position, this@scrollToRepliedMessage))
    }
}

/** Sends a failed message again; a file over the server's size limit is told of, and stays failed. */
internal fun ChatFragment.onRetry(message: Message) {
    chatViewModel.retrySendingMessage(message) { isFileSizeLimitExceeded ->
        if (isFileSizeLimitExceeded) {
            // Posted to Main, since the callback's thread is not assumed; a file within the limit
            // shows nothing here.
            lifecycleScope.launch(Dispatchers.Main) { showFileUploadSizeExceededDialog(false, null) }
        }
    }
}
