/*
 * Gives Gson the EnumMap of ActionType to TriggerAlarm lists that getTriggerAlarm and
 * rearmTriggerAlarms read from the preferences.
 */
package com.zoho.livechat.android.modules.triggers.data

import com.google.gson.reflect.TypeToken
import com.zoho.livechat.android.modules.triggers.domain.entities.ActionType
import com.zoho.livechat.android.modules.triggers.domain.entities.TriggerAlarm
import java.util.EnumMap

internal class GetTriggerAlarmMapType : TypeToken<EnumMap<ActionType, List<TriggerAlarm>>>()
