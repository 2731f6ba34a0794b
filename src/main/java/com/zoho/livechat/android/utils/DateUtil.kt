package com.zoho.livechat.android.utils

import android.content.Context
import android.util.TypedValue
import com.zoho.livechat.android.config.DeviceConfig

/**
 * The chat screens' colour helpers.
 */
object DateUtil {

    /** The colour that the theme gives the attribute; black when there is none. */
    @JvmStatic
    fun getColorAttribute(context: Context?, attribute: Int): Int {
        val value = TypedValue()
        return if (context != null && context.theme.resolveAttribute(attribute, value, true)) value.data else android.graphics.Color.BLACK
    }

    /** The brand's colour when it has one, else the theme's accent. */
    @JvmStatic
    fun fetchAccentColor(context: Context?): Int =
        DeviceConfig.getInstance().themeColor ?: getColorAttribute(context, android.R.attr.colorAccent)
}
