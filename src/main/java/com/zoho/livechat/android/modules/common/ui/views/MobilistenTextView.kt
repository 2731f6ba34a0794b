package com.zoho.livechat.android.modules.common.ui.views

import android.content.Context
import android.util.AttributeSet
import android.widget.TextView
import com.zoho.livechat.android.config.DeviceConfig

/**
 * The module's text view: its text in the chat screens' regular font.
 */
class MobilistenTextView(context: Context, attrs: AttributeSet?) : TextView(context, attrs) {
    init {
        // This runs after TextView's constructor, so it replaces any typeface that the XML
        // attributes set.
        typeface = DeviceConfig.getInstance().regularFont
    }
}
