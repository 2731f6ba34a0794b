/*
 * Describes an unsubscribe message that kotlinx.serialization encodes, carrying the client id, the
 * subscription to leave and optional ext data.
 */
package zendesk.faye.internal

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable
import kotlinx.serialization.json.JsonElement

@Serializable
data class UnsubscribeRequest(
    val channel: String,
    @SerialName("clientId")
    val clientId: String,
    @SerialName("subscription")
    val subscription: String,
    @SerialName("ext")
    val ext: JsonElement? = null,
    @SerialName("id")
    val id: String? = null
) {
    /**
     * Fixes channel to the meta unsubscribe path and leaves id null, so callers supply neither.
     */
    constructor(clientId: String, subscription: String, ext: JsonElement?) :
            this(channel = "/meta/unsubscribe", clientId = clientId, subscription = subscription, ext = ext)
}
