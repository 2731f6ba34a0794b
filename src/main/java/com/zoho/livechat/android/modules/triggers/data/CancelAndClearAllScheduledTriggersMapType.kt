/*
 * Captures the generic EnumMap of ActionType to TriggerAlarm lists as a runtime type, which
 * erasure would otherwise lose, so Gson can read and write it.
 */
package com.zoho.livechat.android.modules.triggers.data

import com.google.gson.reflect.TypeToken
import com.zoho.livechat.android.modules.triggers.domain.entities.ActionType
import com.zoho.livechat.android.modules.triggers.domain.entities.TriggerAlarm
import java.util.EnumMap

internal class CancelAndClearAllScheduledTriggersMapType : TypeToken<EnumMap<ActionType, List<TriggerAlarm>>>()
