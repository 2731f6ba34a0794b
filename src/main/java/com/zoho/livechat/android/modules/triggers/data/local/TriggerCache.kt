/*
 * Holds an optional trigger response and an optional untyped custom action trigger map.
 */
package com.zoho.livechat.android.modules.triggers.data.local

import com.zoho.livechat.android.modules.triggers.data.remote.entities.TriggerResponse

data class TriggerCache(
    val triggerResponse: TriggerResponse? = null,
    val customActionTriggerResponse: HashMap<*, *>? = null
)
