package com.zoho.livechat.android.ui.fragments

import android.graphics.Color
import android.widget.ImageView

/**
 * An image load's callback; classId picks the branch: 2 lets the loaded image
 * of [target] (an ImageView) show on no background, in place of its placeholder colour.
 */
class ImageLoadedCallback(private val classId: Int, private val target: Any) : (Boolean) -> Unit {
    override fun invoke(isLoaded: Boolean) {
        when (classId) {
            // Other ids do nothing, and a failed load keeps the placeholder. A target that is not
            // an ImageView throws ClassCastException.
            2 -> if (isLoaded) (target as ImageView).setBackgroundColor(Color.TRANSPARENT)
        }
    }
}
