/*
 * Gives Gson the alarm map's type for updateTriggerAlarms, which reads the map, replaces one
 * action's alarms of the same rules and writes it back.
 */
package com.zoho.livechat.android.modules.triggers.data

import com.google.gson.reflect.TypeToken
import com.zoho.livechat.android.modules.triggers.domain.entities.ActionType
import com.zoho.livechat.android.modules.triggers.domain.entities.TriggerAlarm
import java.util.EnumMap

internal class UpdateTriggerAlarmsMapType : TypeToken<EnumMap<ActionType, List<TriggerAlarm>>>()
