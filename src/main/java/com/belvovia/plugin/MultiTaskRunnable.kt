package com.belvovia.plugin

import com.zoho.livechat.android.ZohoLiveChat
import com.zoho.livechat.android.modules.common.ui.LauncherUtil
import com.zoho.livechat.android.operation.SalesIQApplicationManager

/**
 * One Runnable for several jobs: classId selects the branch, and target holds that branch's
 * object, cast to the type the branch expects. The build has the plugin's branch; the others
 * stay in src/unbuilt.
 */
class MultiTaskRunnable(var classId: Int, var target: Any?) : Runnable {

    override fun run() {
        when (this.classId) {
            0 -> {
                // The activity becomes current and the launcher is refreshed only when both the
                // activity and the application manager exist.
                val mobilistenPlugin = target as MobilistenPlugin?
                if (mobilistenPlugin!!.activity != null && ZohoLiveChat.getApplicationManager() != null) {
                    SalesIQApplicationManager.currentActivity = mobilistenPlugin.activity
                    LauncherUtil.refreshLauncher(false)
                }
            }
        }
    }
}
