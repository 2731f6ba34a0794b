/*
 * Routes broadcast intents that reach the chat screen, choosing a branch from the "message" string
 * extra and updating the ChatFragment's chat, timers, toolbar, input views and adapter. For
 * "refreshchat" the chat is re-read by chat id and then by conversation id, pushed into the view
 * model and the adapter, and then the intent's action extras are applied: end chat, mail result,
 * waiting timers, connected banner and translation consent. Trigger messages coordinate waiting
 * details held by TriggersHelper with loadTriggeredChat. Close, title, end-chat timer, typing,
 * reconnection and network messages are handled only while the loaded chat is absent or its status
 * is not 4. Most chat lookups run under withContext(Dispatchers.IO), so the function suspends and
 * must be called from a coroutine.
 */
package com.zoho.livechat.android.modules.messages.ui.fragments

import android.content.Intent
import android.text.SpannableString
import android.text.Spanned
import android.text.TextUtils
import android.text.style.ForegroundColorSpan
import android.view.View
import android.widget.Toast
import androidx.lifecycle.lifecycleScope
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import com.velrolin.app.R
import com.zoho.livechat.android.ZohoLiveChat
import com.zoho.livechat.android.config.DeviceConfig
import com.zoho.livechat.android.modules.common.ui.dialogs.MobilistenAlertDialog
import com.zoho.livechat.android.modules.conversations.data.local.entities.WaitingChatDetails
import com.zoho.livechat.android.modules.messages.domain.usecases.SyncMessagesTranscriptUseCase.MessageSyncType
import com.zoho.livechat.android.modules.triggers.ui.TriggersHelper
import com.zoho.livechat.android.utils.DateUtil
import com.zoho.livechat.android.utils.LiveChatUtil
import com.zoho.livechat.android.utils.extensions.toIntOrZero
import com.zoho.livechat.android.utils.extensions.toLongOrZero
import com.zoho.salesiqembed.android.tracking.ConsentPolicyLinkSpan
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * An extension on ChatFragment that reads and writes the fragment's salesIQChat, currentChatId,
 * timers and views directly. The view calls need the caller to be on the main thread. Each
 * withContext block switches to IO for its lookup and then resumes on the caller's dispatcher.
 */
suspend fun ChatFragment.handleMobilistenIntent(intent: Intent) {
    val message = intent.getStringExtra("message")
    // Only "refreshchat" is matched ignoring case. Most of the other branches use exact equality,
    // so "SetTitle" would not match "setTitle".
    if (message != null && message.equals("refreshchat", ignoreCase = true)) {
        val chatId = intent.getStringExtra("chid")
        val conversationId = intent.getStringExtra("conversation_id")
        val previousStatus = salesIQChat?.status
        var shouldReturn = false

        // When both the chid and conversation_id extras are missing, nothing in this branch runs.
        if (chatId != null || conversationId != null) {
            // The chat is reloaded only when it is the current one, or a temporary/triggered chat outside a form context
            if ((currentChatId == null || currentChatId != chatId) && (currentChatId != null ||
                 (salesIQChat?.chid?.equals("temp_chid", ignoreCase = true) != true && salesIQChat?.isTriggeredChat != true) ||
                 LiveChatUtil.isFormContextStarted())) {
                // When set, the chat is not reloaded by chid, nor by the offline case. The
                // conversation-id reload and the action branches below still check their own
                // conditions.
                shouldReturn = true
            }
            // A "sentmail" intent never reloads the chat by chid. Like a rejected chat, it only
            // invalidates the options menu.
            if (!shouldReturn && !intent.hasExtra("sentmail")) {
                withContext(Dispatchers.IO) {
                    // The let keeps the chat already held when the lookup returns null.
                    LiveChatUtil.getChat(chatId)
                }?.let { salesIQChat = it }
                // chatId is stored as the current chat id even when the lookup found nothing.
                // currentChatId changes only when the held chat has a non-null chid.
                LiveChatUtil.setCurrentChatID(chatId)
                if (salesIQChat != null && salesIQChat?.chid != null) {
                    currentChatId = salesIQChat?.chid
                }
            } else {
                activity?.invalidateOptionsMenu()
            }

            // This runs regardless of shouldReturn. It reloads by conversation whenever the id
            // matches the open conversation or the held chat's convID, so a chat can be refreshed
            // even when its chid did not match.
            if (!conversationId.isNullOrEmpty() && (currentConversationId == conversationId || salesIQChat?.convID == conversationId)) {
                withContext(Dispatchers.IO) {
                    LiveChatUtil.getChatFromConvID(conversationId)
                }?.let { salesIQChat = it }
                if (salesIQChat != null && salesIQChat?.chid != null) {
                    currentChatId = salesIQChat?.chid
                }
            } else {
                activity?.invalidateOptionsMenu()
            }

            // This re-reads by chid only when the chat now held carries the intent's chid, for
            // example after the conversation-id load produced it, and then updates the title.
            if (salesIQChat != null && chatId == salesIQChat?.chid) {
                withContext(Dispatchers.IO) {
                    LiveChatUtil.getChat(chatId)
                }?.let { salesIQChat = it }
                setTitle()
            }

            if (salesIQChat != null) {
                // The !! is needed because salesIQChat is a mutable property, which Kotlin cannot
                // smart-cast after the null check.
                chatViewModel.setAndRefreshCurrentConversationData(salesIQChat!!.convID, salesIQChat!!.chid)
                messagesAdapter?.salesIQChat = salesIQChat
                if (previousStatus != salesIQChat?.status) {
                    messagesAdapter?.notifyDataSetChanged()
                }
            }

            // Action extras apply only to the chat whose chid matches the intent. The when takes
            // the first matching extra, so an intent carrying both "endchat" and "sentmail" only
            // ends the chat. The translation check after the when runs in every case.
            if (salesIQChat != null && chatId == salesIQChat!!.chid) {
                when {
                    // Recording, the audio timer and the waiting, end-chat and queue timers are
                    // stopped before handleChat redraws the ended chat. After that, any open alert
                    // dialog is dismissed.
                    intent.hasExtra("endchat") -> {
                        chatViewModel.resetMessageActionState()
                        chatViewHolder.timerLayout.visibility = View.GONE
                        stopRecording()
                        resetRecordAudioView()
                        resetRecordAudioTimer()
                        waitingTimer?.cancel()
                        endChatTimer?.cancel()
                        queueTimer?.cancel()
                        LiveChatUtil.hideKeyboard(chatViewHolder.msgEditText)
                        handleChat()
                        messagesAdapter?.notifyDataSetChanged()
                        scrollToBottom()
                        if (displayedAlertDialog?.isShowing == true) {
                            displayedAlertDialog?.dismiss()
                        }
                    }
                    intent.hasExtra("sentmail") -> {
                        // When the extra is present but false, the failure toast is shown.
                        if (intent.getBooleanExtra("sentmail", false)) {
                            Toast.makeText(context, R.string.livechat_messages_email_success, Toast.LENGTH_SHORT).show()
                        } else {
                            Toast.makeText(context, R.string.livechat_messages_email_failure, Toast.LENGTH_SHORT).show()
                        }
                        refreshChatList()
                    }
                    intent.hasExtra("StartWaitingTimer") -> {
                        salesIQChat?.let {
                            val timerStartTime = it.waitingTimerStartTime
                            val waitingTime = LiveChatUtil.getChatWaitingTime()
                            // Both values must be positive. For example, a start time of 0 means
                            // no waiting timer; the queue view is then hidden and its timer
                            // cancelled if the chat cannot show a queue.
                            if (timerStartTime > 0 && waitingTime > 0) {
                                handleWaitingTimer(timerStartTime, waitingTime)
                            } else if (!it.canShowQueue()) {
                                chatViewHolder.queueParent.visibility = View.GONE
                                queueTimer?.cancel()
                            }
                        }
                        handleChat()
                    }
                    // This one branch serves both extras. Only EndWaitingTimer cancels the waiting
                    // timer, and the banner also requires a non-null attender_name.
                    intent.hasExtra("EndWaitingTimer") || intent.hasExtra("show_connected_to_banner") -> {
                        if (intent.hasExtra("EndWaitingTimer")) {
                            waitingTimer?.cancel()
                        }
                        handleChat()
                        if (intent.hasExtra("show_connected_to_banner") && intent.getStringExtra("attender_name") != null) {
                            val attenderName = intent.getStringExtra("attender_name")
                            // The banner update is launched separately in lifecycleScope, so this
                            // function does not wait for it, and it is cancelled with the
                            // fragment's lifecycle.
                            lifecycleScope.launch { handleConnectedToBannerVisibility(true, attenderName) }
                        }
                    }
                    else -> handleChat()
                }

                if (intent.getBooleanExtra("istranslated", false)) {
                    val language = intent.getStringExtra("lang")
                    // A consent config of 2 gives Accept and Decline buttons with a decline
                    // listener. Any other value gives a single Okay button and no negative button.
                    val isAcceptRequired = LiveChatUtil.getGoogleTranslateConsentConfig() == 2
                    val messageText = getString(R.string.livechat_gdpr_googletranslate_concent)
                    val learnMore = getString(R.string.livechat_gdpr_learnmore)
                    val url = LiveChatUtil.getGoogleTranslateConsentPolicyUrl()
                    // Both spans start at messageText.length + 1 to skip the joining space. With a
                    // 20-character messageText, the link and the colour cover index 21 to the end,
                    // which is only the learn-more text. Without a policy URL, only the plain
                    // message is shown.
                    val message = if (!TextUtils.isEmpty(url)) {
                        SpannableString("$messageText $learnMore").apply {
                            setSpan(
                                ConsentPolicyLinkSpan(url, this@handleMobilistenIntent, 3),
                                messageText.length + 1,
                                length,
                                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
                            )
                            setSpan(
                                ForegroundColorSpan(DateUtil.fetchAccentColor(activity)),
                                messageText.length + 1,
                                length,
                                Spanned.SPAN_INCLUSIVE_EXCLUSIVE
                            )
                        }
                    } else SpannableString(messageText)

                    // The dialog is kept in displayedAlertDialog so that a later "endchat" intent
                    // can dismiss it.
                    displayedAlertDialog = MobilistenAlertDialog.display(
                        activity,
                        getString(R.string.livechat_gdpr_googletranslate_concent_title),
                        message,
                        if (isAcceptRequired) getString(R.string.livechat_gdpr_chatconsent_accept) else getString(R.string.livechat_gdpr_chatconsent_okay),
                        GoogleTranslateConsentListener(isAcceptRequired, this@handleMobilistenIntent, language),
                        null,
                        if (isAcceptRequired) getString(R.string.livechat_gdpr_chatconsent_decline) else null,
                        if (isAcceptRequired) ConsentDeclineListener(this@handleMobilistenIntent, language) else null,
                        DateUtil.getColorAttribute(activity, R.attr.siq_chillie_red),
                        null,
                        null,
                        false
                    )
                }
            } else if (!shouldReturn && intent.hasExtra("offlinecase")) {
                // The offline case is reached only when the chid did not match the held chat and
                // shouldReturn is false. This lookup runs on the caller's dispatcher, not IO.
                LiveChatUtil.getChat(chatId)?.let { salesIQChat = it }
                handleChat()
            }
        }
    } else if (message == "refreshchatlist") {
        refreshChatList()
        handleBottomView()
    } else if (message == "appstatus") {
        handleAppStatus()
    } else if (message != null && message.equals("triggered_chat")) {
        val attenderId = intent.getStringExtra("bot_id")
        val attenderName = intent.getStringExtra("bot_name")
        val isIntelligentTrigger = intent.getBooleanExtra("is_intelligent_trigger", false)

        // The log line includes the trigger's bot id, the waiting details for the current
        // conversation and all intent extras.
        LiveChatUtil.log("AnnonId 1 ChatFragment received $attenderId ${TriggersHelper.getWaitingChatDetails(currentConversationId)} ${intent.extras}")

        // A failure report whose acknowledgement key is the current conversation cancels the
        // pending trigger wait.
        if (intent.getBooleanExtra("update_as_failed", false) && intent.getStringExtra("acknowledgement_key") == currentConversationId) {
            botTriggerWaitingJob?.cancel()
        } else if (intent.getBooleanExtra("has_to_wait", false)) {
            TriggersHelper.addWaitingChatDetails(WaitingChatDetails(attenderId, attenderName, isIntelligentTrigger), currentConversationId)
            waitForTriggerIfNeeded()
        } else if (intent.getBooleanExtra("must_force_load_triggered_chat", false) || !intent.getStringExtra("acknowledgement_key").isNullOrEmpty()) {
            // The acknowledgement key is passed to loadTriggeredChat. With
            // must_force_load_triggered_chat set and no key, it is null.
            val acknowledgement = intent.getStringExtra("acknowledgement_key")
            loadTriggeredChat(acknowledgement)
        } else if (TriggersHelper.getWaitingChatDetails(currentConversationId)?.attenderId == attenderId || isIntelligentTrigger) {
            TriggersHelper.removeWaitingChatDetails(currentConversationId)
            loadTriggeredChat(currentConversationId)
            botTriggerWaitingJob?.cancel()
            chatViewHolder.msgEditText?.isEnabled = true
            chatViewHolder.inputParentLayout.alpha = 1.0f
        }
    } else if (message == "validate_conversation_for_deletion") {
        lifecycleScope.launch { validateConversationForDeletion() }
    } else if (message == "show_keyboard_in_chat_window") {
        showKeyboard()
    } else if (salesIQChat == null || salesIQChat!!.status != 4) {
        if (message == "closeui") {
            try {
                // Any Throwable from finishing the activity is logged instead of propagating.
                activity?.finish()
            } catch (e: Throwable) {
                LiveChatUtil.log(e)
            }
        } else if (message == "setTitle") {
            setTitle()
        } else if (message == "chattimerstart") {
            // The timer start and duration arrive as string extras and are converted to numbers
            // before the end-chat timer is started.
            val endTimerStart = intent.getStringExtra("endtimerstart").toLongOrZero()
            val endTimerTime = intent.getStringExtra("endtimertime").toIntOrZero()
            val chatIdForTimer = intent.getStringExtra("chid")
            handleEndChatStartTimer(endTimerStart, endTimerTime)
            // A "refreshchat" intent for the same chid is re-sent under the "receivelivechat"
            // action. It is sent only when the application instance is available.
            val broadcastIntent = Intent("receivelivechat").apply {
                putExtra("message", "refreshchat")
                putExtra("chid", chatIdForTimer)
            }
            ZohoLiveChat.applicationManager?.application?.let { app ->
                LocalBroadcastManager.getInstance(app).sendBroadcast(broadcastIntent)
            }
        } else if (message == "endchattimer") {
            // Both branches repeat the same steps: hide and cancel the end-chat timer, reload the
            // chat, restart the timer from its stored values and refresh the list. When chat_id
            // differs from the current chat, they run only if acknowledgement_key equals the
            // current conversation id.
            if (currentChatId == null || currentChatId != intent.getStringExtra("chat_id")) {
                if (currentConversationId != null && currentConversationId == intent.getStringExtra("acknowledgement_key")) {
                    chatViewHolder.timerLayout.visibility = View.GONE
                    endChatTimer?.cancel()
                    if (currentChatId != null && currentChatId!!.isNotEmpty() && currentChatId == intent.getStringExtra("chat_id")) {
                        salesIQChat = withContext(Dispatchers.IO) { LiveChatUtil.getChat(currentChatId) }
                    } else {
                        // This fallback lookup by conversation id runs on the caller's dispatcher,
                        // not IO, and replaces salesIQChat even when it returns null.
                        salesIQChat = LiveChatUtil.getChatFromConvID(intent.getStringExtra("acknowledgement_key"))
                    }
                    // The timer is restarted from the values stored on the reloaded chat, not from
                    // the intent.
                    val endTimerStart = salesIQChat?.timerStartTime.toLongOrZero()
                    val endTimerTime = salesIQChat?.timerEndTime.toIntOrZero()
                    handleEndChatStartTimer(endTimerStart, endTimerTime)
                    refreshChatList()
                }
            } else {
                chatViewHolder.timerLayout.visibility = View.GONE
                endChatTimer?.cancel()
                if (currentChatId != null && currentChatId!!.isNotEmpty() && currentChatId == intent.getStringExtra("chat_id")) {
                    salesIQChat = withContext(Dispatchers.IO) { LiveChatUtil.getChat(currentChatId) }
                } else {
                    salesIQChat = LiveChatUtil.getChatFromConvID(intent.getStringExtra("acknowledgement_key"))
                }
                val endTimerStart = salesIQChat?.timerStartTime.toLongOrZero()
                val endTimerTime = salesIQChat?.timerEndTime.toIntOrZero()
                handleEndChatStartTimer(endTimerStart, endTimerTime)
                refreshChatList()
            }
        } else if (message == "ontyping") {
            val chatIdForTyping = intent.getStringExtra("chid")
            val isTyping = intent.getBooleanExtra("typing", false)
            // The typing subtitle is shown only when the chid matches the chat's rchatid ignoring
            // case, typing is true, and the status is neither 3 nor 4. Any other typing intent,
            // including one for a different chat, clears the subtitle.
            if (salesIQChat != null && chatIdForTyping != null && chatIdForTyping.equals(salesIQChat!!.rchatid, ignoreCase = true) && isTyping &&
                (salesIQChat!!.status != 4 && salesIQChat!!.status != 3)) {
                toolbar?.apply {
                    setSubtitle(R.string.livechat_messages_operator_typing)
                    applyFontForToolbarTitle(this)
                }
            } else {
                toolbar?.subtitle = null
            }
        } else if (message == "wmsconnect") {
            // On reconnection, the send and action buttons and the subtitle are reset before the
            // list and the no-internet view are refreshed.
            setSendInputButtonState(false)
            setActionButtonState()
            actionBar?.subtitle = null
            refreshChatList()
            chatViewHolder.handleNoInternetLayout()
            if (DeviceConfig.isConnectedToInternet()) {
                // The transcript syncs when a visitor id exists or the status is 7. The status
                // argument passes whether the status is 7, and this path never re-initialises the
                // transcript.
                if (salesIQChat?.visitorid != null || salesIQChat?.status == 7) {
                    chatViewModel.syncMessagesTranscript(
                        salesIQChat!!.convID,
                        salesIQChat!!.visitorid,
                        salesIQChat!!.chid,
                        salesIQChat!!.rchatid,
                        status = salesIQChat?.status == 7,
                        reInitTranscript = false,
                        syncType = MessageSyncType.Reconnection
                    )
                }
                // The hand-off banner is derived from whatever messages the state flow holds at
                // this moment.
                val messages = chatViewModel.messagesStateFlow.value
                messages?.let { handleHandOffToOperatorBanner(it) }
            }
        } else if (message == "networkstatus") {
            // Unlike "wmsconnect", this branch does not reset the buttons or the subtitle.
            handleBottomView()
            chatViewHolder.handleNoInternetLayout()
            if (DeviceConfig.isConnectedToInternet()) {
                if (salesIQChat?.visitorid != null || salesIQChat?.status == 7) {
                    chatViewModel.syncMessagesTranscript(
                        salesIQChat?.convID,
                        salesIQChat?.visitorid,
                        salesIQChat!!.chid,
                        salesIQChat?.rchatid,
                        status = salesIQChat?.status == 7,
                        reInitTranscript = !chatViewModel.isInitialTranscriptCallCompleted,
                        syncType = MessageSyncType.Reconnection
                    )
                }
                val messages = chatViewModel.messagesStateFlow.value
                messages?.let { handleHandOffToOperatorBanner(it) }
            }
        } else if (message != null && message.equals("wms_status_change", ignoreCase = true)) {
            // A "wms_status_change" message, matched ignoring case, only refreshes the no-internet
            // layout.
            chatViewHolder.handleNoInternetLayout()
        }
    }
}
