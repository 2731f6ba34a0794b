/*
 * Sets up the floating action buttons on SalesIQActivity: it decides which actions are shown and
 * wires up their click handlers. Checks against stored chat data run on Dispatchers.IO, and the
 * calling context then gets the results. Those results are combined into one FABsVisibility value
 * that is assigned to the FAB container, along with the scrim. The chat handler reads the current
 * fragment at tap time rather than using the one captured when the state was built.
 */
package com.zoho.livechat.android.modules.common.ui.activities

import android.content.Intent
import android.view.View
import com.velrolin.app.R
import com.zoho.livechat.android.config.DeviceConfig
import com.zoho.livechat.android.models.SalesIQChat
import com.zoho.livechat.android.modules.brand.ui.helpers.BrandHelper
import com.zoho.livechat.android.modules.common.ui.LauncherUtil
import com.zoho.livechat.android.modules.common.ui.views.MobilistenToggleFAB
import com.zoho.livechat.android.modules.conversations.ui.fragments.ConversationsBaseFragment
import com.zoho.livechat.android.modules.conversations.ui.fragments.PrechatFormFragment
import com.zoho.livechat.android.ui.activities.ChatActivity
import com.zoho.livechat.android.utils.LiveChatUtil
import com.zoho.livechat.android.utils.MobilistenUtil
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal suspend fun SalesIQActivity.handleFABsState() {
    val currentFragment = currentFragment
    val isRestricted = withContext(Dispatchers.IO) {
        viewModel.isMultipleChatRestricted()
    }
    // The chat FAB needs all four settings to pass and the conversations fragment to be showing.
    // It is then shown if there are no chats yet or multiple chats are allowed; for example, a
    // restricted setup with one existing chat gives false.
    val canShowChatFab = if (!LiveChatUtil.isHideWhenOffline() && LiveChatUtil.isChatEnabled() && LiveChatUtil.enableChatInOfflineMode() && BrandHelper.isHomePageChatEnabled()) {
        if (currentFragment is ConversationsBaseFragment) {
            val isChatsEmpty = withContext(Dispatchers.IO) {
                viewModel.isChatsEmpty()
            }
            isChatsEmpty || !isRestricted
        } else {
            false
        }
    } else {
        false
    }
    val conversationEnabled = LiveChatUtil.isConversationEnabled()
    val articlesEnabled = LiveChatUtil.isArticlesEnabled()
    val isConversationsScreen = currentFragment is ConversationsBaseFragment
    val fab = binding.siqFabContainer
    val scrimView = binding.siqConversationsScrimView
    val hasOpenChat = withContext(Dispatchers.IO) {
        LiveChatUtil.getAllOpenChatIds(SalesIQChat.Type.Chat).size > 0
    }
    // The same restriction result drives both the chat FAB rule and the multiple-chat flag.
    val isMultipleChatEnabled = !isRestricted
    val launcherProperties = LauncherUtil.launcherProperties
    // On the prechat form the call FAB is always hidden. Elsewhere it is hidden off the
    // conversations screen unless conversations and knowledge base are both enabled.
    val shouldHideCallFAB = currentFragment is PrechatFormFragment || (
            if (isConversationsAndKnowledgeBaseEnabled()) {
                false
            } else (!isConversationsScreen)
        )
    fab.fabsVisibility = MobilistenToggleFAB.FABsVisibility(
        isNewChat = false,
        isContact = false,
        isCall = false,
        isFileTransfer = false,
        isConversation = conversationEnabled,
        isChat = canShowChatFab,
        hasOpenChat = hasOpenChat,
        isKB = articlesEnabled,
        isMultipleChatEnabled = isMultipleChatEnabled,
        isHideCallFAB = shouldHideCallFAB,
        launcherProperties = launcherProperties
    )
    fab.scrimView = scrimView
    fab.setOnChatClickListener {
        // The fragment shown at click time decides the action
        val currentFragment = this@handleFABsState.currentFragment
        // If a form context has started, the fragment handles the tap; otherwise a new
        // conversation is started.
        if (currentFragment is ConversationsBaseFragment) {
            if (LiveChatUtil.isFormContextStarted()) {
                currentFragment.onChatFabClick()
            } else {
                initiateNewConversation(currentFragment)
            }
        } else {
            scrimView.visibility = View.GONE
            val recentChat: SalesIQChat? = LiveChatUtil.getRecentChat()
            val canOpenChatInOfflineState = LiveChatUtil.canAllowOpenChatActivityInOfflineState(recentChat)
            // Without internet, and with the recent chat not allowed offline, only a toast is
            // shown and no activity starts.
            if (!canOpenChatInOfflineState && !DeviceConfig.isConnectedToInternet()) {
                MobilistenUtil.showToast(R.string.livechat_common_nointernet)
            } else {
                val intent = Intent(this@handleFABsState, ChatActivity::class.java)
                // The recent chat's id is reused unless the chat or its id is missing or its
                // status is 3 or 4. In those cases "temp_chid" is passed instead.
                if (recentChat != null && recentChat.chid != null && recentChat.getStatus() != 4 && recentChat.getStatus() != 3) {
                    intent.putExtra("chid", recentChat.chid)
                } else {
                    intent.putExtra("chid", "temp_chid")
                }
                startActivity(intent)
            }
        }
    }
    fab.setOnCallClickListener {
        initiateNewCall()
    }
    scrimView.setOnClickListener {
        // Taps on the scrim are ignored while loading, so the FAB stays expanded.
        if (!isInLoadingState) {
            scrimView.visibility = View.GONE
            fab.collapse(true, null)
        }
    }
}
