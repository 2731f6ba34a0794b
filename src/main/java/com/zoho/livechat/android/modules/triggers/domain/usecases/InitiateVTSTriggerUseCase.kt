package com.zoho.livechat.android.modules.triggers.domain.usecases

import com.zoho.livechat.android.modules.common.result.SalesIQResult
import com.zoho.livechat.android.modules.common.ui.result.entities.SalesIQError
import com.zoho.livechat.android.modules.conversations.ui.ConversationsHelper
import com.zoho.livechat.android.modules.triggers.data.TriggersRepository
import com.zoho.salesiqembed.android.tracking.UTSUtil

/**
 * Has the visitor tracking start the bot of the brand's rule for the custom action, or for the
 * chat widget when none is named (an intelligent trigger), for the chat under the acknowledgement
 * key. Without such a bot nothing is asked and no start-chat callback is told; otherwise they are
 * told when it fails, and else wait for the bot's chat. Unless [ignoreDepartmentValidation], the
 * conversation is added with the brand's single chat department, when it has one.
 */
internal class InitiateVTSTriggerUseCase(val triggersRepository: TriggersRepository) {
    suspend operator fun invoke(
        acknowledgementKey: String?,
        hasCustomChatId: Boolean,
        customActionName: String?,
        ignoreDepartmentValidation: Boolean
    ): SalesIQResult<String> {
        // An empty custom action name counts as none and falls back to the widget-interaction bot.
        val bot = if (!customActionName.isNullOrEmpty()) {
            UTSUtil.getBot(TriggersRepository.CUSTOM_ACTIONS, customActionName)
        } else {
            UTSUtil.getBot(TriggersRepository.WIDGET_INTERACTION, null)
        }
        // A bot with no id counts as no bot.
        if (bot?.id == null) {
            // Frees the key without telling its callbacks, so another start can take it. The
            // caller gets the error instead.
            ConversationsHelper.clearStartChatAcknowledgementIdIfMatches(acknowledgementKey)
            return SalesIQResult(
                SalesIQResult.Error(
                    "No trigger available, Please configure the bot/intelligent trigger with the visitor action",
                    SalesIQError.NoTriggerAvailable.code
                )
            )
        }
        // The repository gets the negation of ignoreDepartmentValidation.
        return triggersRepository.initiateVTSTrigger(acknowledgementKey, hasCustomChatId, !ignoreDepartmentValidation)
            .also { result -> completeStartChatWithTrigger(acknowledgementKey, result) }
    }
}
