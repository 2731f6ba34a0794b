package zendesk.guidekit.android.model

/**
 * Represents the information the SDK needs for each Brand configuration.
 * @param channelId the channel id of the brand.
 * @param subdomain the subdomain of the brand.
 * @param hostMapping the host mapped to the subdomain of the brand.
 */
data class Brand(
    val channelId: String,
    val subdomain: String,
    val hostMapping: String
)
