/*
 * Builds and shows the request-log dialog. A RequestLogDialog holder receives an alert dialog with
 * two buttons, a title in the regular font, and a RecyclerView of the logs inside a
 * RelativeLayout, and the window gets a fixed size. The holder is both the dialog's show listener
 * and the source for the list adapter. Its alertDialog, logs and recycler view are all set before
 * show() is called. The positive button copies the joined logs to the clipboard on tablets and
 * passes them to LDUtil.shareContent on other devices.
 */
package com.zoho.livechat.android.modules.messages.ui.fragments

import android.content.DialogInterface
import android.text.Spannable
import android.text.SpannableString
import android.widget.FrameLayout
import android.widget.RelativeLayout
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.velrolin.app.R
import com.zoho.livechat.android.config.DeviceConfig
import com.zoho.livechat.android.modules.common.ui.dialogs.MobilistenAlertDialog
import com.zoho.livechat.android.provider.MobilistenInitProvider
import com.zoho.livechat.android.ui.RequestLogDialog
import com.zoho.livechat.android.utils.CustomTypefaceSpan
import com.zoho.livechat.android.utils.DateUtil
import com.zoho.livechat.android.utils.LDUtil
import com.zoho.livechat.android.utils.MobilistenUtil
import kotlinx.coroutines.CoroutineScope

/**
 * logs is an untyped list, so joining it calls toString on each element.
 */
class RequestLogDialogCoroutine(private val fragment: ChatFragment, private val logs: ArrayList<*>) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        // The fragment must be attached: a null activity makes the assertions on the background
        // and title steps throw.
        val enclosingActivity = fragment.activity
        val logRequestDialog = RequestLogDialog()
        logRequestDialog.context = enclosingActivity
        // One listener serves both buttons: positive copies or shares the logs, negative closes the dialog
        val clickListener = DialogInterface.OnClickListener { dialog, which ->
            if (which == DialogInterface.BUTTON_POSITIVE) {
                if (DeviceConfig.isTablet()) {
                    // The list is reversed before being joined with no separator, so logs [a, b,
                    // c] become the text "cba".
                    DateUtil.copyText(
                        logs.reversed().joinToString(""),
                        enclosingActivity
                    )
                    MobilistenUtil.showToast(R.string.livechat_requestlog_dialog_copy_clipboard_text)
                } else {
                    LDUtil.shareContent(
                        logs.reversed().joinToString(""),
                        enclosingActivity,
                        MobilistenInitProvider.application().getString(R.string.livechat_requestlog_positive_button)
                    )
                }
            } else {
                dialog.dismiss()
            }
        }
        val alertDialogBuilder = MobilistenAlertDialog.getAlertDialogBuilder(
            enclosingActivity,
        )
        alertDialogBuilder.setPositiveButton(
            MobilistenInitProvider.application().getString(R.string.livechat_requestlog_positive_button),
            clickListener
        )
        alertDialogBuilder.setNegativeButton(
            MobilistenInitProvider.application().getString(R.string.livechat_requestlog_negative_button),
            clickListener
        )
        logRequestDialog.alertDialog = alertDialogBuilder.create()
        // The rounded-corner background is applied only when the created dialog has a window.
        if (logRequestDialog.alertDialog!!.window != null) {
            logRequestDialog.alertDialog!!.window?.setBackgroundDrawable(
                ContextCompat.getDrawable(enclosingActivity!!, R.drawable.siq_mobilisten_alert_dialog_background_with_rounded_corners)
            )
        }
        // The holder's own show handling runs when show() is called below, so logs are assigned
        // before that happens.
        logRequestDialog.alertDialog!!.setOnShowListener(logRequestDialog)
        logRequestDialog.logs = logs
        val span =
            CustomTypefaceSpan(DeviceConfig.getInstance().regularFont)
        val s = SpannableString(enclosingActivity!!.getString(R.string.livechat_requestlog_title))
        s.setSpan(span, 0, s.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        logRequestDialog.alertDialog!!.setTitle(s)
        logRequestDialog.parentLayout = RelativeLayout(enclosingActivity)
        logRequestDialog.logRecyclerView = RecyclerView(enclosingActivity, null)
        // A fixed size lets the list skip re-measuring itself when the adapter's contents change.
        logRequestDialog.logRecyclerView?.setHasFixedSize(true)
        logRequestDialog.logRecyclerView?.setLayoutManager(LinearLayoutManager(enclosingActivity))
        logRequestDialog.logRecyclerView?.setAdapter(
            RequestLogDialog.LogViewAdapter(
                logRequestDialog
            )
        )
        logRequestDialog.parentLayout?.addView(logRequestDialog.logRecyclerView)
        // The list fills the relative layout.
        val recyclerViewParam = RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT)
        logRequestDialog.logRecyclerView?.setLayoutParams(recyclerViewParam)
        // The padding is 24dp on the left, right and bottom and 16dp on top, each converted to
        // pixels.
        logRequestDialog.logRecyclerView?.setPadding(
            DeviceConfig.dpToPx(24f), DeviceConfig.dpToPx(16f), DeviceConfig.dpToPx(
                24f
            ), DeviceConfig.dpToPx(24f)
        )
        val parentLayoutParams = FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT)
        logRequestDialog.parentLayout?.setLayoutParams(parentLayoutParams)
        logRequestDialog.parentLayout?.let {
            logRequestDialog.alertDialog!!.setView(
                it
            )
        }
        logRequestDialog.alertDialog!!.show()
        // The window is sized after show(). Its width is the device width minus 60dp. Its height
        // is the device height divided by 1.5 and truncated, so 2000 px gives 1333 px.
        logRequestDialog.alertDialog!!.window!!.setLayout(
            DeviceConfig.getDeviceWidth() - DeviceConfig.dpToPx(60f),
            (DeviceConfig.getDeviceHeight() / 1.5).toInt()
        )
    }

}
