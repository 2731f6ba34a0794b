package com.zoho.livechat.android.utils.extensions

import android.content.Context
import android.content.res.ColorStateList
import android.content.res.Resources
import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.graphics.drawable.RippleDrawable
import android.view.View
import com.zoho.livechat.android.utils.DateUtil
import com.zoho.livechat.android.utils.LiveChatUtil
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/**
 * Null counts as 0.
 */
fun Int?.orZero(): Int = this ?: 0

/** False for null. */
fun Int?.isGreaterThan(other: Int): Boolean = this != null && this > other

/**
 * The colour that the context's theme gives the attribute; an alpha from 0 to 1 replaces the
 * colour's own, any other (the callers' -1) keeps it.
 */
fun getColorAttribute(context: Context?, attribute: Int, alpha: Float = -1f): Int {
    val color = DateUtil.getColorAttribute(context, attribute)
    // Example: alpha 0.5 gives an alpha byte of 127 (0.5 × 255, truncated). The default -1 is
    // outside 0..1, so the theme's own alpha is kept.
    return if (alpha in 0f..1f) Color.argb((alpha * 255).toInt(), Color.red(color), Color.green(color), Color.blue(color)) else color
}

/**
 * Needs its own JVM name: compiled, it would have the same static signature (Context, int, float)
 * as the top-level function above.
 */
@JvmName("getColorAttributeOf")
fun Context.getColorAttribute(attribute: Int, alpha: Float): Int = getColorAttribute(this, attribute, alpha)

/** Draws the view on the colour, with the pressed ripple in a darker shade. */
fun View.setRippleDrawable(color: Int) {
    // Each channel is cut to four fifths by integer division (200 gives 160); alpha is kept.
    val pressed = Color.argb(Color.alpha(color), Color.red(color) * 4 / 5, Color.green(color) * 4 / 5, Color.blue(color) * 4 / 5)
    background = RippleDrawable(ColorStateList.valueOf(pressed), GradientDrawable().apply { setColor(color) }, null)
}

/**
 * Uses the system's density, not a context's, and truncates: 3 dp at density 2.75 gives 8 px.
 */
fun Int.dpToPx(): Int = (this * Resources.getSystem().displayMetrics.density).toInt()

fun Float.dpToPxFloat(): Float = this * Resources.getSystem().displayMetrics.density

/** Rounds the view's outline (and so its clip) to the radius in dp. */
fun View.applyRoundedCorner(radiusInDp: Int) {
    // Without this, the rounded outline would shape only the shadow, not the drawn content.
    clipToOutline = true
    outlineProvider = object : android.view.ViewOutlineProvider() {
        override fun getOutline(view: View, outline: android.graphics.Outline) =
            outline.setRoundRect(0, 0, view.width, view.height, radiusInDp.toFloat().dpToPxFloat())
    }
}

/** The time in the device's 24-hour or 12-hour pattern, as its clock is set; null for null. */
fun Long?.formattedTime(pattern24Hour: String, pattern12Hour: String): String? = this?.let {
    val context = com.zoho.livechat.android.provider.MobilistenInitProvider.application()
    // With no application, the 24-hour pattern is used.
    val is24Hour = context == null || android.text.format.DateFormat.is24HourFormat(context)
    SimpleDateFormat(if (is24Hour) pattern24Hour else pattern12Hour, Locale.getDefault()).format(Date(it))
}

fun String.unEscapeHtml(): String = LiveChatUtil.unescapeHtml(this)
