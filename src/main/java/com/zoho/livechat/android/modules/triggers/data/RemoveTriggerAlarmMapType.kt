/*
 * Gives Gson the alarm map's full type, which removeTriggerAlarm uses both to read the map and to
 * write the filtered map back.
 */
package com.zoho.livechat.android.modules.triggers.data

import com.google.gson.reflect.TypeToken
import com.zoho.livechat.android.modules.triggers.domain.entities.ActionType
import com.zoho.livechat.android.modules.triggers.domain.entities.TriggerAlarm
import java.util.EnumMap

internal class RemoveTriggerAlarmMapType : TypeToken<EnumMap<ActionType, List<TriggerAlarm>>>()
