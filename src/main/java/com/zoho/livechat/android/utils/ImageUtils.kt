package com.zoho.livechat.android.utils

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.net.Uri
import android.provider.OpenableColumns
import com.zoho.livechat.android.modules.messages.domain.entities.Message
import com.zoho.livechat.android.provider.MobilistenInitProvider
import java.io.File
import java.io.FileOutputStream
import java.io.InputStream

/**
 * The files that the chat shares: kept in the app's files ("mobilisten"), named after the time they
 * were shared.
 */
object ImageUtils {
    /** The longest side, in pixels, that a shared photo keeps; a larger one is scaled down. */
    private const val MAX_IMAGE_SIDE = 1920

    /**
     * mkdirs runs on every access, so a directory that was removed is made again before use. The
     * application must already be set, or the !! throws.
     */
    private val directory: File
        get() = File(MobilistenInitProvider.application()!!.filesDir, "mobilisten").apply { mkdirs() }

    /** The file of that name in the chat's files (it need not exist yet). */
    @JvmStatic
    fun getFileFromDisk(fileName: String?): File = File(directory, fileName.orEmpty())

    /** The name that the content or file URI gives its file; null when it gives none. */
    @JvmStatic
    fun getFileNameFromUri(uri: Uri?): String? {
        uri ?: return null
        // Only content URIs are asked for a display name. A failed query or an empty cursor falls
        // through to the path.
        if (uri.scheme == "content") {
            runCatching {
                MobilistenInitProvider.application()!!.contentResolver.query(uri, arrayOf(OpenableColumns.DISPLAY_NAME), null, null, null)?.use { cursor ->
                    if (cursor.moveToFirst()) return cursor.getString(0)
                }
            }.onFailure { LiveChatUtil.log(it) }
        }
        // lastPathSegment is decoded, so "primary:Download%2Fa.pdf" gives "primary:Download/a.pdf"
        // and then "a.pdf".
        return uri.lastPathSegment?.substringAfterLast('/')
    }

    /** The name a shared file is kept under: its own name with the time it was shared before the extension. */
    @JvmStatic
    fun getFileName(fileName: String?, time: Long): String {
        // A null or blank name becomes "file", so the result is never empty.
        val name = fileName?.takeIf { it.isNotBlank() } ?: "file"
        val dot = name.lastIndexOf('.')
        // With dot > 0, a name that only starts with a dot keeps it whole. "photo.jpg" at 1700
        // gives "photo_1700.jpg"; ".env" gives ".env_1700".
        return if (dot > 0) "${name.substring(0, dot)}_$time${name.substring(dot)}" else "${name}_$time"
    }

    /**
     * The photo kept under [fileName]: a copy of [file], scaled down when its longer side is over
     * MAX_IMAGE_SIDE; null when there is no photo to read.
     */
    @JvmStatic
    fun checkImageDimension(file: File?, fileName: String): File? {
        if (file == null || !file.exists()) return null
        val target = getFileFromDisk(fileName)
        val options = BitmapFactory.Options().apply { inJustDecodeBounds = true }
        // This pass reads only the size, not the pixels. A file that is no image leaves the sizes
        // negative, so it is copied unscaled below.
        BitmapFactory.decodeFile(file.absolutePath, options)
        val longest = maxOf(options.outWidth, options.outHeight)
        if (longest <= MAX_IMAGE_SIDE) {
            // The copy is skipped when the source is the target, because copyTo with overwrite
            // deletes the target before it reads.
            if (file.absolutePath != target.absolutePath) file.copyTo(target, overwrite = true)
            return target
        }
        // If the full decode fails, the file is kept unscaled rather than lost.
        val bitmap = BitmapFactory.decodeFile(file.absolutePath) ?: return file.copyTo(target, overwrite = true)
        // A 4000×3000 photo gives a scale of 0.48 and comes out 1920×1440.
        val scale = MAX_IMAGE_SIDE.toFloat() / longest
        val scaled = Bitmap.createScaledBitmap(bitmap, (bitmap.width * scale).toInt(), (bitmap.height * scale).toInt(), true)
        // The output is always JPEG at quality 90, whatever the source format or the target's
        // extension.
        FileOutputStream(target).use { scaled.compress(Bitmap.CompressFormat.JPEG, 90, it) }
        return target
    }

    /** Copies the stream into the chat's files under that name; null when it cannot be read. */
    @JvmStatic
    fun writeFileToCacheDirectory(stream: InputStream, fileName: String): File? = runCatching {
        // use closes both streams on success and on failure. An existing file of that name is
        // overwritten.
        getFileFromDisk(fileName).also { file -> stream.use { input -> FileOutputStream(file).use { input.copyTo(it) } } }
    }.onFailure { LiveChatUtil.log(it) }.getOrNull()

    @JvmStatic
    fun getDimensions(width: Int, height: Int): Message.Attachment.Dimension = Message.Attachment.Dimension(width, height)
}
