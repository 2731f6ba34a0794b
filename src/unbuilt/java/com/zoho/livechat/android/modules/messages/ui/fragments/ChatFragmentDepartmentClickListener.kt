/*
 * Applies the department picked from a dialog's list to the fragment's current chat, saves the
 * chat when needed, then runs the consent check that adds the visitor, passing the department's
 * online state, and closes the dialog.
 */
package com.zoho.livechat.android.modules.messages.ui.fragments

import android.view.View
import android.widget.AdapterView
import android.widget.ListView

import androidx.appcompat.app.AlertDialog

import com.zoho.livechat.android.modules.core.domain.entities.Channel
import com.zoho.livechat.android.modules.messages.domain.entities.Message
import com.zoho.livechat.android.provider.CursorUtility
import com.zoho.livechat.android.utils.LiveChatUtil

internal class ChatFragmentDepartmentClickListener(
    private val deptListView: ListView,
    private val fragment: ChatFragment,
    private val checkStatus: Boolean,
    private val message: Message.RespondedMessage?,
    private val dialog: AlertDialog?
) : AdapterView.OnItemClickListener {
    override fun onItemClick(
        parent: AdapterView<*>?,
        view: View?,
        position: Int,
        id: Long
    ) {
        val department =
            deptListView.getItemAtPosition(position) as Channel.Department
        fragment.salesIQChat?.deptid = department.id
        fragment.salesIQChat?.departmentName = department.name
        // Saves the chat when status checks are off or the status is 6; a status of 6 is changed
        // to 5 first in either case.
        if (!checkStatus || fragment.salesIQChat?.status == 6) {
            if (fragment.salesIQChat?.status == 6) {
                fragment.salesIQChat?.status = 5
            }
            CursorUtility.syncConversation(fragment.salesIQChat)
        }
        fragment.checkChatConsentAndCallAddVisitor(
            fragment.salesIQChat,
            fragment.salesIQChat?.question,
            LiveChatUtil.getChatConsentConfig(),
            department.isOnline == true,
            message
        )
        dialog?.dismiss()
    }
}
