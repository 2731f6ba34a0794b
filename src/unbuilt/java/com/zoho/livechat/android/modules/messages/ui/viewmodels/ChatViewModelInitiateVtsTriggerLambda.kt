/*
 * Looks up a bot for a visitor action and, if one has an id, runs the intelligent trigger request,
 * then reports the outcome through the view model's start-chat callbacks. invoke copies the
 * arguments into a fresh instance through create and drives invokeSuspend. Every nested suspending
 * call is given this object as its completion. label marks where to resume, and savedViewModel,
 * savedName and savedResult carry the values needed after each pause. When no bot id is found, an
 * error result is returned at once, with no request and no callback. The success and failure paths
 * follow the same order as the plain trigger flow.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE", "UNCHECKED_CAST")

package com.zoho.livechat.android.modules.messages.ui.viewmodels

import com.zoho.livechat.android.modules.common.result.SalesIQResult
import com.zoho.livechat.android.modules.common.result.SalesIQResult.Error
import com.zoho.livechat.android.modules.conversations.data.local.entities.Bot
import com.zoho.livechat.android.modules.conversations.ui.ConversationsHelper
import com.zoho.livechat.android.modules.triggers.domain.usecases.InitiateVTSTriggerUseCase
import com.zoho.livechat.android.utils.LiveChatUtil
import com.zoho.livechat.android.utils.extensions.isNotNullAndEmpty
import com.zoho.salesiqembed.android.tracking.UTSUtil
import kotlin.Unit
import kotlin.coroutines.Continuation
import kotlin.coroutines.intrinsics.COROUTINE_SUSPENDED
import kotlin.coroutines.intrinsics.startCoroutineUninterceptedOrReturn
import kotlin.coroutines.jvm.internal.SuspendLambda
import kotlin.jvm.functions.Function2
import kotlinx.coroutines.CoroutineScope

/**
 * customActionName is used only to choose the bot lookup. The request itself uses the
 * acknowledgement key, the custom chat id flag and the department flag.
 */
class ChatViewModelInitiateVtsTriggerLambda(
    @JvmField val chatViewModel: ChatViewModel,
    @JvmField val customActionName: String?,
    @JvmField val hasCustomChatId: Boolean,
    @JvmField val acknowledgementKey: String?,
    @JvmField val ignoreDepartmentValidation: Boolean,
    continuation: Continuation<Any?>? // 2 is the arity of the lambda function
) : SuspendLambda(2, continuation), Function2<CoroutineScope, Continuation<Any?>, Any?> {
    /**
     * Restored with !! in branches 1 to 3, so it is set before every change of label.
     */
    @JvmField
    var savedViewModel: ChatViewModel? = null
    /**
     * Copy of acknowledgementKey. It is used as the key for both callbacks and for clearing the
     * acknowledgement id.
     */
    @JvmField
    var savedName: String? = null
    /**
     * Written before label becomes 2 or 3, and read there with !!.
     */
    @JvmField
    var savedResult: SalesIQResult<String>? = null
    @JvmField
    var label: Int = 0

    public override fun invokeSuspend(it: Result<Any?>): Any? {
        val viewModel: ChatViewModel
        val name: String?
        val result: SalesIQResult<String>
        val suspended: Any = COROUTINE_SUSPENDED
        // label: 1 resumes after the trigger request, 2 after the start chat callback, 3 after the failure callback
        when (label) {
            0, 1 -> {
                val triggerResult: Any?
                if (label == 0) {
                    it.getOrThrow()
                    // For a name that passes isNotNullAndEmpty, the lookup uses the custom_actions
                    // category with that name; otherwise it uses widget_interaction with no name.
                    val bot: Bot? = if (customActionName.isNotNullAndEmpty()) {
                        UTSUtil.getBot("custom_actions", customActionName)
                    } else {
                        UTSUtil.getBot("widget_interaction", null)
                    }
                    // A null bot and a bot with a null id are treated alike.
                    if (bot?.id == null) {
                        // This error result is built here and never passes through the failure
                        // callback, so the view model's acknowledgementKey is left as it is.
                        val noTriggerResult = SalesIQResult<String>(
                            Error("No trigger available, Please configure the bot/intelligent trigger with the visitor action")
                        )
                        LiveChatUtil.log(null as Throwable?)
                        // Clears the id even on this early exit, so the early exit ends the same
                        // way as the other paths.
                        ConversationsHelper.clearStartChatAcknowledgementIdIfMatches(acknowledgementKey)
                        return noTriggerResult
                    }
                    viewModel = chatViewModel
                    val intelligentTriggerUseCase: InitiateVTSTriggerUseCase = viewModel.initiateVTSTrigger
                    val validateDepartment = !ignoreDepartmentValidation
                    // Saved before label becomes 1, because branch 1 restores the view model and
                    // name from these fields after a pause.
                    savedViewModel = viewModel
                    savedName = acknowledgementKey
                    // Set before the request starts, because the request may resume this object
                    // before it returns.
                    label = 1
                    triggerResult = (suspend {
                        intelligentTriggerUseCase.triggersRepository
                            .initiateVTSTrigger(acknowledgementKey, hasCustomChatId, validateDepartment)
                    }).startCoroutineUninterceptedOrReturn(this)
                    if (triggerResult === suspended) {
                        return suspended
                    }
                    // Reached only when the request finished without pausing, so the name is taken
                    // straight from the argument.
                    name = acknowledgementKey
                } else {
                    name = savedName
                    viewModel = savedViewModel!!
                    // Rethrows a failed request, which skips both callbacks and the clearing of
                    // the id.
                    triggerResult = it.getOrThrow()
                }
                // The cast is unchecked; a value of another shape would fail later, at the first
                // use of result.
                result = triggerResult as SalesIQResult<String>
                if (result.isSuccess) {
                    savedViewModel = viewModel
                    savedName = name
                    savedResult = result
                    label = 2
                    // If this callback does not pause, control falls into the shared tail, where a
                    // success result only clears the id.
                    if ((suspend { viewModel.invokeStartChatCallback(name) })
                            .startCoroutineUninterceptedOrReturn(this) === suspended
                    ) {
                        return suspended
                    }
                }
            }
            // Resumed after the start-chat callback; the success result skips the failure block.
            2 -> {
                result = savedResult!!
                name = savedName
                viewModel = savedViewModel!!
                it.getOrThrow()
            }
            // Resumed after the failure callback; this branch finishes the failure path itself,
            // because control cannot reach the code after that pause by falling through.
            3 -> {
                result = savedResult!!
                name = savedName
                viewModel = savedViewModel!!
                it.getOrThrow()
                viewModel.acknowledgementKey = null
                ConversationsHelper.clearStartChatAcknowledgementIdIfMatches(name)
                return result
            }
            else -> throw IllegalStateException("call to 'resume' before 'invoke' with coroutine")
        }
        if (!result.isSuccess) {
            // Assumes that a result which is not a success carries an Error.
            val error = result.error as Error
            // All three values are stored before label becomes 3, so that branch 3 can restore
            // them.
            savedViewModel = viewModel
            savedName = name
            savedResult = result
            label = 3
            if ((suspend { viewModel.invokeStartChatCallbackFailure(name, error) })
                    .startCoroutineUninterceptedOrReturn(this) === suspended
            ) {
                return suspended
            }
            // Runs only when the failure callback returned without pausing; this matches branch 3.
            viewModel.acknowledgementKey = null
        }
        // The last step on both outcomes: the id is cleared with the saved name, not with the
        // field, which keeps it in step with the callbacks.
        ConversationsHelper.clearStartChatAcknowledgementIdIfMatches(name)
        return result
    }

    /**
     * p1 is ignored; the new instance differs only in its completion.
     */
    public override fun create(p1: Any?, p2: Continuation<*>): Continuation<Unit> {
        return ChatViewModelInitiateVtsTriggerLambda(
            chatViewModel,
            customActionName,
            hasCustomChatId,
            acknowledgementKey,
            ignoreDepartmentValidation,
            p2 as Continuation<Any?>
        )
    }

    /**
     * Each invocation starts on a fresh copy, so state from an earlier run is never reused.
     */
    override fun invoke(p1: CoroutineScope, p2: Continuation<Any?>): Any? {
        return (create(p1, p2) as ChatViewModelInitiateVtsTriggerLambda).invokeSuspend(Result.success(Unit))
    }
}
