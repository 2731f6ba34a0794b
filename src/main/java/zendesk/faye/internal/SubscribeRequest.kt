/*
 * Describes a subscribe message that kotlinx.serialization encodes, carrying the client id, the
 * subscription to join and optional ext data.
 */
package zendesk.faye.internal

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable
import kotlinx.serialization.json.JsonElement

@Serializable
data class SubscribeRequest(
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
     * Fixes channel to the meta subscribe path and leaves id null, so callers supply neither.
     */
    constructor(clientId: String, subscription: String, ext: JsonElement?) :
            this(channel = "/meta/subscribe", clientId = clientId, subscription = subscription, ext = ext)
}
