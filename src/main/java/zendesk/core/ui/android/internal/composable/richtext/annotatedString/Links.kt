/*
 * Holds three counts, one per link kind: URLs, emails, phone numbers.
 */
package zendesk.core.ui.android.internal.composable.richtext.annotatedString

internal data class Links(
    val urls: Int,
    val emails: Int,
    val phoneNumbers: Int
)
