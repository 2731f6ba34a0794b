/*
 * Adds a "status" property to a media JSON object, with classId choosing the rule through three
 * shared instances. Each call casts its argument to JsonObject, changes it in place and returns
 * that same object. An object without an "operation" member comes back unchanged.
 */
package com.zoho.livechat.android.modules.calls.data.remote.wms

import com.google.gson.JsonObject
import com.zoho.livechat.android.utils.extensions.asStringSafe
import kotlin.jvm.internal.Lambda

internal class MediaStatusUpdater(arity: Int, private val classId: Int) :
    Lambda<Any?>(arity),
    Function1<Any?, Any?> {
    /**
     * A null or non-JsonObject argument makes the cast throw. Branches 0 and 1 are identical:
     * {"operation":"accept"} gains a "status" holding the asStringSafe form of that element.
     */
    override fun invoke(media: Any?): Any? =
        when (classId) {
            0 -> {
                val mediaJson = media as JsonObject
                val operationElement = mediaJson.get("operation")
                if (operationElement != null) {
                    val statusValue = operationElement.asStringSafe()
                    mediaJson.addProperty("status", statusValue)
                }
                mediaJson
            }
            1 -> {
                val mediaJson = media as JsonObject
                val operationElement = mediaJson.get("operation")
                if (operationElement != null) {
                    val statusValue = operationElement.asStringSafe()
                    mediaJson.addProperty("status", statusValue)
                }
                mediaJson
            }
            else -> {
                val mediaJson = media as JsonObject
                val operationElement = mediaJson.get("operation")
                if (operationElement != null) {
                    operationElement.asStringSafe()
                    mediaJson.addProperty("status", "miss")
                }
                mediaJson
            }
        }

    companion object {
        @JvmField internal val INSTANCE: MediaStatusUpdater = MediaStatusUpdater(1, 0)
        @JvmField internal val FROM_CONNECTED_OPERATION: MediaStatusUpdater = MediaStatusUpdater(1, 1)
        @JvmField internal val MISSED: MediaStatusUpdater = MediaStatusUpdater(1, 2)
    }
}
