package com.zoho.livechat.android.modules.notifications.sdk.entities

/**
 * What a chat notification tells the app: its chat, title and message.
 */
class SalesIQNotificationPayload(val chatId: String?, val title: String?, val message: String?)
