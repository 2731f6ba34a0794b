package com.zoho.livechat.android.modules.messages.ui.fragments

import android.os.Handler
import android.os.Looper
import android.os.Message
import android.os.SystemClock
import android.view.MotionEvent
import androidx.recyclerview.widget.RecyclerView
import com.zoho.livechat.android.api.ChatTransfer
import com.zoho.livechat.android.modules.messages.domain.usecases.SyncMessagesTranscriptUseCase.MessageSyncType
import com.zoho.livechat.android.utils.LiveChatUtil
import java.text.DateFormat
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.TimeZone

class ChatFragment {

    @Suppress("kotlin:S3776")
    class MessagesScrollListener(private val chatFragment: ChatFragment) : RecyclerView.OnScrollListener() {
        var lastVisibleItem = 0
        var totalItemCount = 0
        override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
            with(chatFragment) {
                val firstCompletelyVisibleItemPosition = getFirstCompletelyVisibleItemPosition()
                // Position 0 is the newest message, so being fully at the bottom drops the
                // remembered reply-jump positions.
                if (firstCompletelyVisibleItemPosition == 0) {
                    messageScrollDataHelper.lastScrolledReplyMessages.clear()
                    if (shouldScrollToBottom) {
                        scrollFirstItemToFullBottom(recyclerView)
                        shouldScrollToBottom = false
                    }
                }
                when {
                    // The global layout listener is removed here only once it has been flagged for
                    // removal and is actually registered. Both flags are reset so it is not
                    // removed twice.
                    shouldRemoveRetainFirstMessageItemGlobalLayoutListener && hasRetainFirstMessageItemGlobalLayoutListener -> {
                        chatViewHolder.msgEditText.viewTreeObserver.removeOnGlobalLayoutListener(retainFirstMessageItemGlobalLayoutListener)
                        hasRetainFirstMessageItemGlobalLayoutListener = false
                        shouldRemoveRetainFirstMessageItemGlobalLayoutListener = false
                    }
                }
                messagePositionToBeReachedByScroll?.let {
                    val llm = chatLinearLayoutManager
                    // Falls back from the last fully visible position to the last partly visible
                    // one, then to 0, because the layout manager returns -1 when no item
                    // qualifies.
                    val finalVisibleItemPosition = llm?.findLastCompletelyVisibleItemPosition()?.takeIf { it != -1 } ?: llm?.findLastVisibleItemPosition()?.takeIf { it != -1 } ?: 0
                    LiveChatUtil.log(
                        "$it " + "${llm?.findLastCompletelyVisibleItemPosition()} " + "${llm?.findFirstCompletelyVisibleItemPosition()} " + "${llm?.findLastVisibleItemPosition()} " + "${llm?.findFirstVisibleItemPosition()} " + "final: $finalVisibleItemPosition $firstCompletelyVisibleItemPosition"
                    )
                    val firstItemVisible = llm?.findFirstVisibleItemPosition() ?: 0
                    val lastItemVisible = llm?.findLastVisibleItemPosition() ?: 0
                    // The scroll target counts as reached once it is anywhere inside the visible
                    // range or equals the computed last visible position. Then the loading dialog
                    // is hidden and the target cleared so this check stops running.
                    if (messagePositionToBeReachedByScroll in firstItemVisible..lastItemVisible) {
                        loadMessagesDialogView.hide()
                        messagePositionToBeReachedByScroll = null
                    } else if (messagePositionToBeReachedByScroll == finalVisibleItemPosition) {
                        loadMessagesDialogView.hide()
                        messagePositionToBeReachedByScroll = null
                    }
                }

                // The scroll-to-end button shows only when messages exist and the newest item
                // (position 0) is not fully visible. The hidden flag makes show run once per
                // transition, while hide runs on every scroll that reaches the bottom.
                if ((messagesAdapter?.getMessages()?.size ?: 0) > 0 && firstCompletelyVisibleItemPosition > 0) {
                    if (isScrollToBottomFabHidden) {
                        isScrollToBottomFabHidden = false
                        chatViewHolder.scrollToEndFabButton.show(true)
                    }
                } else {
                    isScrollToBottomFabHidden = true
                    chatViewHolder.scrollToEndFabButton.hide(true)
                }

                if (chatViewModel.isMessagesReceivedAfterFirstApi()) {
                    totalItemCount = chatLinearLayoutManager?.itemCount ?: 0
                    val count = chatLinearLayoutManager?.childCount
                    lastVisibleItem = chatLinearLayoutManager?.findLastVisibleItemPosition() ?: 0
                    val messages = chatViewModel.messagesStateFlow.value
                    val lastMessage = messages?.sortedBy { it.createdByGroupMessageId }?.lastOrNull()
                    // Request older messages once the end of the loaded history is reached
                    val messagesSyncCallback =
                        if (!chatViewModel.messagesSyncDataStateFlow.value.isAllMessagesReceivedFromTop() && (salesIQChat?.visitorid != null || salesIQChat?.status == 7)) {
                            // Older history is requested when the last visible position is the
                            // final item or exactly ten before it. Any other position skips the
                            // request, so a fast fling that jumps past both values sends nothing
                            // until a later scroll lands on one.
                            if (lastVisibleItem == (totalItemCount - 1) || lastVisibleItem == (totalItemCount - 10)) {
                                (if (lastMessage != null && (lastMessage.sequenceId ?: -1L).let { it == -1L || it > 1 }) {
                                    this@MessagesScrollListener
                                } else if (!isInitialMessageSyncCallMade) this@MessagesScrollListener else null)
                            } else null
                        } else null
                    messagesSyncCallback?.let {
                        chatViewModel.syncMessagesTranscript(
                            salesIQChat?.convID,
                            salesIQChat?.visitorid,
                            salesIQChat?.chid!!,
                            salesIQChat?.rchatid,
                            null,
                            lastMessage?.serverTime,
                            null,
                            salesIQChat?.status == 7,
                            !isInitialMessageSyncCallMade,
                            MessageSyncType.Top
                        )
                        // This is set after the first top sync, so later calls pass false for the
                        // initial-sync flag and depend on the sequence id check above.
                        isInitialMessageSyncCallMade = true
                    }
                }
                isLastItemCompletelyVisible = getFirstCompletelyVisibleItemPosition() == 0
            }
        }
    }

    internal class PredictHandler(private val classId: Int, private val chatFragment: ChatFragment) : Handler(Looper.getMainLooper()) {

        override fun handleMessage(msg: Message) {
            with(chatFragment) {
                when (classId) {
                    // Class 0 polls every 3 seconds and sends the typed text only when it changed
                    // since the last send, no message is being edited, and it differs from the
                    // saved draft. It reschedules itself even when there is no chat yet.
                    0 -> {
                        if (salesIQChat != null) {
                            val msgString = chatViewHolder.msgEditText.text.toString().trim()
                            if (predictedMessage != msgString && chatViewModel.currentEditMessage.value == null && msgString != salesIQChat?.draft?.trim()) {
                                ChatTransfer(salesIQChat?.visitorid, msgString, LiveChatUtil.getSID(), salesIQChat?.chid).start()
                                predictedMessage = msgString
                            }
                            sendEmptyMessageDelayed(0, 3000)
                        } else {
                            sendEmptyMessageDelayed(0, 3000)
                        }
                    }
                    1 -> {
                        handleBottomView()
                    }
                    else -> {
                        // Updates the elapsed recording time every 100 ms until the progress count
                        // reaches the limit.
                        if (recordAudioProgress <= recordAudioCount && recordAudioTimerStarted) {
                            val timeStamp = Date(System.currentTimeMillis() - recordAudioStartTime)
                            val tz = TimeZone.getTimeZone("UTC")
                            // The pattern formats an elapsed duration, not a clock time. The UTC
                            // zone keeps the local offset out, e.g. 83450 ms shows as "1:23.45".
                            // Durations of an hour or more wrap because the hour is not printed.
                            val df = SimpleDateFormat("m:ss.SS", Locale.getDefault())
                            df.timeZone = tz
                            val time = df.format(timeStamp)
                            chatViewHolder.recordTimeView.text = time
                            recordAudioProgress++
                            recordAudioHandler?.sendEmptyMessageDelayed(0, 100)
                        }
                        // At the limit, a synthetic ACTION_UP on the send layout ends the
                        // recording as if the user released the button.
                        if (recordAudioProgress >= recordAudioCount) {
                            try {
                                val motionEvent = MotionEvent.obtain(
                                    SystemClock.uptimeMillis(),
                                    SystemClock.uptimeMillis() + 100,
                                    MotionEvent.ACTION_UP,
                                    0F,
                                    0F,
                                    0
                                )
                                chatViewHolder.sendLayout.dispatchTouchEvent(motionEvent)
                            } catch (e: Exception) {
                                LiveChatUtil.log(e)
                            }
                        }
                    }
                }
            }
        }
    }
}
