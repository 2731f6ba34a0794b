/*
 * Sends a user-picked file as a chat attachment. It uses the given file, or copies the stream into
 * the cache directory first. It then reads bounds-only image dimensions or the media duration, and
 * passes the attachment to the chat view model when the chat's ids are known. After that it clears
 * the file-selection views on the main thread and resets the message action state. The suspend
 * function switches to the main thread only for the dialog and the view changes.
 */
package com.zoho.livechat.android.modules.messages.ui.fragments

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.media.MediaMetadataRetriever
import android.net.Uri
import android.view.View
import androidx.appcompat.app.AlertDialog
import com.velrolin.app.R
import com.zoho.livechat.android.config.LDChatConfig
import com.zoho.livechat.android.modules.messages.domain.entities.Message
import com.zoho.livechat.android.modules.messages.domain.entities.UploadFileType
import com.zoho.livechat.android.utils.ImageUtils
import com.zoho.livechat.android.utils.LiveChatUtil
import java.io.File
import java.io.InputStream
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

// Files of this size or larger are uploaded as large files; only smaller images are measured
internal const val LARGE_FILE_SIZE_LIMIT = 51200000L

internal suspend fun ChatFragment.shareFile(stream: InputStream?, file: File?, mimetype: String?, size: Long, fileName: String?, messageTime: Long?, isVoiceNote: Boolean = false) {
    val time = messageTime ?: LDChatConfig.getServerTime()
    // If both the file and the stream are null, the function returns here, so nothing is sent and
    // the selection views are not cleared.
    val selectedFile = file ?: run {
        if (stream != null) {
            val cacheFileName = ImageUtils.getFileName(fileName, time)
            ImageUtils.writeFileToCacheDirectory(stream, cacheFileName)
        } else null
    } ?: return

    // A bounds-only decode fills outWidth and outHeight without loading pixels; dimensions stays
    // null for non-images and large files.
    val dimensions = selectedFile.takeIf { size < LARGE_FILE_SIZE_LIMIT && mimetype?.contains("image") == true }?.run {
        val options = BitmapFactory.Options()
        options.inJustDecodeBounds = true
        options.inInputShareable = false
        options.inPurgeable = true
        options.inPreferredConfig = Bitmap.Config.ALPHA_8
        options.inDither = true
        BitmapFactory.decodeFile(selectedFile.absolutePath, options)
        ImageUtils.getDimensions(options.outWidth, options.outHeight)
    }

    var videoDuration: Long = -1
    var duration: String? = null
    var isVideoCorrupted = false
    // Without a context, the metadata step is skipped, leaving videoDuration at -1 and duration
    // null.
    context?.run {
        if (mimetype?.contains("video") == true || mimetype?.contains("audio") == true) {
            val mediaMetadataRetriever = MediaMetadataRetriever()
            var uriError: Throwable? = null
            try {
                mediaMetadataRetriever.setDataSource(this, Uri.fromFile(selectedFile))
            } catch (error: Throwable) {
                uriError = error
            }
            if (uriError != null) {
                isVideoCorrupted = true
                LiveChatUtil.log(uriError)
            }
            videoDuration =
                mediaMetadataRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION)?.toLongOrNull()
                    ?: -1
            mediaMetadataRetriever.release()
            if (videoDuration != (-1).toLong()) {
                // Milliseconds become zero-padded minutes and seconds, so 125000 gives 125 s, then
                // 2 min and 5 s, then "02:05". Minutes are not capped at 60, so 3725000 gives
                // "62:05".
                val seconds = videoDuration / 1000
                val minutes = seconds / 60
                val remainingSeconds = seconds % 60
                duration = "${if (minutes < 10) "0" else ""}$minutes:${if (remainingSeconds < 10) "0" else ""}$remainingSeconds"
            }
        }
    }

    val chatId = salesIQChat?.chid
    val visitorId = salesIQChat?.visitorid
    val rChatId = salesIQChat?.rchatid

    // The message is sent only when all three ids exist; otherwise the selection views are still
    // cleared below.
    if (chatId != null && visitorId != null && rChatId != null) {
        // The dialog only informs the user: the message is still sent, with isLargeFile set to
        // true.
        if (size >= LARGE_FILE_SIZE_LIMIT) {
            withContext(Dispatchers.Main) {
                AlertDialog.Builder(requireContext()).apply {
                    setMessage(requireContext().getString(R.string.livechat_file_too_large_desc))
                    setPositiveButton(requireContext().getString(R.string.livechat_label_ok)) { dialog, _ ->
                        dialog.dismiss()
                    }
                    create()
                }.also {
                    it.show()
                }
            }
        }
        chatViewModel.sendMessage(
            conversationId = salesIQChat?.convID,
            chatId = salesIQChat?.chid!!,
            visitorId = salesIQChat?.visitorid!!,
            messageType = when {
                // The checks run in order, so a mimetype matching several branches takes the first
                // one.
                mimetype?.contains("image") == true -> Message.Type.Image
                mimetype?.contains("video") == true && !isVideoCorrupted -> Message.Type.Video
                mimetype?.contains("audio") == true -> Message.Type.Audio
                else -> Message.Type.File
            },
            displayTime = time.toString(),
            questionAttachment = Message.Attachment(
                name = mimetype,
                size = size,
                fileName = fileName,
                filePath = selectedFile.absolutePath,
                dimensions = dimensions,
                mimeType = mimetype
            ),
            extras = Message.Extras(
                filePath = selectedFile.absolutePath,
                fileName = selectedFile.name,
                fileSize = size,
                videoDuration = videoDuration,
                duration = duration,
                uploadFileType = if (isVoiceNote) UploadFileType.VoiceNote else UploadFileType.Attachment
            ),
            file = selectedFile,
            isLargeFile = size >= LARGE_FILE_SIZE_LIMIT
        )
    }
    // This runs whether or not a message was sent, so the selection views are hidden after every
    // call that got past the file check.
    withContext(Dispatchers.Main) {
        chatViewHolder?.fileName?.text = ""
        chatViewHolder?.selectedFileLayout?.visibility = View.GONE
    }
    chatViewModel.resetMessageActionState()
}
