package com.zoho.livechat.android.modules.messages.ui.fragments

import android.content.DialogInterface
import com.google.android.gms.measurement.internal.zzhx

internal class ChatFragmentDialogClickListener(
    private val flag: Boolean,
    private val fragment: ChatFragment,
    private val convId: String
) : DialogInterface.OnClickListener {
    /**
     * Does nothing when flag is false; which button was pressed is ignored.
     */
    override fun onClick(dialog: DialogInterface, which: Int) {
        if (flag) {
            // visitorid may be null here when salesIQChat is null.
            zzhx(fragment.salesIQChat?.visitorid, convId, true).start()
        }
    }
}
