package com.zoho.livechat.android.modules.common.ui.ktx

import com.velrolin.app.R
import com.zoho.livechat.android.modules.core.domain.entities.Channel
import com.zoho.livechat.android.provider.MobilistenInitProvider

/** What the chat answers when no operator is online: the brand's text, else the module's. */
fun Channel?.getChatOfflineResponseMessage(): String =
    this?.chat?.agentsOffline?.response?.takeIf { it.isNotEmpty() }
        ?: MobilistenInitProvider.application()!!.getString(R.string.livechat_conversation_offline_response)
