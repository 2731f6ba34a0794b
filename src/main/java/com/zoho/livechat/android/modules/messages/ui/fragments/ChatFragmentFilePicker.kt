package com.zoho.livechat.android.modules.messages.ui.fragments

import android.net.Uri
import android.provider.OpenableColumns
import androidx.activity.result.ActivityResult
import androidx.lifecycle.lifecycleScope
import com.velrolin.app.R
import com.zoho.livechat.android.modules.common.ui.dialogs.MobilistenAlertDialog
import java.io.File
import java.io.FileNotFoundException
import java.io.InputStream
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

/** The picker's result: the picked file is read off the main thread, then previewed to be shared. */
internal fun ChatFragment.onFilePicked(result: ActivityResult?) {
    // A null result is passed on as is; the reader handles it.
    lifecycleScope.launch(Dispatchers.IO) { ChatFragmentFilePickerResult(result, this@onFilePicked).invoke() }
}

/** The file's size in bytes, as its provider tells it (a file URI's, from the file); 0 when unknown. */
internal fun ChatFragment.size(uri: Uri): Long {
    // A file URI has no provider to ask, so the file's length is read; a missing file gives 0.
    if (uri.scheme == "file") return uri.path?.let { File(it).length() } ?: 0L
    // A null cursor, an empty one, or a null SIZE column all give 0.
    return requireContext().contentResolver.query(uri, arrayOf(OpenableColumns.SIZE), null, null, null)?.use { cursor ->
        if (cursor.moveToFirst() && !cursor.isNull(0)) cursor.getLong(0) else 0L
    } ?: 0L
}

/** The file's content, opened for reading. */
internal fun ChatFragment.getStream(uri: Uri?): InputStream =
    uri?.let { requireContext().contentResolver.openInputStream(it) } ?: throw FileNotFoundException("Cannot open $uri")

/** Tells the visitor that the file is over the size that can be shared; [onOkay] runs when it is acknowledged. */
internal fun ChatFragment.showFileUploadSizeExceededDialog(isCancelable: Boolean, onOkay: (() -> Unit)?) {
    // Replaces any earlier dialog held in displayedAlertDialog.
    displayedAlertDialog = MobilistenAlertDialog.display(
        ctx = activity,
        message = getString(R.string.mobilisten_file_upload_size_limit_exceeded),
        positiveButtonText = getString(R.string.livechat_label_ok),
        positiveButtonClickListener = { dialog, _ ->
            dialog.dismiss()
            onOkay?.invoke()
        },
        isCancelable = isCancelable
    )
}
