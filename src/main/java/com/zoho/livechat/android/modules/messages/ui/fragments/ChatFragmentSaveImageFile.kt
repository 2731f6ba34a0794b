/*
 * Builds a file name from the camera file name and the server time, lets
 * ImageUtils.checkImageDimension produce the image file, and writes that file and its length into
 * the caller's Ref holders.
 */
package com.zoho.livechat.android.modules.messages.ui.fragments

import com.zoho.livechat.android.utils.ImageUtils
import java.io.File
import kotlin.jvm.internal.Ref

internal fun saveImageFile(
    imageFile: Ref.ObjectRef<File?>,
    file: File?,
    cameraImageFileName: String?,
    serverTime: Long,
    cameraImageFileSize: Ref.LongRef
) {
    val filename: String = ImageUtils.getFileName(cameraImageFileName, serverTime)
    imageFile.element = ImageUtils.checkImageDimension(file, filename)
    // The size is 0 when no file came back.
    cameraImageFileSize.element = imageFile.element?.length() ?: 0
}
