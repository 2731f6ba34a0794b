/*
 * Runs one trigger request and reports how it went through the view model's start-chat callbacks,
 * then returns the trigger result. Calling invoke builds a fresh instance through create and
 * drives invokeSuspend from the start. Each nested suspending call receives this object as its
 * completion, so its value comes back later through a new invokeSuspend call. label says where to
 * resume, and savedResult and savedModel carry values across those pauses. On success the order is
 * trigger, start-chat callback, clear the acknowledgement id. On failure it is trigger, failure
 * callback, null the view model's acknowledgementKey, clear the id.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE", "UNCHECKED_CAST")

package com.zoho.livechat.android.modules.messages.ui.viewmodels

import com.zoho.livechat.android.modules.common.result.SalesIQResult
import com.zoho.livechat.android.modules.common.result.SalesIQResult.Error
import com.zoho.livechat.android.modules.conversations.ui.ConversationsHelper
import com.zoho.livechat.android.modules.triggers.domain.entities.ActionType
import com.zoho.livechat.android.modules.triggers.domain.usecases.InitiateTriggerUseCase
import com.zoho.livechat.android.operation.SalesIQApplicationManager
import com.zoho.salesiqembed.ZohoSalesIQ.Visitor
import kotlin.Unit
import kotlin.coroutines.Continuation
import kotlin.coroutines.intrinsics.COROUTINE_SUSPENDED
import kotlin.coroutines.intrinsics.startCoroutineUninterceptedOrReturn
import kotlin.coroutines.jvm.internal.SuspendLambda
import kotlin.jvm.functions.Function2
import kotlinx.coroutines.CoroutineScope

/**
 * The constructor keeps every call argument so that create can copy them into a new instance bound
 * to a different completion.
 */
class ChatViewModelInitiateTriggerLambda(
    @JvmField val chatViewModel: ChatViewModel,
    @JvmField val actionType: ActionType,
    @JvmField val customActionName: String?,
    @JvmField val senderId: String?,
    @JvmField val acknowledgementKey: String?,
    @JvmField val ignoreDepartmentValidation: Boolean,
    @JvmField val language: String?,
    @JvmField val hasCustomChatId: Boolean,
    @JvmField val shouldUseTriggerCache: Boolean,
    @JvmField val ignoreDelay: Boolean,
    continuation: Continuation<Any?>? // 2 is the arity of the lambda function
) : SuspendLambda(2, continuation), Function2<CoroutineScope, Continuation<Any?>, Any?> {
    /**
     * Holds the trigger result while a callback is paused; branches 2 and 3 read it with !!, so it
     * is always written before label moves to 2 or 3.
     */
    @JvmField
    var savedResult: SalesIQResult<String>? = null
    /**
     * Written only on the failure path and read only in branch 3.
     */
    @JvmField
    var savedModel: ChatViewModel? = null
    @JvmField
    var label: Int = 0

    public override fun invokeSuspend(it: Result<Any?>): Any? {
        val viewModel: ChatViewModel
        val result: SalesIQResult<String>
        val suspended: Any = COROUTINE_SUSPENDED
        // label: 1 resumes after the trigger request, 2 after the start chat callback, 3 after the failure callback
        when (label) {
            0, 1 -> {
                viewModel = chatViewModel
                val triggerResult: Any?
                if (label == 0) {
                    // On the first entry from invoke this is always a success of Unit, so it only
                    // rethrows when a failure is passed in directly.
                    it.getOrThrow()
                    val initiateTriggerUseCase: InitiateTriggerUseCase = viewModel.initiateTrigger
                    val validateDepartment = !ignoreDepartmentValidation
                    // The page title is read once, at the first entry, from whatever activity is
                    // current at that moment.
                    val screenName: String? = Visitor.getPageTitle(SalesIQApplicationManager.currentActivity)
                    // label is set before the nested call starts, because that call may resume
                    // this object before returning, and the resume must land in the label 1
                    // branch.
                    label = 1
                    triggerResult = (suspend {
                        // The arguments are passed by position, so the two false literals and the
                        // order of the flags must match the repository method's parameter list.
                        initiateTriggerUseCase.triggersRepository.initiateTrigger(
                            actionType,
                            customActionName,
                            senderId,
                            acknowledgementKey,
                            screenName,
                            language,
                            hasCustomChatId,
                            false,
                            shouldUseTriggerCache,
                            validateDepartment,
                            ignoreDelay,
                            false
                        )
                    }).startCoroutineUninterceptedOrReturn(this)
                    if (triggerResult === suspended) {
                        return suspended
                    }
                } else {
                    // A failed trigger request is rethrown here, so neither callback runs and the
                    // acknowledgement id is not cleared.
                    triggerResult = it.getOrThrow()
                }
                result = triggerResult as SalesIQResult<String>
                if (result.isSuccess) {
                    savedResult = result
                    label = 2
                    // If the start-chat callback finishes without pausing, control falls through
                    // to the shared tail below the when. Because the result is a success, that
                    // tail only clears the id.
                    if ((suspend { viewModel.invokeStartChatCallback(acknowledgementKey) })
                            .startCoroutineUninterceptedOrReturn(this) === suspended
                    ) {
                        return suspended
                    }
                }
            }
            // Resumed after the start-chat callback; the result is a success, so the failure block
            // below is skipped.
            2 -> {
                viewModel = chatViewModel
                result = savedResult!!
                it.getOrThrow()
            }
            // Resumed after the failure callback; this branch repeats the tail of the failure
            // path, because control cannot reach the code after that pause by falling through.
            3 -> {
                viewModel = savedModel!!
                result = savedResult!!
                it.getOrThrow()
                viewModel.acknowledgementKey = null
                ConversationsHelper.clearStartChatAcknowledgementIdIfMatches(acknowledgementKey)
                return result
            }
            else -> throw IllegalStateException("call to 'resume' before 'invoke' with coroutine")
        }
        if (!result.isSuccess) {
            // Assumes that a result which is not a success always carries an Error.
            val error = result.error as Error
            // Both values are stored before label becomes 3, so that branch 3 can restore them.
            savedResult = result
            savedModel = viewModel
            label = 3
            if ((suspend { viewModel.invokeStartChatCallbackFailure(acknowledgementKey, error) })
                    .startCoroutineUninterceptedOrReturn(this) === suspended
            ) {
                return suspended
            }
            // Reached only when the failure callback returned without pausing; this does the same
            // work as branch 3.
            viewModel.acknowledgementKey = null
        }
        // Runs on both outcomes, unless an exception ends the block first. For example, a failure
        // with no pause nulls the view model's key here and then clears the id.
        ConversationsHelper.clearStartChatAcknowledgementIdIfMatches(acknowledgementKey)
        return result
    }

    /**
     * The scope argument is ignored; only the completion changes between copies.
     */
    public override fun create(message: Any?, completion: Continuation<*>): Continuation<Unit> {
        return ChatViewModelInitiateTriggerLambda(
            chatViewModel,
            actionType,
            customActionName,
            senderId,
            acknowledgementKey,
            ignoreDepartmentValidation,
            language,
            hasCustomChatId,
            shouldUseTriggerCache,
            ignoreDelay,
            completion as Continuation<Any?>
        )
    }

    /**
     * Each invoke runs on a new instance, so label and the saved fields always start at their
     * defaults.
     */
    override fun invoke(p1: CoroutineScope, p2: Continuation<Any?>): Any? {
        return (create(p1, p2) as ChatViewModelInitiateTriggerLambda).invokeSuspend(Result.success(Unit))
    }
}
