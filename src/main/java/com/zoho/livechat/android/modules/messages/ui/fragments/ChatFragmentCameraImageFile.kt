/*
 * Resolves the photo URI stored in SalesIQCache to a File: on API 24 and later by its file name
 * through ImageUtils, otherwise from the URI path.
 */
package com.zoho.livechat.android.modules.messages.ui.fragments

import android.os.Build
import com.zoho.livechat.android.utils.ImageUtils
import com.zoho.livechat.android.utils.SalesIQCache
import java.io.File

internal fun getCameraImageFile(): File? {
    return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
        ImageUtils.getFileFromDisk(
            ImageUtils.getFileNameFromUri(SalesIQCache.cameraimageuri)
        )
    } else {
        // Gives null when no URI is cached or it has no path.
        SalesIQCache.cameraimageuri?.path?.let {
            File(
                it
            )
        }
    }
}
