/*
 * Writes the stream into the cache directory under a name built from fileName and the message
 * time, and stores the resulting file in the shared reference.
 */
package com.zoho.livechat.android.modules.messages.ui.fragments

import com.zoho.livechat.android.utils.ImageUtils

import java.io.File
import java.io.InputStream

import kotlin.jvm.internal.Ref

internal fun writeSharedFileToCache(file: Ref.ObjectRef<File?>, stream: InputStream, fileName: String?, messageTime: Ref.LongRef) {
        file.element = ImageUtils.writeFileToCacheDirectory(
                            stream,
                            ImageUtils.getFileName(fileName, messageTime.element),
        )
}
