/*
 * Builds an app-log attachment and sends it as a file message. The given log lines are joined into
 * one text and written to a file whose name is derived from the app-log file name and the current
 * server time. The message is sent only if that file exists and has content. Any exception is
 * caught and logged, so callers never see a failure.
 */
package com.zoho.livechat.android.modules.messages.ui.viewmodels

import com.velrolin.app.R
import com.zoho.livechat.android.config.LDChatConfig
import com.zoho.livechat.android.modules.messages.domain.entities.Message
import com.zoho.livechat.android.modules.messages.domain.entities.UploadFileType
import com.zoho.livechat.android.provider.MobilistenInitProvider
import com.zoho.livechat.android.utils.ImageUtils
import com.zoho.livechat.android.utils.LiveChatUtil

import java.io.File

internal suspend fun ChatViewModel.sendLogFile(
    logs: ArrayList<String>,
    acknowledgementKey: String,
    chatId: String,
    encryptedConversationId: String
) {
    try {
        val currentTime = LDChatConfig.getServerTime()
        val logFile = StringBuilder()
        // Lines are joined without any separator added, so entries keep only the line breaks they
        // already contain.
        for (txtLog in logs) {
            logFile.append(txtLog)
        }
        // If the application context is unavailable, the hard-coded name is used instead of the
        // string resource.
        val appLogsFileName = MobilistenInitProvider.application()?.getString(R.string.app_logs_txt_file_name)
            ?: "app_logs.txt"
        val file: File? = writeStringToFile(logFile, ImageUtils.getFileName(appLogsFileName, currentTime))
        // Empty logs, a null file or a zero-length file all skip sending without any log entry.
        if (logFile.isNotEmpty() && file != null && file.length() > 0) {
            val fileSize = file.length()
            // The attachment carries the plain log name, while the extras carry the written file's
            // actual name and absolute path, and the same file is passed as the upload list.
            sendMessage.invoke(
                acknowledgementKey,
                chatId,
                encryptedConversationId,
                currentTime.toString(),
                Message.Type.File,
                Message.Attachment(
                    contentType = "text/plain",
                    size = fileSize,
                    fileName = appLogsFileName,
                    mimeType = "text/plain"
                ),
                Message.Extras(
                    path = file.absolutePath,
                    fileName = file.name,
                    size = fileSize,
                    uploadFileType = UploadFileType.AppLogs
                ),
                listOf(file)
            )
        }
    } catch (e: Throwable) {
        LiveChatUtil.log(e)
    }
}
