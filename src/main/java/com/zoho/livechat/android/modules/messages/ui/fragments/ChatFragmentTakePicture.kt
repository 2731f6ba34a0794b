/*
 * Starts a camera capture into a new, empty JPEG whose name comes from the server time. On API 24
 * and later the file is exposed through a FileProvider content URI, and before that through a file
 * URI. The URI is stored in SalesIQCache.cameraimageuri so that handleCameraResult can find the
 * photo once takePictureResultLauncher returns. A SecurityException while camera permission is
 * missing leads to a permission request. An explanation dialog comes first when
 * ManifestPermissionUtil's prefs already hold the camera key. Any other failure shows a toast.
 */
package com.zoho.livechat.android.modules.messages.ui.fragments

import android.Manifest
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Build
import android.provider.MediaStore
import androidx.core.content.ContextCompat
import androidx.core.content.FileProvider
import com.velrolin.app.R
import com.zoho.livechat.android.config.LDChatConfig
import com.zoho.livechat.android.utils.ImageUtils
import com.zoho.livechat.android.utils.LiveChatUtil
import com.zoho.livechat.android.utils.ManifestPermissionUtil
import com.zoho.livechat.android.utils.MobilistenUtil
import com.zoho.livechat.android.utils.SalesIQCache
import java.io.File

internal fun ChatFragment.takePicture() {
    try {
        val imageFile: File = ImageUtils.getFileFromDisk(
            ("photo_" + LDChatConfig.getServerTime()) + ".jpg"
        )
        // An existing file with the same name is removed, so the camera writes into a fresh, empty
        // file.
        if (imageFile.exists()) {
            imageFile.delete()
        }
        imageFile.createNewFile()
        val photoURI: Uri? = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            context?.let {
                FileProvider.getUriForFile(
                    it, "${MobilistenUtil.getAppPackageName()}.siqfileprovider", imageFile
                )
            }
        } else {
            Uri.fromFile(imageFile)
        }
        SalesIQCache.cameraimageuri = photoURI
        val takePictureIntent = Intent(MediaStore.ACTION_IMAGE_CAPTURE)
        // The read grant lets the camera app open the URI, and EXTRA_OUTPUT tells it where to
        // write the photo.
        takePictureIntent.flags = Intent.FLAG_GRANT_READ_URI_PERMISSION
        takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, photoURI)
        takePictureResultLauncher.launch(takePictureIntent)
    } catch (e: Throwable) {
        LiveChatUtil.log(e)

        // The permission request is made only when the check confirms that camera permission is
        // really not granted.
        if (e is SecurityException) {
            activity?.let {
                if (ContextCompat.checkSelfPermission(
                        requireActivity(), Manifest.permission.CAMERA
                    ) != PackageManager.PERMISSION_GRANTED
                ) {
                    // If reading the prefs fails, the request goes ahead without the dialog.
                    val showPermissionDialog = try {
                        ManifestPermissionUtil.prefs.contains(Manifest.permission.CAMERA)
                    } catch (ex: Exception) {
                        LiveChatUtil.log(ex)
                        false
                    }
                    if (showPermissionDialog) {
                        ManifestPermissionUtil.showAndGetAlertDialog(
                            it, 301, activity?.getString(
                                R.string.livechat_permission_camera
                            )
                        )
                            .setOnDismissListener {
                                // The permission request is launched only after the user dismisses
                                // the dialog.
                                cameraPermissionRequest.launch(Manifest.permission.CAMERA)
                            }
                    } else {
                        cameraPermissionRequest.launch(Manifest.permission.CAMERA)
                    }
                }
            }
        } else MobilistenUtil.showToast(R.string.livechat_messages_camera_notopen)
    }
}
