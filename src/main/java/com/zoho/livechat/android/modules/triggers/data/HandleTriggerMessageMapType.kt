/*
 * Captures the generic Map of String to nullable Any type for Gson's JSON conversion.
 */
package com.zoho.livechat.android.modules.triggers.data

import com.google.gson.reflect.TypeToken

internal class HandleTriggerMessageMapType : TypeToken<Map<String, Any?>>()
