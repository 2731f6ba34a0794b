package com.zoho.livechat.android.utils.extensions

import com.google.gson.Gson
import com.google.gson.JsonArray
import com.google.gson.JsonElement
import com.google.gson.JsonObject

/** The element as an object; null when it is something else. */
fun JsonElement?.asJsonObjectSafe(): JsonObject? = this?.takeIf { it.isJsonObject }?.asJsonObject

/**
 * The element as an array; null for null and for anything that is not an array, where asJsonArray
 * would throw.
 */
fun JsonElement?.asJsonArraySafe(): JsonArray? = this?.takeIf { it.isJsonArray }?.asJsonArray

/** The element's text; null for null, objects and arrays. */
fun JsonElement?.asStringSafe(): String? = this?.takeIf { it.isJsonPrimitive }?.asString

/** Parses the JSON; null when it is null or not of that shape. */
fun <T> Gson.fromJsonSafe(json: String?, type: Class<T>): T? = runCatching { fromJson(json, type) }.getOrNull()
