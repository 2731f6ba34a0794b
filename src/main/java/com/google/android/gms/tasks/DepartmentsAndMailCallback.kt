package com.google.android.gms.tasks

import android.content.Intent
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import com.belvovia.plugin.DepartmentsLoader
import com.zoho.livechat.android.api.ChatTransfer
import com.zoho.livechat.android.modules.messages.ui.fragments.ChatFragment
import com.zoho.livechat.android.provider.MobilistenInitProvider
import com.zoho.livechat.android.SIQDepartment
import com.zoho.livechat.android.listeners.DepartmentListener
import com.zoho.livechat.android.utils.LiveChatUtil

/**
 * The chat plugin's SDK listeners; classId picks the branch and target is
 * what that branch answers through. 21: the departments, answered to a [DepartmentsLoader]'s
 * result as maps. 18: the chat window's transcript mail, whose answer the window ([ChatFragment])
 * is told of ("sentmail").
 */
class DepartmentsAndMailCallback(private val classId: Int, private val target: Any) : DepartmentListener, ChatTransfer.ApiResponseCallback {

    /**
     * The no-argument success comes from ChatTransfer: the mail went.
     */
    override fun onSuccess() = sentMail(true)

    /** The window of the chat shows whether the mail went ("refreshchat" with "sentmail"). */
    private fun sentMail(sent: Boolean) {
        val intent = Intent("receivelivechat")
        intent.putExtra("message", "refreshchat")
        // The chid is null when the window holds no chat.
        intent.putExtra("chid", (target as ChatFragment).salesIQChat?.chid)
        intent.putExtra("sentmail", sent)
        LocalBroadcastManager.getInstance(MobilistenInitProvider.application()).sendBroadcast(intent)
    }

    /**
     * Each department becomes {id, name, available}, and an empty list answers an empty list. With
     * a null finalResult, nothing is answered.
     */
    override fun onSuccess(departments: ArrayList<SIQDepartment>) {
        val loader = target as DepartmentsLoader
        loader.finalResult?.success(departments.map {
            mapOf("id" to it.id, "name" to it.name, "available" to it.available)
        })
    }

    override fun onFailure(code: Int, message: String?) {
        // Branch 18 reports a failed mail to the window. Every other classId treats the target as
        // a DepartmentsLoader.
        if (classId == 18) return sentMail(false)
        (target as DepartmentsLoader).finalResult?.error(LiveChatUtil.getString(code), message, null)
    }
}
