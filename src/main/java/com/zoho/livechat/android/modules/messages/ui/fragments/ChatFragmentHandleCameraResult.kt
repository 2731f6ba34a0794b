/*
 * Handles the result of the camera capture started by takePicture. When the capture succeeded, it
 * notifies observers of the photo URI, registers the file with the media scanner, and then runs
 * saveImageFile on the IO dispatcher to get the file to send and its size. A file under
 * LARGE_FILE_SIZE_LIMIT goes to the chat. With no chat, or a chat in status 7 or 6, the share-file
 * question is sent instead of the file. Otherwise the file is shared directly. A larger file is
 * deleted and a toast is shown.
 */
package com.zoho.livechat.android.modules.messages.ui.fragments

import android.app.Activity
import android.media.MediaScannerConnection
import android.widget.Toast
import androidx.activity.result.ActivityResult
import com.velrolin.app.R
import com.zoho.livechat.android.ZohoLiveChat
import com.zoho.livechat.android.config.LDChatConfig
import com.zoho.livechat.android.utils.DateUtil
import com.zoho.livechat.android.utils.LiveChatUtil
import com.zoho.livechat.android.utils.SalesIQCache
import java.io.File
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal suspend fun ChatFragment.handleCameraResult(result: ActivityResult?) {
    // Both RESULT_OK and a cached URI are needed, so a cancelled capture does nothing.
    if (result?.resultCode == Activity.RESULT_OK && SalesIQCache.cameraimageuri != null) {
        activity?.contentResolver?.notifyChange(SalesIQCache.cameraimageuri!!, null)

        // The file lookup touches the disk, so it runs on IO. The result may be null.
        val cameraImageFile = withContext(Dispatchers.IO) { getCameraImageFile() }
        MediaScannerConnection.scanFile(
            context, arrayOf(cameraImageFile?.absolutePath), null
        ) { _, _ -> }

        try {
            val cameraImageFileType = DateUtil.getMimeType(
                SalesIQCache.cameraimageuri
            )
            val serverTime = LDChatConfig.getServerTime()
            val cameraImageFileName = cameraImageFile?.name
            // These Ref holders let the IO block hand the processed file and its size back to this
            // coroutine.
            val cameraImageFileSize = Ref.LongRef()
            val imageFile = Ref.ObjectRef<File?>()

            withContext(Dispatchers.IO) {
                saveImageFile(
                    imageFile,
                    cameraImageFile,
                    cameraImageFileName,
                    serverTime,
                    cameraImageFileSize,
                )
            }

            // Upload size limit in bytes
            if (cameraImageFileSize.element < LARGE_FILE_SIZE_LIMIT) {
                // With no chat yet, only the share-file question is sent as a new chat request.
                // The image is not passed on in this branch.
                if (salesIQChat == null) {
                    val message = getString(R.string.livechat_messages_sharefile_ques)
                    handleNewChatRequest(R.string.livechat_messages_sharefile_ques, message)
                    refreshChatList()
                    handleBottomView()
                } else if (salesIQChat?.status == 7) {
                    // Chats in status 7 and 6 get the same question, through the proactive or
                    // trigger reply handler.
                    val message = getString(R.string.livechat_messages_sharefile_ques)
                    handleProactiveReplyMessage(
                        R.string.livechat_messages_sharefile_ques, message
                    )
                    refreshChatList()
                    handleBottomView()
                } else if (salesIQChat?.status == 6) {
                    val message = getString(R.string.livechat_messages_sharefile_ques)
                    handleTriggerReplyMessage(
                        R.string.livechat_messages_sharefile_ques, message
                    )
                    refreshChatList()
                    handleBottomView()
                } else {
                    // Here the image is shared with the MIME type, size and name worked out above,
                    // and with the server time read before processing.
                    handleBottomView()
                    shareFile(
                        null,
                        imageFile.element,
                        cameraImageFileType,
                        cameraImageFileSize.element,
                        cameraImageFileName,
                        serverTime
                    )
                }
            } else {
                // A size of 0, meaning no file was produced, still passes the check above, so only
                // files at or over the limit land here.
                imageFile.element?.delete()
                Toast.makeText(
                    ZohoLiveChat.getApplicationManager()?.application,
                    R.string.mobilisten_file_upload_size_limit_exceeded,
                    Toast.LENGTH_SHORT
                ).show()
            }
        } catch (e: Exception) {
            // Any failure in processing or sharing is logged and the capture is dropped.
            LiveChatUtil.log(e)
        }
    }
}
