/*
 * Models a Bayeux connect request that is serialized to JSON.
 */
package zendesk.faye.internal

import kotlinx.serialization.Required
import kotlinx.serialization.Serializable
import kotlinx.serialization.json.JsonElement

@Serializable
internal data class ConnectRequest(
    @Required val channel: String = "/meta/connect",
    val clientId: String,
    @Required val connectionType: String = "websocket",
    val ext: JsonElement? = null,
    val id: String? = null
)
