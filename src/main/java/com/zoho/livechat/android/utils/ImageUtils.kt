package com.zoho.livechat.android.utils

import com.zoho.livechat.android.provider.MobilistenInitProvider
import java.io.File

/**
 * The files that the chat keeps on the device: those it writes to send and those it receives.
 */
object ImageUtils {
    private const val FILES_DIRECTORY = "mobilisten"

    /** The file of that name in the chat's folder of the app's files, which is made when missing; the file itself may not exist yet. */
    @JvmStatic
    fun getFileFromDisk(fileName: String): File =
        File(MobilistenInitProvider.application().filesDir, FILES_DIRECTORY).apply { mkdirs() }.resolve(fileName)
}
