/*
 * Implements the media scan completion callback with an empty body, so any finished scan is
 * ignored.
 */
package com.zoho.livechat.android.modules.messages.ui.fragments

import android.media.MediaScannerConnection
import android.net.Uri

@Suppress("EmptyMethod", "unused")
internal class ChatFragmentScanCompletedListener : MediaScannerConnection.OnScanCompletedListener {
    override fun onScanCompleted(path: String?, uri: Uri?) {
        // No-op listener
    }

}
