/*
 * Gives Gson the map type that updateEncryptedVisitorInfo reads and writes when it stores an
 * action's response id and encrypted object.
 */
package com.zoho.livechat.android.modules.triggers.data

import com.google.gson.reflect.TypeToken
import com.zoho.livechat.android.modules.triggers.domain.entities.ActionType
import java.util.EnumMap
import kotlin.Pair

internal class UpdateEncryptedVisitorInfoMapType : TypeToken<EnumMap<ActionType, Pair<*, *>>>()
