/*
 * Brings the chat screen up to date when the fragment resumes. It first refreshes the list and the
 * bottom view. If this chat was connected while the window was in the background, it reconnects
 * and resyncs the transcript. It then marks the chat UI live, clears stored push notifications,
 * the notification and the unread count, and restarts whichever end, queue or waiting timer
 * applies. Last, it restores any saved draft and the app status.
 */
package com.zoho.livechat.android.modules.messages.ui.fragments

import com.zoho.livechat.android.NotificationService
import com.zoho.livechat.android.ZohoLiveChat
import com.zoho.livechat.android.config.DeviceConfig
import com.zoho.livechat.android.config.LDChatConfig
import com.zoho.livechat.android.modules.messages.domain.usecases.SyncMessagesTranscriptUseCase
import com.zoho.livechat.android.modules.notifications.ui.helpers.NotificationsHelper
import com.zoho.livechat.android.provider.CursorUtility
import com.zoho.livechat.android.provider.ZohoLDContract
import com.zoho.livechat.android.utils.LiveChatUtil
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal suspend fun ChatFragment.doOnResume() {
    refreshChatList()
    handleBottomView()
    // Resync the transcript if this chat was connected while the window was in the background
    withContext(Dispatchers.IO) {
        // This branch runs only when the background-connected id equals this chat's chid; with no
        // chat, that comparison is against null.
        if (DeviceConfig.getInstance().connectedChatIdIfChatWindowInBackground == salesIQChat?.chid) {
            if (salesIQChat != null && salesIQChat?.status == 4) {
                LDChatConfig.connectToWMS()
                chatViewModel.syncMessagesTranscript(
                    salesIQChat?.convID,
                    salesIQChat?.visitorid,
                    salesIQChat!!.chid,
                    salesIQChat?.rchatid,
                    status = salesIQChat?.status == 7,
                    isFirstCall = !chatViewModel.isInitialTranscriptCallCompleted,
                    messageSyncType = SyncMessagesTranscriptUseCase.MessageSyncType.Reconnection,
                )
            }
        }
    }
    // The chat UI is marked live only for statuses other than 4, which are the ones that skipped
    // the resync above.
    if (salesIQChat?.status != 4) {
        DeviceConfig.setChatUILive(
            if (salesIQChat != null) {
                salesIQChat!!.chid
            } else {
                // Without a chat object, the current chat id is used, or the literal "temp_chid"
                // when that is also null.
                currentChatId ?: "temp_chid"
            },
            true,
        )
    }
    // Everything below needs a loaded chat; with a null chat the resume ends here.
    salesIQChat?.let { chat ->
        readMessageInServerIfPossible()
        withContext(Dispatchers.IO) {
            ZohoLiveChat.getApplicationManager()
                ?.application
                ?.contentResolver
                ?.let {
                    // Both selection arguments are null, so every row under the push notification
                    // URI is deleted.
                    CursorUtility.delete(
                        it,
                        ZohoLDContract.PushNotification.contenturi,
                        null,
                        null,
                    )
                }
            if (context != null) {
                NotificationService.cancelNotification(chat.chid)
            }
            // The local count is zeroed before the view model is told, and the badge is refreshed
            // after both are updated.
            chat.unreadCount = 0
            chatViewModel.updateUnreadCount(chat.chid, 0)
            LiveChatUtil.updateBadgeListener(NotificationsHelper.getBadgeCount())
        }

        if (chat.status == 2) {
            handleEndChatStartTimer(chat.timerStartTime, chat.timerEndTime)
        }
        // The queue timer takes priority; the waiting timer is started only for statuses 1 and 5
        // with a positive start time and a positive waiting time.
        if (chat.status == 1 || chat.status == 5 || chat.status == 2) {
            if (chat.canShowQueue()) {
                // The second argument multiplies queueEndTime by queuePosition; for example, 30 at
                // position 3 gives 90 before getInteger and toInt.
                handleQueueTimer(
                    chat.queueStartTime,
                    LiveChatUtil.getInteger(chat.queueEndTime * chat.queuePosition).toInt(),
                )
            } else if (chat.status != 2 && chat.waitingTimerStartTime > 0 && LiveChatUtil.getChatWaitingTime() > 0L) {
                handleWaitingTimer(
                    chat.waitingTimerStartTime,
                    LiveChatUtil.getChatWaitingTime(),
                )
            }
        }
        // Restore the saved draft only when no reply or edit is in progress
        if (chat.draft != null && chat.draft.length > 0 && (chatViewModel.replyMessageUId.value.isNullOrEmpty()) && (chatViewModel.currentEditMessage.value?.uniqueID.isNullOrEmpty())) {
            setMessageInputFieldText(chatViewHolder.msgEditText, chat.draft)
        }
        handleAppStatus()
    }
}
