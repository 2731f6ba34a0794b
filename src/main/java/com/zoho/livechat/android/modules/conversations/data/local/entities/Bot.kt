package com.zoho.livechat.android.modules.conversations.data.local.entities

import com.google.gson.annotations.SerializedName

/**
 * The bot that a trigger rule starts a conversation with.
 */
data class Bot(@SerializedName("id") val id: String?)
