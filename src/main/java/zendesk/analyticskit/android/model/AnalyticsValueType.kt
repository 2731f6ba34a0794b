/*
 * Models analytics payload values as a closed, serializable hierarchy in which each variant
 * carries only its own string fields, so a `when` over the variants can cover every case.
 */
package zendesk.analyticskit.android.model

import kotlinx.serialization.Serializable

@Serializable
sealed class AnalyticsValueType {
    /**
     * A field-less singleton for events that carry no extra detail.
     */
    @Serializable
    data object DefaultValueType : AnalyticsValueType()

    @Serializable
    data class ConversationExtensionValueType(
        val launchType: String,
        val size: String
    ) : AnalyticsValueType()

    @Serializable
    data class MessagingScreenValueType(val exitAction: String) : AnalyticsValueType()

    @Serializable
    data class ArticleValueType(val senderType: String) : AnalyticsValueType()

    @Serializable
    data class CustomizedAPIValueType(val elementChanged: String) : AnalyticsValueType()
}
