/*
 * Tells the remote conversations source that a rejected call's conversation was missed, using the
 * stored screen name and the response's conversation id.
 */
package com.zoho.livechat.android.modules.calls.data.remote.wms

import com.zoho.livechat.android.modules.calls.data.model.MediaResponse
import com.zoho.livechat.android.utils.LiveChatUtil

internal suspend fun CallsEventHandler.missConversationOnReject(response: MediaResponse) =
    conversationsRemoteDataSource.missConversation(screenName = LiveChatUtil.getScreenName(), conversationId = response.conversationId)
