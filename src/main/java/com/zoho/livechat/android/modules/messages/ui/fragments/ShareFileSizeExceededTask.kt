/*
 * Shows the fragment's upload-size-exceeded dialog, passing false and null.
 */
package com.zoho.livechat.android.modules.messages.ui.fragments

class ShareFileSizeExceededTask(private val fragment: ChatFragment) {
    suspend fun run() {
        fragment.showFileUploadSizeExceededDialog(false, null)
    }
}
