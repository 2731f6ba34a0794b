package com.zoho.salesiqembed.ktx

/** Whether the text has an emoji (a character outside the basic plane, or a symbol-and-pictograph one). */
fun String.containsReactions(): Boolean = codePoints().anyMatch { codePoint ->
    Character.isSupplementaryCodePoint(codePoint) || Character.getType(codePoint) == Character.OTHER_SYMBOL.toInt()
}

/** The text, or null when it is empty. */
fun String.takeIfNotEmpty(): String? = takeIf { it.isNotEmpty() }
