package com.zoho.livechat.android.modules.common.ui.entities

import androidx.annotation.StringRes
import com.velrolin.app.R
import com.zoho.livechat.android.modules.common.result.SalesIQResult
import com.zoho.livechat.android.modules.common.ui.result.entities.SalesIQError as AppSalesIQError

/**
 * The errors that the chat window tells apart, each with the server's (or the module's) code and
 * the text that the window shows for it. The same code can mean another error in another
 * [Module], so a failure is read for the module that made the call ([getErrorData]).
 */
sealed class SalesIQError(val code: Int, @StringRes val stringResourceId: Int) {

    /** The part of the module whose call failed. */
    enum class Module {
        Messages,
        Trigger,
        Conversations
    }

    /** Any failure that no other error stands for. */
    object GeneralError : SalesIQError(-1, R.string.mobilisten_general_failure_error)

    /**
     * The server's codes for the messages calls. They mean these errors only when read for
     * Module.Messages.
     */
    sealed class Messages(code: Int, @StringRes stringResourceId: Int) : SalesIQError(code, stringResourceId) {
        /** The pre-chat form in the chat has no question left to answer: the conversation can start. */
        object FormContextCompleted : Messages(1502, R.string.mobilisten_error_form_context_completed)

        /** No form context of the visitor runs at the server: the form is started again. */
        object OngoingContextNotFound : Messages(1501, R.string.mobilisten_error_form_context_not_found)

        /** The answer does not suit the question (an empty answer, a wrong email, ...): it is asked again. */
        object FormContextInvalidDataType : Messages(1503, R.string.mobilisten_error_form_context_invalid_data_type)

        /** The form is answered, but its department went online or offline meanwhile: that status's form follows. */
        object FormContextCompletedButDepartmentStatusDiffers : Messages(1504, R.string.mobilisten_error_form_context_department_status_differs)

        /** The server has no conversation of the id that the messages were asked for. */
        object NoConversationDetailsFoundForGivenId : Messages(1202, R.string.mobilisten_error_no_conversation_details)
    }

    /**
     * This borrows the code of the app-facing NoTriggerAvailable (607), so both error types always
     * carry the same number.
     */
    sealed class Trigger(code: Int, @StringRes stringResourceId: Int) : SalesIQError(code, stringResourceId) {
        /** No trigger rule of the brand is for the visitor's action. */
        object TriggerNotAvailable : Trigger(AppSalesIQError.NoTriggerAvailable.code, R.string.mobilisten_error_trigger_not_available)
    }
}

/**
 * The error that a failure of the module's call stands for, by the code that it carries; a failure
 * with no code, or one that the module does not tell apart, is the [SalesIQError.GeneralError].
 */
fun Throwable.getErrorData(module: SalesIQError.Module): SalesIQError {
    // A throwable that is not a SalesIQResult.Error carries no code to match, so it is always the
    // general error.
    val code = (this as? SalesIQResult.Error)?.code ?: return SalesIQError.GeneralError
    val errors: List<SalesIQError> = when (module) {
        SalesIQError.Module.Messages -> listOf(
            SalesIQError.Messages.FormContextCompleted,
            SalesIQError.Messages.OngoingContextNotFound,
            SalesIQError.Messages.FormContextInvalidDataType,
            SalesIQError.Messages.FormContextCompletedButDepartmentStatusDiffers,
            SalesIQError.Messages.NoConversationDetailsFoundForGivenId
        )
        SalesIQError.Module.Trigger -> listOf(SalesIQError.Trigger.TriggerNotAvailable)
        // Conversations tells no code apart, so every failure of its calls reads as the general
        // error.
        SalesIQError.Module.Conversations -> emptyList()
    }
    // The first match wins. The codes within each module's list are all different, so list order
    // does not change the outcome.
    return errors.firstOrNull { it.code == code } ?: SalesIQError.GeneralError
}
