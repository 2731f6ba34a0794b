package com.zoho.livechat.android.modules.common.ui

import android.app.Activity
import android.content.Intent
import android.view.Gravity
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.appcompat.view.ContextThemeWrapper
import com.velrolin.app.R
import com.zoho.livechat.android.databinding.SiqLauncherBinding
import com.zoho.livechat.android.modules.common.ui.activities.PreChatFormActivity
import com.zoho.livechat.android.modules.common.ui.activities.SalesIQActivity
import com.zoho.livechat.android.modules.common.ui.utils.CommonUtil
import com.zoho.livechat.android.modules.common.ui.views.MobilistenToggleFAB
import com.zoho.livechat.android.operation.SalesIQApplicationManager
import com.zoho.livechat.android.ui.activities.ChatActivity

/**
 * The launcher: the floating button over the app's activity in front that opens the chat's home
 * screen (SalesIQActivity). It shows while the brand's channel is stored and does not turn it off
 * (show_launcher), and never over the module's own screens.
 */
object LauncherUtil {

    /** How the launcher and the home screen's buttons look: their corners' radius in dp. */
    class LauncherProperties(val cornerRadius: Float?)

    var launcherProperties = LauncherProperties(null)

    private val ownScreens = listOf(SalesIQActivity::class.java, ChatActivity::class.java, PreChatFormActivity::class.java)

    /**
     * Shows the launcher over the activity in front, or takes it off when [forceHide], when the
     * brand turns it off, or over the module's own screens. Called again, it keeps the one shown.
     */
    fun refreshLauncher(forceHide: Boolean) {
        val activity = SalesIQApplicationManager.currentActivity ?: return
        val content = activity.findViewById<ViewGroup>(android.R.id.content) ?: return
        val shown = content.findViewById<ViewGroup>(R.id.siq_launcher_root)
        val channel = CommonUtil.getChannel()
        val canShow = !forceHide && channel != null && channel.showLauncher != false && ownScreens.none { it.isInstance(activity) }
        when {
            !canShow -> shown?.let { content.removeView(it) }
            shown == null -> content.addView(
                inflate(activity).root,
                FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM or Gravity.END)
            )
        }
    }

    private fun inflate(activity: Activity): SiqLauncherBinding {
        val themed = ContextThemeWrapper(activity, R.style.Theme_SalesIQ_Home)
        val binding = SiqLauncherBinding.inflate(activity.layoutInflater.cloneInContext(themed))
        binding.siqCustomCoreFab.scrimView = binding.siqLauncherScrimView
        binding.siqCustomCoreFab.fabsVisibility = MobilistenToggleFAB.FABsVisibility(
            isNewChat = false, isContact = false, isCall = false, isFileTransfer = false, isConversation = false,
            isChat = true, hasOpenChat = false, isKB = false, isMultipleChatEnabled = true, isHideCallFAB = true,
            launcherProperties = launcherProperties
        )
        binding.siqCustomCoreFab.setOnChatClickListener {
            activity.startActivity(Intent(activity, SalesIQActivity::class.java))
        }
        return binding
    }
}
