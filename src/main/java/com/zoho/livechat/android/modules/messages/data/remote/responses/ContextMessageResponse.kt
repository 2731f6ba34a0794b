package com.zoho.livechat.android.modules.messages.data.remote.responses

import com.google.gson.annotations.SerializedName
import com.zoho.livechat.android.modules.common.domain.entities.Form

/**
 * The server's answer to the visitor's answer of a form question: the question that the visitor's
 * form context is at now, null once the form is answered.
 */
data class ContextMessageResponse(
    @SerializedName("current_message") val currentMessage: Form.Message?,
    @SerializedName("completed") val completed: Boolean?
)
