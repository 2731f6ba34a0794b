package com.google.android.gms.tasks

import com.belvovia.plugin.DepartmentsLoader
import com.zoho.livechat.android.SIQDepartment
import com.zoho.livechat.android.listeners.DepartmentListener
import com.zoho.livechat.android.utils.LiveChatUtil

/**
 * The chat plugin's SDK listeners under a merged name; classId picks the branch and target is
 * what that branch answers through. 21: the departments, answered to a [DepartmentsLoader]'s
 * result as maps.
 */
class zzb(private val classId: Int, private val target: Any) : DepartmentListener {

    override fun onSuccess(departments: ArrayList<SIQDepartment>) {
        val loader = target as DepartmentsLoader
        loader.finalResult?.success(departments.map {
            mapOf("id" to it.id, "name" to it.name, "available" to it.available)
        })
    }

    override fun onFailure(code: Int, message: String?) {
        (target as DepartmentsLoader).finalResult?.error(LiveChatUtil.getString(code), message, null)
    }
}
