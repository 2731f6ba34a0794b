/*
 * Captures the HashMap of String to nullable Any type for Gson, since erasure would lose it.
 */
package com.zoho.livechat.android.modules.triggers.data

import com.google.gson.reflect.TypeToken
import java.util.HashMap

internal class HandleSuccessMapType : TypeToken<HashMap<String, Any?>>()
