package com.zoho.livechat.android.utils

/**
 * What the module keeps in memory for the process.
 */
object SalesIQCache {
    /**
     * The chat's last known presence; null until the first sync.
     */
    var isEmbedStatusActive: Boolean? = null
}
