/*
 * Click handler that confirms sharing a cached file. It restamps the file name with the current
 * server time, removes the overlay, then shares the file from a lifecycle coroutine. The Ref
 * holders are shared with the caller, so the new file and time are visible outside.
 */
package com.zoho.livechat.android.modules.messages.ui.fragments

import android.view.View
import android.view.WindowManager
import androidx.lifecycle.lifecycleScope

import com.zoho.livechat.android.config.LDChatConfig
import com.zoho.livechat.android.utils.LiveChatUtil

import java.io.File
import java.io.InputStream

import kotlin.jvm.internal.Ref
import kotlinx.coroutines.launch

internal class ShareConfirmationClickListener(
    private val file: Ref.ObjectRef<File?>,
    private val messageTime: Ref.LongRef,
    private val windowManager: WindowManager?,
    private val overlayView: View,
    private val fragment: ChatFragment,
    private val stream: InputStream,
    private val fileName: String?,
    private val fileSize: Long,
    private val type: String?
): View.OnClickListener{

    override fun onClick(view: View?) {
        // Replaces the old timestamp in the name with the server time and also stores that time; a
        // missing file yields an empty name.
        var newFileName = file.element?.name?.
        replace(messageTime.element.toString(),LDChatConfig.getServerTime().
        also { messageTime.element = it}.toString())?:"";

        if(file.element?.renameTo(File(file.element!!.parent,newFileName)) == true){
            file.element = File(file.element!!.parent, newFileName);
        }

        windowManager?.removeViewImmediate(overlayView)
        fragment.lifecycleScope.launch {
        // Share failures are logged instead of escaping the coroutine.
        runCatching {
            fragment.shareFile(stream,file.element,type,fileSize,fileName,messageTime.element)
        }.onFailure {
            LiveChatUtil.log(it)
        }
        }
    }
}
