package com.zoho.livechat.android.ui

import android.content.Context
import android.content.DialogInterface
import android.view.ViewGroup
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.RecyclerView

/**
 * The dialog that shows the app's logs when an operator asks for them: its list of [logs], one row
 * each, in [logRecyclerView] inside [parentLayout]. It is its dialog's show listener: once shown,
 * the list scrolls to the newest line.
 */
class RequestLogDialog : DialogInterface.OnShowListener {
    var context: Context? = null
    var alertDialog: AlertDialog? = null
    var logs: ArrayList<*>? = null
    var parentLayout: RelativeLayout? = null
    var logRecyclerView: RecyclerView? = null

    override fun onShow(dialog: DialogInterface?) {
        val count = logs?.size ?: 0
        // The last row is count - 1. With no logs there is nothing to scroll to.
        if (count > 0) logRecyclerView?.scrollToPosition(count - 1)
    }

    /** A row for each log line. */
    class LogViewAdapter(private val dialog: RequestLogDialog) : RecyclerView.Adapter<LogViewAdapter.LogViewHolder>() {
        class LogViewHolder(val textView: TextView) : RecyclerView.ViewHolder(textView)

        /**
         * Reads logs on each call, so a new list shows only once the adapter is told of the
         * change.
         */
        override fun getItemCount(): Int = dialog.logs?.size ?: 0

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): LogViewHolder =
            LogViewHolder(TextView(parent.context))

        override fun onBindViewHolder(holder: LogViewHolder, position: Int) {
            // getOrNull keeps a stale position from throwing; a missing row shows blank.
            holder.textView.text = dialog.logs?.getOrNull(position)?.toString()
        }
    }
}
