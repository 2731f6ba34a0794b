package com.zoho.livechat.android.modules.common.ui.result.entities

/**
 * The errors that the SDK answers the app with, each with its code and message.
 */
sealed class SalesIQError(val code: Int, val message: String) {
    /**
     * The app may match on these codes, so changing one changes what it means to the app.
     */
    object UnknownError : SalesIQError(100, "Unknown error")
    object ChatDisabled : SalesIQError(601, "Chat is disabled")
    object ChatIsDisabledInOfflineMode : SalesIQError(602, "Chat is disabled while operators are offline")
    object ConcurrentChatInitiation : SalesIQError(603, "A chat is already being initiated")
    object ConversationNotAvailable : SalesIQError(604, "Conversation not available")
    object ConversationAlreadyExistsWithTheSameCustomChatId : SalesIQError(605, "A conversation with the same id already exists")
    object OpenChatAlreadyExists : SalesIQError(606, "An open chat already exists")
    /**
     * The chat window's TriggerNotAvailable takes this code too, so a change here changes both.
     */
    object NoTriggerAvailable : SalesIQError(607, "No trigger available")
    object ErrorSyncingForms : SalesIQError(608, "Error syncing forms")
    object ChatAlreadyExistsWithParallelConversationsDisabled : SalesIQError(609, "A chat already exists and parallel conversations are disabled")
    object CannotStartMoreThanOneChatWithConversationFormType : SalesIQError(610, "Cannot start more than one chat with the conversation form")
    object WaitingForUserInputToStartChatAsPreChatFormEnabled : SalesIQError(611, "Waiting for the visitor's input as the pre-chat form is enabled")
    object SDKNotInitialized : SalesIQError(612, "The SDK is not initialized")
    object AppDisabled : SalesIQError(613, "The app is disabled")
    object BotsTriggerFailed : SalesIQError(614, "The bot that the trigger started did not answer in time")
    /**
     * A DynamicError can carry any server code, including one of the codes above.
     */
    object NoInternet : SalesIQError(615, "No internet connection")

    /** An error whose code and message come from the server; a missing message reads as empty. */
    class DynamicError(code: Int, message: String?) : SalesIQError(code, message.orEmpty())
}
