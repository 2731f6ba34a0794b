package com.zoho.livechat.android.modules.triggers.domain.usecases

import com.zoho.livechat.android.config.DeviceConfig
import com.zoho.livechat.android.modules.common.result.SalesIQResult
import com.zoho.livechat.android.modules.triggers.data.TriggersRepository
import com.zoho.livechat.android.modules.triggers.domain.entities.ActionType

/**
 * Starts the trigger that the visitor's action (a click on the chat when none is named) or custom
 * action sets off for the chat under the acknowledgement key, from the app's screen in front, and
 * answers the trigger's id. Unless [ignoreDepartmentValidation], the conversation that it starts
 * is added with the brand's single chat department, when it has one. The start-chat callbacks
 * under the key are told when it fails; otherwise they wait for the chat that the bot answers
 * with.
 */
internal class InitiateTriggerUseCase(val triggersRepository: TriggersRepository) {
    /**
     * The page is the screen title read at this call. The repository gets the negation of
     * ignoreDepartmentValidation. A failure is reported to the key's callbacks before the result
     * is returned, so callers get it already reported.
     */
    suspend operator fun invoke(
        actionType: ActionType?,
        acknowledgementKey: String?,
        botId: String?,
        language: String?,
        hasCustomChatId: Boolean,
        customActionName: String?,
        shouldUseTriggerCache: Boolean,
        ignoreDelay: Boolean,
        ignoreDepartmentValidation: Boolean
    ): SalesIQResult<String> = triggersRepository.initiateTrigger(
        actionType ?: ActionType.Clicked,
        customActionName,
        botId,
        acknowledgementKey,
        DeviceConfig.getCurrentAppPageTitle(),
        language,
        hasCustomChatId,
        false,
        shouldUseTriggerCache,
        !ignoreDepartmentValidation,
        ignoreDelay,
        false
    ).also { result -> completeStartChatWithTrigger(acknowledgementKey, result) }
}
