package com.zoho.livechat.android.utils

import com.zoho.livechat.android.modules.common.ui.utils.CommonUtil
import com.zoho.livechat.android.modules.commonpreferences.data.inmemory.CommonPreferencesInMemoryDataSource
import com.zoho.livechat.android.modules.core.domain.entities.Channel

/**
 * The brand's departments as the stored channel has them.
 */
object DepartmentsUtil {

    /** The chat (or else call) department with this id, with its presence; null for none or no id. */
    @JvmStatic
    fun getDepartmentEntity(departmentId: String?): Channel.Department? {
        departmentId ?: return null
        val channel = CommonUtil.getChannel() ?: return null
        // Chat departments are searched first, so an id found in both lists yields the chat
        // department.
        return channel.chatDepartments?.firstOrNull { it.id == departmentId }
            ?: channel.callDepartments?.firstOrNull { it.id == departmentId }
    }

    /**
     * The departments that a chat may go to: the ones that its attributes (by its acknowledgement
     * key) name, else the channel's chat departments; for a chat in a bot's hands (isBotChat) only
     * the online ones.
     */
    @JvmStatic
    fun getValidChatDepartments(departments: List<Channel.Department>?, acknowledgementKey: String?, isBotChat: Boolean): List<Channel.Department>? {
        // These are the departments named in the conversation's stored attributes; there are none
        // without an acknowledgement key.
        val named = acknowledgementKey?.let { CommonPreferencesInMemoryDataSource.instance.conversationAttributesList[it]?.departments }
        val all = departments ?: CommonUtil.getChannel()?.chatDepartments
        // An empty named list counts as naming none, so every department stays. Otherwise the
        // result keeps the order of all, not the named list's order.
        val valid = named?.takeIf { it.isNotEmpty() }?.let { list -> all?.filter { department -> list.any { it.id == department.id } } } ?: all
        // A department whose isOnline is null counts as offline here.
        return if (isBotChat) valid?.filter { it.isOnline == true } else valid
    }
}
