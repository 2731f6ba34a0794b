package com.zoho.livechat.android.modules.common.data.repositories.mappers

import com.zoho.livechat.android.modules.common.domain.entities.AppStatus

/**
 * The status's wire name, the one that AppStatus.from reads back. The cases are the numbers that
 * the switch table AppStatusSwitchMapping gives the statuses.
 */
fun AppStatus.toWireString(): String = when (AppStatusSwitchMapping.CASE_NUMBERS[ordinal]) {
    1 -> "online"
    2 -> "offline"
    3 -> "call_online"
    4 -> "call_offline"
    else -> throw IllegalArgumentException("No wire name for $this")
}
