package com.zoho.livechat.android

/**
 * A chat as the SDK hands it to the app through its older callbacks.
 */
class VisitorChat(
    val chatID: String?,
    val visitorId: String?,
    val question: String?,
    val status: String?,
    val departmentName: String?,
    val attenderName: String?,
    val attenderEmail: String?,
    val attenderId: String?,
    val isBotAttender: Boolean,
    val unreadCount: Int,
    val queuePosition: Int,
    val feedback: String?,
    val rating: String?
)
