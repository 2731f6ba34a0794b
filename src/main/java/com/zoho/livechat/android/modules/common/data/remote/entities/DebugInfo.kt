package com.zoho.livechat.android.modules.common.data.remote.entities

import com.google.gson.annotations.SerializedName

/**
 * What the module reports to the server's debug log when a conversation call goes wrong.
 */
sealed class DebugInfo(@SerializedName("message") val message: String?) {

    /** A value that a call needs was missing; the code tells which call. */
    class NullScreenName(message: String?, @SerializedName("code") val code: Int) : DebugInfo(message)

    class OpenConversationException(message: String?, @SerializedName("stack_trace") val stackTrace: String) : DebugInfo(message)

    /** What one of the module's flows logged, with its details and the stack trace of its failure, if any. */
    class FlowInfo(message: String?, @SerializedName("info") val info: Map<*, *>?, @SerializedName("stack_trace") val stackTrace: String?) :
        DebugInfo(message)
}
