package com.zoho.livechat.android.utils

import android.app.Activity
import android.content.Intent

/** The chat screens' sharing helper. */
object LDUtil {

    /** Offers the text to the apps that take shared text, under [title]. */
    @JvmStatic
    fun shareContent(text: String?, activity: Activity?, title: String?) {
        val intent = Intent(Intent.ACTION_SEND).apply {
            type = "text/plain"
            putExtra(Intent.EXTRA_TEXT, text)
        }
        // A null activity shows nothing. The chooser appears even when one app is set as the
        // default.
        activity?.startActivity(Intent.createChooser(intent, title))
    }
}
