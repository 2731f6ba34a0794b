package com.zoho.livechat.android.modules.calls.data.model

import com.google.gson.annotations.SerializedName

/**
 * A conversation's media (call) as the server answers it.
 */
data class MediaResponse(@SerializedName("operation") val operation: Operation?) {
    enum class Operation {
        @SerializedName("queue") Queue
    }
}
