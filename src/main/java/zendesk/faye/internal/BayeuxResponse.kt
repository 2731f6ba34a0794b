/*
 * Models one decoded Bayeux reply; every field has a default, so a reply missing any key still
 * decodes, with successful becoming false and the rest null.
 */
package zendesk.faye.internal

import kotlinx.serialization.Serializable
import kotlinx.serialization.json.JsonElement

@Serializable
internal data class BayeuxResponse(
    val channel: String? = null,
    val successful: Boolean = false,
    val clientId: String? = null,
    val subscription: String? = null,
    val data: JsonElement? = null
)
