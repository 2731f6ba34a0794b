package com.zoho.livechat.android.ui.adapters

import com.zoho.livechat.android.models.SalesIQChat

/** Told which conversation of the list was tapped. */
fun interface OnItemClickListener {
    /**
     * The chat can be null, so implementations have to check it.
     */
    fun onItemClick(salesIQChat: SalesIQChat?)
}
