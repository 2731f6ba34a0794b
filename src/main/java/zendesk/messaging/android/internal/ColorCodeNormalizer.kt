package zendesk.messaging.android.internal

/**
 * Converts short color codes to full hex color codes
 */
internal object ColorCodeNormalizer {

    val colorAbbreviationRegex = Regex("^#([0-9a-f]{3})$", RegexOption.IGNORE_CASE)

    /**
     * Converts, i.e., "#ABC" to "#AABBCC"
     * @param hexString The string to be converted containing the hexadecimal number. Only a '#'
     * followed by exactly 3 hexadecimal digits is converted; any other string is returned unchanged.
     * The letter case is ignored.
     * @return The hexadecimal string
     */
    fun normalize(hexString: String): String {

        val matchResult = colorAbbreviationRegex.matchEntire(hexString)
        // Anything but a '#' followed by exactly three hex digits returns the input unchanged.
        val argb = matchResult?.groups?.get(1)?.value ?: return hexString

        val rep = when {
            argb.isEmpty() -> listOf()
            argb.length == 1 -> listOf(argb[0])
            else -> argb.toList()
        }
        // Each digit is doubled and keeps its case, so "#aB3" becomes "#aaBB33".
        return rep.joinToString(prefix = "#", separator = "") { "$it$it" }
    }
}
