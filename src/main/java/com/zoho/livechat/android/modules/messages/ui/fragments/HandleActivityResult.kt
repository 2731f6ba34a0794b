/*
 * Handles the file-picker and camera request codes. The file branch opens a system chooser over
 * any openable file type and shows a toast when no app can handle it. The camera branch takes a
 * picture when camera permission is granted. Otherwise, when no rationale would be shown, it
 * records the camera permission in ManifestPermissionUtil's shared preferences.
 */
package com.zoho.livechat.android.modules.messages.ui.fragments

import android.Manifest.permission.CAMERA
import android.content.ActivityNotFoundException
import android.content.Intent
import android.content.SharedPreferences
import android.content.pm.PackageManager
import android.widget.Toast

import androidx.core.content.ContextCompat

import com.zoho.livechat.android.utils.LiveChatUtil
import com.zoho.livechat.android.utils.ManifestPermissionUtil

internal fun ChatFragment.handleActivityResult(requestCode: Int) {
    when (requestCode) {
        // File picker
        301 -> {
            // Without an attached activity this branch does nothing at all.
            if (activity != null) {
                val intent = Intent(Intent.ACTION_GET_CONTENT)
                intent.type = "*/*"
                intent.addCategory(Intent.CATEGORY_OPENABLE)
                try {
                    activity?.let {
                        val chooser = Intent.createChooser(intent, "Select a File to Upload")
                        // The chooser is started from the hosting activity, so its result goes to
                        // that activity rather than this fragment.
                        it.startActivityForResult(chooser, 0)
                    }
                } catch (ex: ActivityNotFoundException) {
                    // Thrown when no installed app can handle the chooser intent.
                    Toast.makeText(
                        activity,
                        "Please install a File Manager.",
                        Toast.LENGTH_SHORT
                    ).show()
                }
            }
        }

        // Camera
        302 -> {
            if (activity != null && ContextCompat.checkSelfPermission(
                    requireActivity(),
                    CAMERA
                ) == PackageManager.PERMISSION_GRANTED
            ) {
                takePicture()
            } else if (!shouldShowRequestPermissionRationale(CAMERA)) {
                // Reached only without granted permission and with no rationale to show; the
                // permission name is stored as both key and value.
                try {
                    val editor: SharedPreferences.Editor = ManifestPermissionUtil.prefs.edit()
                    editor.putString(CAMERA, CAMERA)
                    editor.apply()
                } catch (e: Exception) {
                    // Preference write failures are logged and not rethrown.
                    LiveChatUtil.log(e)
                }
            }
        }
    }
}
