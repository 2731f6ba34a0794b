package com.zoho.livechat.android.utils

import com.zoho.livechat.android.modules.common.ui.utils.CommonUtil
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
        return channel.chatDepartments?.firstOrNull { it.id == departmentId }
            ?: channel.callDepartments?.firstOrNull { it.id == departmentId }
    }
}
