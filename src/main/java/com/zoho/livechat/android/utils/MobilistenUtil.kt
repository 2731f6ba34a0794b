package com.zoho.livechat.android.utils

import android.widget.Toast
import com.zoho.livechat.android.provider.MobilistenInitProvider

/**
 * The module's toasts, shown over whatever is in front.
 */
object MobilistenUtil {

    @JvmStatic
    fun showToast(messageResId: Int) {
        // When application() gives null, the toast is skipped and nothing fails.
        MobilistenInitProvider.application()?.let { Toast.makeText(it, messageResId, Toast.LENGTH_SHORT).show() }
    }

    /** A toast of the text, short or long (Toast's durations; any other number is short). */
    @JvmStatic
    fun showToast(duration: Int, message: String) {
        // Skipped like the other overload when there is no application. For example, 3000 is not
        // one of Toast's durations, so it shows as short.
        MobilistenInitProvider.application()?.let {
            Toast.makeText(it, message, if (duration == Toast.LENGTH_LONG) Toast.LENGTH_LONG else Toast.LENGTH_SHORT).show()
        }
    }

    /**
     * Whether the visitor is taking a screenshot of the app to share in the chat; its windows over
     * the app are removed (SalesIQApplicationManager.removeAllScreenshotWindows) when the chat ends.
     */
    @JvmStatic
    var isTakeScreenshot = false

    /** The app's package, which names its file provider's authority. */
    @JvmStatic
    fun getAppPackageName(): String? = MobilistenInitProvider.application()?.packageName
}
