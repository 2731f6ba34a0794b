/*
 * Lists the analytics events the messaging client can report, each as a category, action and label
 * plus a value type from the analytics kit. Singleton events fix all four values. Parameterised
 * events feed their arguments into the value type, and for the show-messaging event also into the
 * action and label. A nested sealed branch adds a source string to conversation events and locks
 * the other four properties.
 */
package zendesk.messaging.android.internal.analytics

import zendesk.analyticskit.android.model.AnalyticsValueType
import zendesk.analyticskit.android.model.AnalyticsValueType.ArticleValueType
import zendesk.analyticskit.android.model.AnalyticsValueType.ConversationExtensionValueType
import zendesk.analyticskit.android.model.AnalyticsValueType.DefaultValueType
import zendesk.analyticskit.android.model.AnalyticsValueType.MessagingScreenValueType

/**
 * The properties are open so the nested sealed branch can redeclare them as final overrides.
 */
internal sealed class AnalyticsEventType(
    open val category: String,
    open val action: String,
    open val label: String,
    open val valueType: AnalyticsValueType,
) {
    /**
     * Defaults the value type to DefaultValueType, which is what every data object that passes
     * only three strings reports.
     */
    constructor(category: String, action: String, label: String) :
        this(category, action, label, DefaultValueType)

    data object MessagingOpened :
        AnalyticsEventType(category = "messenger", action = "open", label = "messenger")

    data object ConversationTranscriptDownloaded : AnalyticsEventType(
        category = "conversation",
        action = "conversationTranscriptDownloaded",
        label = "conversation"
    )

    data object ConversationAgentAssigned : AnalyticsEventType(
        category = "conversation",
        action = "conversationAssigned",
        label = "conversation"
    )

    data object ConversationWithAgentRequested : AnalyticsEventType(
        category = "conversation",
        action = "conversationRequested",
        label = "conversation"
    )

    data object NewConversationButtonClicked : AnalyticsEventType(
        category = "conversation",
        action = "newConversationButtonClicked",
        label = "conversation"
    )

    /**
     * Only the value type varies here: senderType goes into ArticleValueType while category,
     * action and label stay fixed.
     */
    data class ArticleClicked(val senderType: String) : AnalyticsEventType(
        category = "article",
        action = "articleClicked",
        label = "article",
        valueType = ArticleValueType(senderType)
    )

    /**
     * This is the only event whose action and label come from the caller, e.g. action "open"
     * yields action "open" under category "showMessaging". The exit action goes into
     * MessagingScreenValueType.
     */
    data class ShowMessagingAPI(
        val showMessagingAction: String,
        val showMessagingLabel: String,
        val showMessagingExitAction: String
    ) : AnalyticsEventType(
        category = "showMessaging",
        action = showMessagingAction,
        label = showMessagingLabel,
        valueType = MessagingScreenValueType(showMessagingExitAction)
    )

    /**
     * Shares its value type shape with ConversationExtensionDisplayed; only the action string,
     * "extensionLaunched" versus "extensionDisplayed", tells the two apart.
     */
    data class ConversationExtensionClicked(val launchType: String, val size: String) :
        AnalyticsEventType(
            category = "extension",
            action = "extensionLaunched",
            label = "extension",
            valueType =
                ConversationExtensionValueType(launchType = launchType, size = size)
        )

    data class ConversationExtensionDisplayed(val launchType: String, val size: String) :
        AnalyticsEventType(
            category = "extension",
            action = "extensionDisplayed",
            label = "extension",
            valueType =
                ConversationExtensionValueType(launchType = launchType, size = size)
        )

    /**
     * Forwards the action to the base constructor, then overrides all four properties as final
     * with the same values, so no subclass can change them. Source is extra data outside the base
     * four.
     */
    sealed class AnalyticsEventTypeWithSource(action: String, val source: String) :
        AnalyticsEventType(
            category = "conversation",
            action = action,
            label = "conversation"
        ) {
        final override val category: String = "conversation"
        final override val action: String = action
        final override val label: String = "conversation"
        final override val valueType: AnalyticsValueType = DefaultValueType

        // Both first-message events share the action "firstMessageSent", so source is the only
        // field separating input field from quick reply.
        data object FirstUserMessageSentInputField : AnalyticsEventTypeWithSource(
            action = "firstMessageSent",
            source = "inputField"
        )

        data object FirstUserMessageSentQuickReply : AnalyticsEventTypeWithSource(
            action = "firstMessageSent",
            source = "quickReply"
        )

        // All five conversation-opened events share the action "conversationOpened"; source
        // records which entry point opened the conversation.
        data object ConversationOpenedNewConversationButton : AnalyticsEventTypeWithSource(
            action = "conversationOpened",
            source = "newConversationButton"
        )

        data object ConversationOpenedLauncher : AnalyticsEventTypeWithSource(
            action = "conversationOpened",
            source = "launcher"
        )

        data object ConversationOpenedNotification : AnalyticsEventTypeWithSource(
            action = "conversationOpened",
            source = "notification"
        )

        data object ConversationOpenedProactiveMessage : AnalyticsEventTypeWithSource(
            action = "conversationOpened",
            source = "proactiveMessage"
        )

        data object ConversationOpenedExistingConversation : AnalyticsEventTypeWithSource(
            action = "conversationOpened",
            source = "existingConversation"
        )
    }
}
