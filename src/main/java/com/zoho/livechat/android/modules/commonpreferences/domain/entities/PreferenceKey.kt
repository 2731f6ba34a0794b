package com.zoho.livechat.android.modules.commonpreferences.domain.entities

/**
 * The keys of the module's stored preferences.
 */
enum class PreferenceKey(val value: String) {
    /**
     * Each value is a key stored on disk. Changing one leaves the values already stored under the
     * old key unread.
     */
    IsLoggerEnabled("is_logger_enabled"),
    ChatComponentQueuePosition("chat_component_queuePosition"),
    IsCampaignSuggestionsSubscribed("is_campaign_suggestions_subscribed"),
    OngoingConversationContextAcknowledgementKey("ongoing_conversation_context_acknowledgement_key"),
    OngoingConversationContextRequestedMessages("ongoing_conversation_context_requested_messages"),
    OngoingConversationContextAppStatus("ongoing_conversation_context_app_status"),
    IsOngoingConversationContextAutoReplyOn("is_ongoing_conversation_context_auto_reply_on"),
    VisitorName("visitor_name"),
    VisitorEmail("visitor_email"),
    VisitorPhone("visitor_phone"),
    ChatOperatorImageVisibility("chat_operator_image_visibility"),
    CallsOperatorImageVisibility("calls_operator_image_visibility"),
    CallsOperatorNameVisibility("calls_operator_name_visibility"),
    CallRecordingConsentAccepted("call_recording_consent_accepted")
}
