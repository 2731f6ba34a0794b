/*
 * Loads the display picture for a call's conversation. When loading succeeds, it stores the
 * picture as Base64 in the shared attributes holder and in the chat's saved details and extras.
 * The picture reference comes from ZSIQAVCallHelper.getDisplayPicture and the bitmap from
 * MobilistenImageUtil. The holder is written in place, so the caller sees the new attributes.
 */
package com.zoho.livechat.android.modules.calls.domain

import android.content.Context
import com.zoho.livechat.android.image.MobilistenImageUtil
import com.zoho.livechat.android.models.SalesIQChat
import com.zoho.livechat.android.models.SalesIQChat.Extras.Attributes
import com.zoho.livechat.android.modules.common.result.SalesIQResult
import com.zoho.livechat.android.modules.conversations.domain.entities.SalesIQConversationAttributes
import com.zoho.livechat.android.modules.conversations.ui.ConversationsHelper
import com.zoho.livechat.android.provider.MobilistenInitProvider
import com.zoho.zsiqcore.av.model.ZSIQAVMetaData
import kotlin.io.toBase64String
import kotlin.jvm.internal.Ref

internal suspend fun handleCallListenerResult(
    context: Context?,
    conversationAttributes: Ref.ObjectRef<SalesIQConversationAttributes?>,
    chat: SalesIQChat?,
    isDirectCall: Boolean,
    zsiqavMetaData: ZSIQAVMetaData
) {
    // A null context falls back to the application; if both are null, no image is requested.
    val requestContext = context ?: MobilistenInitProvider.application()
    val displayPicture =
        ZSIQAVCallHelper.getDisplayPicture(conversationAttributes.element, chat)

    if (displayPicture != null && requestContext != null) {
        val result: SalesIQResult<*> =
            MobilistenImageUtil.getGlideImageAsBitmap(requestContext, displayPicture)

        if (result.isSuccess) {
                // copy keeps every other attribute and replaces only encodedDisplayPicture; a null
                // holder stays null and the steps below are skipped.
                conversationAttributes.element = conversationAttributes.element?.copy(
                    encodedDisplayPicture = result.data.toBase64String()?.value
                )
                // Saving happens only when both the chat and its convID are non-null.
                chat?.convID?.let {
                    conversationAttributes.element?.let { attr ->
                        ConversationsHelper.saveChatDetails.setAttribute(it, attr)
                            ZSIQAVCallHelper.updateConversationUseCase(
                                chid = chat.chid,
                                extras = (chat.extras ?: SalesIQChat.Extras(Attributes())).apply {
                                    attributes = attributes?.apply {
                                        setDisplayPicture(conversationAttributes.element?.encodedDisplayPicture)
                                    }
                                }
                            )
                    }
                }
        } else {
                if (!isDirectCall) {
                    if (ZSIQAVCallHelper.canShowOperatorImage) {
                        ZSIQAVCallHelper.getDp(chat?.attenderid)
                    } else zsiqavMetaData.profileImage
                }
        }
    } else {
        if (!isDirectCall) {
            if (ZSIQAVCallHelper.canShowOperatorImage) {
                ZSIQAVCallHelper.getDp(chat?.attenderid)
            } else zsiqavMetaData.profileImage
        }
    }
}
