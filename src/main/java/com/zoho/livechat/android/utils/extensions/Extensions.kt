package com.zoho.livechat.android.utils.extensions

/** False for null. */
fun Boolean?.orFalse(): Boolean = this ?: false

/** True for a text that is neither null nor empty. */
fun CharSequence?.isNotNullAndEmpty(): Boolean = !isNullOrEmpty()

/** The number that the text or value holds; 0 for null or anything that is no number. */
fun Any?.toLongOrZero(): Long = when (this) {
    is Number -> toLong()
    else -> this?.toString()?.trim()?.toLongOrNull() ?: 0L
}

/** The whole number that the text or value holds; 0 for null or anything that is no number. */
fun Any?.toIntOrZero(): Int = when (this) {
    is Number -> toInt()
    else -> this?.toString()?.trim()?.toIntOrNull() ?: 0
}
