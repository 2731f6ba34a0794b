package com.zoho.livechat.android.utils

import com.google.gson.JsonArray
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.google.gson.JsonPrimitive
import java.util.Hashtable

/**
 * The messaging connection's pushes as the module's messaging handler reads them: tables of text.
 * A push {"mtype": 12, "msg": {...}} becomes a Hashtable whose objects are Hashtables, whose arrays
 * are ArrayLists and whose other values are their text ("12", "true"); a Hashtable holds no null,
 * so nulls are left out.
 */
object HashtableUtil {

    fun toHashtable(json: JsonObject): Hashtable<String, Any> = Hashtable<String, Any>().apply {
        // Hashtable.put throws on a null, so JSON nulls and their keys are dropped.
        json.entrySet().forEach { (key, value) -> fromJson(value)?.let { put(key, it) } }
    }

    /** The table as JSON (for a log, or to read it as an entity): its values as text, tables and lists as objects and arrays. */
    fun toJson(table: Map<*, *>): JsonObject = JsonObject().apply {
        table.forEach { (key, value) -> add(key.toString(), toJsonElement(value)) }
    }

    private fun fromJson(value: JsonElement): Any? = when {
        value.isJsonObject -> toHashtable(value.asJsonObject)
        // Nulls inside arrays are dropped too, so positions shift: [1, null, 2] becomes ["1",
        // "2"].
        value.isJsonArray -> value.asJsonArray.mapNotNullTo(ArrayList()) { fromJson(it) }
        // Numbers keep their JSON text: 12 becomes "12" and 1.0 becomes "1.0".
        value.isJsonPrimitive -> value.asString
        else -> null
    }

    private fun toJsonElement(value: Any?): JsonElement? = when (value) {
        // Gson's add stores a null as JSON null, so null values stay as keys in the output.
        null -> null
        is Map<*, *> -> toJson(value)
        is Collection<*> -> JsonArray().apply { value.forEach { add(toJsonElement(it)) } }
        else -> JsonPrimitive(value.toString())
    }
}
