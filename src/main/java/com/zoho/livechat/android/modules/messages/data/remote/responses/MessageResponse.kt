package com.zoho.livechat.android.modules.messages.data.remote.responses

import com.google.gson.annotations.SerializedName

/**
 * A message as the server sends it. Of it, only the body of a structured message is read so far.
 */
class MessageResponse {

    /**
     * A structured message's body, such as an info message's: the mode it belongs to and its text
     * or key (for example "MISSED_CHAT").
     */
    data class Message(
        @SerializedName("mode") val mode: String? = null,
        @SerializedName("message") val message: String? = null
    )
}
