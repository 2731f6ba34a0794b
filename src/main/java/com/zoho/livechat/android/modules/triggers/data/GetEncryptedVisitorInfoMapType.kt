/*
 * Gives Gson the full EnumMap of ActionType to Pair type that getEncryptedVisitorInfo reads the
 * kept details with.
 */
package com.zoho.livechat.android.modules.triggers.data

import com.google.gson.reflect.TypeToken
import com.zoho.livechat.android.modules.triggers.domain.entities.ActionType
import java.util.EnumMap
import kotlin.Pair

internal class GetEncryptedVisitorInfoMapType : TypeToken<EnumMap<ActionType, Pair<*, *>>>()
