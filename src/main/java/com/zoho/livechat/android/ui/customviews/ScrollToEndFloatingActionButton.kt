package com.zoho.livechat.android.ui.customviews

import android.content.Context
import android.util.AttributeSet
import com.google.android.material.floatingactionbutton.FloatingActionButton

/**
 * The chat window's button that takes the visitor back to the newest message: it fades in and
 * out, or shows and hides at once.
 */
class ScrollToEndFloatingActionButton(context: Context, attributeSet: AttributeSet?) : FloatingActionButton(context, attributeSet) {

    fun show(animate: Boolean) {
        // Stops a running fade first. Its hide end action then does not run, so a hide in progress
        // cannot undo this show.
        animate().cancel()
        if (animate && visibility != VISIBLE) {
            // Starts from transparent so the fade runs from 0 to 1.
            alpha = 0f
            show()
            animate().alpha(1f).setDuration(FADE_DURATION).start()
        } else {
            // Restores the full opacity a cancelled fade may have left partway.
            alpha = 1f
            show()
        }
    }

    fun hide(animate: Boolean) {
        animate().cancel()
        if (animate && visibility == VISIBLE) {
            // Hides only once the fade reaches 0.
            animate().alpha(0f).setDuration(FADE_DURATION).withEndAction { hide() }.start()
        } else {
            hide()
        }
    }

    private companion object {
        const val FADE_DURATION = 150L
    }
}
