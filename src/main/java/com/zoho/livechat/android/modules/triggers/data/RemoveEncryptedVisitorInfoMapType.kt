/*
 * Gives Gson the map type that removeEncryptedVisitorInfo reads, drops one action's entry from,
 * and writes back.
 */
package com.zoho.livechat.android.modules.triggers.data

import com.google.gson.reflect.TypeToken
import com.zoho.livechat.android.modules.triggers.domain.entities.ActionType
import java.util.EnumMap
import kotlin.Pair

internal class RemoveEncryptedVisitorInfoMapType : TypeToken<EnumMap<ActionType, Pair<*, *>>>()
