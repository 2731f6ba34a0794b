package com.zoho.livechat.android.utils.extensions

/** False for null. */
fun Boolean?.orFalse(): Boolean = this ?: false
