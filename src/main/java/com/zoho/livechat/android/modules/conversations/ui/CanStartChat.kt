/*
 * Decides whether a chat may be started and reports the outcome through a
 * ZohoSalesIQResultCallback, delivering each rejection as a SalesIQError on the main dispatcher.
 * canStartChat runs the cheap preconditions first: activity, brand error, chat and offline
 * settings, a duplicate custom chat id, already open chats and the trigger lookup. When no form is
 * cached it syncs the form before handing off. validateAndSendAllowedToStartChat then decides from
 * pre-chat form availability, the parallel-chat setting, open or connected chats and the trigger.
 * Each path returns right after its first callback, so a caller receives at most one result per
 * call.
 */
package com.zoho.livechat.android.modules.conversations.ui

import android.app.Activity

import com.zoho.livechat.android.SIQDepartment
import com.zoho.livechat.android.modules.brand.ui.helpers.BrandHelper
import com.zoho.livechat.android.modules.common.domain.entities.Form
import com.zoho.livechat.android.modules.common.ui.result.callbacks.ZohoSalesIQResultCallback
import com.zoho.livechat.android.modules.common.ui.result.entities.SalesIQError
import com.zoho.livechat.android.modules.common.ui.result.entities.SalesIQResult
import com.zoho.livechat.android.modules.common.ui.utils.CommonUtil
import com.zoho.livechat.android.modules.conversations.data.local.entities.Bot
import com.zoho.livechat.android.modules.conversations.domain.entities.ConversationType
import com.zoho.livechat.android.modules.conversations.models.CommunicationMode
import com.zoho.livechat.android.utils.LiveChatUtil
import com.zoho.salesiq.core.modules.conversations.models.SalesIQConversationAttributes
import com.zoho.salesiqembed.android.tracking.UTSUtil

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Suspends while lookups run on Dispatchers.IO. fetchTriggerAndValidate makes the open-chat and
 * trigger checks strict, and isWidgetOpen turns several deferred rejections into immediate errors.
 */
internal suspend fun canStartChat(
    currentActivity: Activity?,
    fetchTriggerAndValidate: Boolean,
    customChatId: String?,
    actionName: String?,
    isWidgetOpen: Boolean,
    departmentId: String?,
    resultCallback: ZohoSalesIQResultCallback?
) {
    // Without an activity nothing else is checked, and the caller only gets UnknownError.
    if (currentActivity == null) {
        withContext(Dispatchers.Main) {
            invokeErrorCallback(
                resultCallback,
                SalesIQError.UnknownError
            )
        }
        return
    }

    // The checks below run with ConversationsHelper as the receiver.
    ConversationsHelper.run {
        // The checks run in priority order: a general brand error wins over the chat-disabled
        // setting, which wins over the offline-mode setting.
        val error = if (BrandHelper.getGeneralBrandError() != null) {
            BrandHelper.getGeneralBrandError()
        } else if (!LiveChatUtil.isChatEnabled()) {
            SalesIQError.ChatDisabled
        } else if (!LiveChatUtil.enableChatInOfflineMode()) {
            SalesIQError.ChatIsDisabledInOfflineMode
        } else {
            null
        }
        if (error != null) {
            withContext(Dispatchers.Main) {
                invokeErrorCallback(resultCallback, error)
            }
            return
        }
        // A chat already stored under customChatId blocks creating another one with the same id;
        // the lookup runs on IO.
        if (withContext(Dispatchers.IO) {
                fetchChatWithAnyId(
                    customChatId
                )
            } != null) {
            withContext(Dispatchers.Main) {
                invokeErrorCallback(
                    resultCallback,
                    SalesIQError.ConversationAlreadyExistsWithTheSameCustomChatId
                )
            }
            return
        }
        // This applies only to strict requests without a custom id, which are refused as soon as
        // any chat id is open.
        if (fetchTriggerAndValidate && customChatId.isNullOrEmpty()) {
            if (LiveChatUtil.getAllOpenChatIds().isNotEmpty()) {
                withContext(Dispatchers.Main) {
                    invokeErrorCallback(
                        resultCallback,
                        SalesIQError.OpenChatAlreadyExists
                    )
                }
                return
            }
        }
        val isMultipleChatDisabled = LiveChatUtil.isMultipleChatsDisabled()
        // A named action looks up a custom_actions trigger; otherwise the widget_interaction
        // trigger is used. The trigger is passed down unchanged.
        var trigger = if (!actionName.isNullOrEmpty()) {
            UTSUtil.getBot("custom_actions", actionName)
        } else {
            UTSUtil.getBot("widget_interaction", null)
        }

        // With tracking on, an open widget needs a trigger right away; otherwise a missing trigger
        // is judged later, after the form checks.
        if (UTSUtil.isTrackingEnabled() && trigger == null && isWidgetOpen) {
            withContext(Dispatchers.Main) {
                invokeErrorCallback(resultCallback, SalesIQError.NoTriggerAvailable)
            }
            return
        }

        val chatApp = BrandHelper.getChatAppStatus(customChatId, departmentId, fetchTriggerAndValidate)
        // When the app status has no cached form and the form is not marked synced, the form is
        // fetched first. If the channel uses the Conversation form type, validation goes ahead
        // without syncing.
        if (CommonUtil.getForm(chatApp)==null && !CommonUtil.isFormSynced(chatApp)) {
            val formType = CommonUtil.getChannel()?.formType
            if (formType != Form.Type.Conversation) {
                // The first argument is true only while no form context has started. Validation
                // continues only on success; failure reports ErrorSyncingForms, and both paths
                // return so validation never runs twice.
                val res = syncFormUseCase.brandRepository.syncForm(!LiveChatUtil.isFormContextStarted(), null, chatApp)
                if (res.isSuccess) {
                    validateAndSendAllowedToStartChat(
                        customChatId,
                        departmentId,
                        trigger,
                        fetchTriggerAndValidate,
                        isWidgetOpen,
                        isMultipleChatDisabled,
                        resultCallback
                    )
                }
                if (!res.isSuccess) {
                    withContext(Dispatchers.Main) {
                        invokeErrorCallback(
                            resultCallback,
                            SalesIQError.ErrorSyncingForms
                        )
                    }
                }
                return
            }
        }


        validateAndSendAllowedToStartChat(
            customChatId,
            departmentId,
            trigger,
            fetchTriggerAndValidate,
            isWidgetOpen,
            isMultipleChatDisabled,
            resultCallback
        )
    }
}

/**
 * Makes the final decision once forms are ready. It may rebind the chat's department, then either
 * rejects for a pending pre-chat form, open chats or a missing trigger, or completes with
 * SalesIQResult(true).
 */
private suspend fun validateAndSendAllowedToStartChat(
    customChatId: String?,
    departmentId: String?,
    trigger: Bot?,
    fetchTriggerAndValidate: Boolean,
    isWidgetOpen: Boolean,
    isMultipleChatDisabled: Boolean,
    resultCallback: ZohoSalesIQResultCallback?
) {
    var isAllowed = true
    if (!customChatId.isNullOrEmpty() && !departmentId.isNullOrEmpty()) {
        // Keeps the existing attributes of the chat but binds it to the given department
        val attr = ConversationsHelper.getRawAttributes(customChatId)
        ConversationsHelper.setAttributes(
            customChatId, SalesIQConversationAttributes(
                attr?.name,
                attr?.additionalInfo,
                attr?.displayPicture,
                listOf(SIQDepartment(departmentId, null, CommunicationMode.CHAT)),
                attr?.customSecretFields
            ), ConversationType.Chat
        )
    }
    // The pair's second value tells whether pre-chat form fields exist for this chat; whether a
    // trigger is present only counts for strict requests.
    val isPrechatFormAvailable = BrandHelper.areFormFieldsAvailableForCurrentAppStatus(
        ConversationType.Chat,customChatId, fetchTriggerAndValidate && trigger != null, null
    )
    // This branch covers an open widget or no usable pre-chat form. Example: widget closed,
    // multiple chats disabled, no connected chats but one open chat id gives isAllowed false and
    // the final ChatAlreadyExistsWithParallelConversationsDisabled. With multiple chats enabled,
    // the block is skipped and isAllowed stays true.
    if (isWidgetOpen || isPrechatFormAvailable.isFailure || isPrechatFormAvailable.getOrNull()?.second != true) {
        if (isMultipleChatDisabled || isWidgetOpen) {
            val connectedChatIds = withContext(Dispatchers.IO) { getConnectedChatIds() }
            val chatIds = withContext(Dispatchers.IO) { fetchOpenChatIds() }
            // Connected chats are checked before merely open ones. Either way an open widget
            // errors at once, while a closed one defers the rejection to the end.
            if (connectedChatIds.isNotEmpty()) {
                if (isWidgetOpen) {
                    withContext(Dispatchers.Main) {
                        invokeErrorCallback(
                            resultCallback,
                            SalesIQError.ChatAlreadyExistsWithParallelConversationsDisabled
                        )
                    }
                    return

                }
                isAllowed = false
            } else if (chatIds.isNotEmpty()) {
                if (isWidgetOpen) {
                    withContext(Dispatchers.Main) {
                        invokeErrorCallback(
                            resultCallback,
                            SalesIQError.ChatAlreadyExistsWithParallelConversationsDisabled
                        )
                    }
                    return
                }
                isAllowed = false
            }
        }
    } else {
        // A pre-chat form is available and the widget is closed, so the chat cannot start yet.
        // Every outcome here is an error, chosen by open chats, the multiple-chats setting and
        // whether a Conversation-type form context has already started.
        val chatIds = withContext(Dispatchers.IO) { fetchOpenChatIds() }
        if (isMultipleChatDisabled) {
            if (chatIds.isNotEmpty()) {
                withContext(Dispatchers.Main) {
                    invokeErrorCallback(
                        resultCallback,
                        SalesIQError.ChatAlreadyExistsWithParallelConversationsDisabled
                    )
                }
            } else if (CommonUtil.getChannel()?.formType == Form.Type.Conversation && LiveChatUtil.isFormContextStarted()) {

                withContext(Dispatchers.Main) {
                    invokeErrorCallback(
                        resultCallback,
                        SalesIQError.CannotStartMoreThanOneChatWithConversationFormType
                    )
                }
            } else {
                withContext(Dispatchers.Main) {
                    invokeErrorCallback(
                        resultCallback,
                        SalesIQError.WaitingForUserInputToStartChatAsPreChatFormEnabled
                    )
                }
            }
        } else {

            // With parallel chats allowed, only an open chat plus a started Conversation-type form
            // context blocks another chat; anything else waits for form input.
            if (chatIds.isNotEmpty() && LiveChatUtil.isFormContextStarted() && CommonUtil.getChannel()?.formType == Form.Type.Conversation) {

                withContext(Dispatchers.Main) {
                    invokeErrorCallback(
                        resultCallback,
                        SalesIQError.CannotStartMoreThanOneChatWithConversationFormType
                    )
                }
            } else {
                withContext(Dispatchers.Main) {
                    invokeErrorCallback(
                        resultCallback,
                        SalesIQError.WaitingForUserInputToStartChatAsPreChatFormEnabled
                    )
                }
            }
        }
        return
    }
    if (isAllowed) {
        // A non-strict call made from outside the widget succeeds without needing a trigger.
        if(!fetchTriggerAndValidate && !isWidgetOpen) {
            resultCallback?.onComplete(SalesIQResult(true))
            return
        }
        // Otherwise a trigger is required only while tracking is enabled. Success is reported in
        // the current coroutine context, while errors switch to Main.
        if (trigger != null || !UTSUtil.isTrackingEnabled()) {
            resultCallback?.onComplete(SalesIQResult(true))
        } else {
            withContext(Dispatchers.Main) {
                invokeErrorCallback(resultCallback, SalesIQError.NoTriggerAvailable)
            }
        }
    } else {
        // Reached only when a closed widget found connected or open chats while multiple chats are
        // disabled.
        withContext(Dispatchers.Main) {
            invokeErrorCallback(
                resultCallback,
                SalesIQError.ChatAlreadyExistsWithParallelConversationsDisabled
            )
        }
    }
}
