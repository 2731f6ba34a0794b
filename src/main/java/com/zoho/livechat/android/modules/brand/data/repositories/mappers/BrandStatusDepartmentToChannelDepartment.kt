/*
 * Converts brand-status departments into channel departments, skipping null entries; missing names
 * and ids become empty strings, a missing online flag false, missing operators an empty list.
 */
package com.zoho.livechat.android.modules.brand.data.repositories.mappers

import com.zoho.livechat.android.modules.brand.data.remote.entities.BrandStatus
import com.zoho.livechat.android.modules.core.domain.entities.Channel

/**
 * Convert BrandStatusDepartment to List<ChannelDepartment>
 */
fun List<BrandStatus.Component.Department?>.toChannelDepartments(): ArrayList<Channel.Department> = filterNotNull().map {
    Channel.Department(it.displayName.orEmpty(), it.engaged, it.id.orEmpty(), it.name.orEmpty(), it.online ?: false, it.operators ?: emptyList(), null, null, null)
} as ArrayList<Channel.Department>
