package com.zoho.livechat.android.constants

/** The SDK's constants. */
object SalesIQConstants {
    /**
     * Each code's value is the number the server returns, which the screens compare against.
     */
    object Error {
        /** The server's error codes that the screens tell apart. */
        enum class Codes(val code: Int) {
            /** No operator of the department is online to take the chat. */
            NO_ONLINE_USER_IN_DEPARTMENT(1602),

            /** The chat is already being transferred. */
            CHAT_TRANSFER_ALREADY_IN_PROGRESS(1603)
        }
    }
}
