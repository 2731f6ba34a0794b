package com.zoho.livechat.android.ui.customviews

import android.content.Context
import android.util.AttributeSet
import android.widget.ImageView

/**
 * The image of a preview, fitted to the view. It zooms only while [restrictZoom] is off; the
 * share preview restricts it, so the image stays fitted.
 */
class ZoomableImageView(context: Context, attributeSet: AttributeSet?) : ImageView(context, attributeSet) {

    var restrictZoom = false

    /** Sets the view up afresh: the image fitted and centred, at scale 1. */
    fun sharedConstructing(context: Context) {
        // Resets any scale left from an earlier zoom back to 1.
        scaleType = ScaleType.FIT_CENTER
        scaleX = 1f
        scaleY = 1f
        // With zoom restricted the view takes no clicks.
        isClickable = !restrictZoom
        isLongClickable = false
    }
}
