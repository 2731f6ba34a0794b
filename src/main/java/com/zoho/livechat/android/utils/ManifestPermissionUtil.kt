package com.zoho.livechat.android.utils

import android.app.Activity
import android.content.Intent
import android.content.SharedPreferences
import android.net.Uri
import android.provider.Settings
import androidx.appcompat.app.AlertDialog
import com.velrolin.app.R
import com.zoho.livechat.android.modules.common.DataModule

/**
 * The permissions that the chat asks for: which ones the visitor has refused for good (kept by
 * name), and the dialog that sends the visitor to the app's settings to grant one.
 */
object ManifestPermissionUtil {

    /**
     * Read through DataModule on every access rather than held, so it always follows what
     * DataModule currently answers.
     */
    @JvmStatic
    val prefs: SharedPreferences
        get() = DataModule.getSharedPreferences()

    /**
     * Says why the chat needs the permission and offers the app's settings, opened for a result
     * with [requestCode] so the window can try again on return.
     */
    @JvmStatic
    fun showAndGetAlertDialog(activity: Activity, requestCode: Int, message: String?): AlertDialog =
        AlertDialog.Builder(activity)
            .setMessage(message)
            .setPositiveButton(activity.getString(R.string.livechat_permission_settings)) { dialog, _ ->
                dialog.dismiss()
                // The dialog is dismissed first so it is not left showing on return. The "package"
                // URI opens this app's own details page, and the result comes back under
                // requestCode.
                activity.startActivityForResult(
                    Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.fromParts("package", activity.packageName, null)),
                    requestCode
                )
            }
            .setNegativeButton(activity.getString(R.string.livechat_permission_not_now)) { dialog, _ -> dialog.dismiss() }
            .show()
}
