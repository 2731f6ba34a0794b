/*
 * Converts Channel.Department entries into SIQDepartment objects in list order, turning a null
 * online or engaged flag into false and a null queue size into -1L, and passing null as the last
 * argument.
 */
package com.zoho.livechat.android.modules.core.domain.mappers

import com.zoho.livechat.android.SIQDepartment
import com.zoho.livechat.android.modules.core.domain.entities.Channel

internal fun Channel.Department.toSIQDepartmentModelEntity(): SIQDepartment {
    return SIQDepartment(
        id,
        name,
        isOnline ?: false,
        displayName,
        isEngaged ?: false,
        queueSize ?: -1L,
        currentQueueSize ?: -1L,
        null
    )
}

internal fun List<Channel.Department>.toSIQDepartmentModelEntity(): ArrayList<SIQDepartment> {
    val arrayList = arrayListOf<SIQDepartment>()
    forEach { department ->
        arrayList.add(department.toSIQDepartmentModelEntity())
    }
    return arrayList
}
