/*
 * Handles the result of a file picker. It reads the picked URI's MIME type, file name and size. If
 * the size is under LARGE_FILE_SIZE_LIMIT, it opens a stream and starts ShareConfirmationTask on
 * the main thread; otherwise it shows the size-exceeded dialog there. A missing result or URI
 * counts as size 0, and any throwable is logged rather than rethrown.
 */
package com.zoho.livechat.android.modules.messages.ui.fragments

import androidx.activity.result.ActivityResult
import androidx.lifecycle.lifecycleScope
import com.zoho.livechat.android.utils.DateUtil
import com.zoho.livechat.android.utils.ImageUtils
import com.zoho.livechat.android.utils.LiveChatUtil
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import java.io.InputStream
import kotlin.jvm.internal.Ref

internal class ChatFragmentFilePickerResult(
    private val result: ActivityResult?,
    private val fragment: ChatFragment
) {

    suspend operator fun invoke() {
        // Null when the result, its Intent or its data is missing; the helper calls below receive
        // that null as is.
        val shareUri = result?.data?.data
        val mimeType = DateUtil.getMimeType(shareUri)
        val fileName = ImageUtils.getFileNameFromUri(shareUri)
        val inputStream = Ref.ObjectRef<InputStream?>()
        try {
            // Get file size with null safety
            val shareUriSize = shareUri?.let { fragment.size(it) } ?: 0L

            // Reject files at or above the upload size limit
            if (shareUriSize < LARGE_FILE_SIZE_LIMIT) {
                // The stream is opened in the caller's coroutine context, before the switch to
                // Main.
                inputStream.element = fragment.getStream(shareUri)

                withContext(Dispatchers.Main) {
                    val currentFragment: ChatFragment = fragment
                    // If getStream gave null, this throws; the throwable leaves withContext and is
                    // logged by the catch below.
                    val stream = inputStream.element!!
                    val fileSize = shareUri?.let { currentFragment.size(it) } ?: 0L
                    // The task runs in a new coroutine on the fragment's lifecycle scope, so
                    // invoke() returns without waiting for it and the task is cancelled with that
                    // lifecycle.
                    currentFragment.lifecycleScope.launch {
                        ShareConfirmationTask(
                            currentFragment,
                            mimeType,
                            stream,
                            fileName,
                            fileSize
                        ).run(this)
                    }
                }
            } else {
                // File too large, show error dialog
                withContext(Dispatchers.Main) {
                    fragment.showFileUploadSizeExceededDialog(
                        false,
                        null
                    )
                }
            }
        } catch (th: Throwable) {
            // Log error silently without crashing
            LiveChatUtil.log(th)
        }
    }
}
