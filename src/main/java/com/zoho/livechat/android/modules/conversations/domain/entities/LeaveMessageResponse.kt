package com.zoho.livechat.android.modules.conversations.domain.entities

/**
 * The outcome of leaving a conversation as missed: its chat id and whether the server took it.
 */
data class LeaveMessageResponse(val chid: String?, val isSuccess: Boolean)
