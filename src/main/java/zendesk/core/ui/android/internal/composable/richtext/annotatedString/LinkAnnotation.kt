/*
 * Classifies a span of rich text as a URL, email address, phone number, or plain text.
 */
package zendesk.core.ui.android.internal.composable.richtext.annotatedString

internal sealed class LinkAnnotation {
    data class Url(val url: String) : LinkAnnotation()
    data class Email(val emailAddress: String) : LinkAnnotation()
    data class Phone(val phoneNumber: String) : LinkAnnotation()
    data class None(val normalText: String) : LinkAnnotation()
}
