/*
 * Shows a full-window confirmation overlay before a shared file is sent in the chat. The run
 * method inflates the preview layout and copies the incoming stream into a local file on the IO
 * dispatcher. It then probes that file with MediaMetadataRetriever to choose between an image
 * preview and a generic file icon. The local file and a server-time timestamp live in Ref holders
 * that the copy step and the send listener share. The overlay is added through the activity's
 * WindowManager, and ShareConfirmationClickListener handles send.
 */
package com.zoho.livechat.android.modules.messages.ui.fragments

import android.content.Context
import android.graphics.Color
import android.media.MediaMetadataRetriever
import android.text.Spannable
import android.text.SpannableString
import android.view.View
import android.view.WindowManager
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView

import androidx.core.content.res.ResourcesCompat

import com.velrolin.app.R
import com.zoho.livechat.android.config.DeviceConfig
import com.zoho.livechat.android.config.LDChatConfig
import com.zoho.livechat.android.image.MobilistenImageUtil
import com.zoho.livechat.android.ui.customviews.ZoomableImageView
import com.zoho.livechat.android.ui.fragments.ImageLoadedCallback
import com.zoho.livechat.android.utils.CustomTypefaceSpan
import com.zoho.livechat.android.utils.DateUtil
import com.zoho.livechat.android.utils.LiveChatUtil

import java.io.File
import java.io.InputStream

import kotlin.jvm.internal.Ref

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext


/**
 * Holds the chat fragment and the shared item's stream, name, MIME type and size, and one instance
 * drives one preview through run.
 */
class ShareConfirmationTask(
    private val fragment: ChatFragment,
    private val mimetype: String?,
    private val stream: InputStream,
    private val fileName: String?,
    private val size: Long,
) {
    /**
     * Touches views and adds a window, so it belongs on the main thread, switching to
     * Dispatchers.IO only for the copy.
     */
    suspend fun run(scope: CoroutineScope) {
        try {
            val inflater = fragment.layoutInflater

            // It is inflated with no parent because it becomes its own window root at addView
            // below.
            val root = inflater.inflate(R.layout.siq_image_preview, null)
            val previewImageView = root.requireViewById<ZoomableImageView>(R.id.siq_imagepreview)
            val backIconView = root.requireViewById<ImageView>(R.id.siq_imgpreview_back)
            val sendLayout = root.requireViewById<FrameLayout>(R.id.siq_imagepreview_send_layout)
            // The send button gets a shape filled with the theme's preview icon colour, and its
            // icon is tinted white to sit on it.
            val backgroundColor = DateUtil.getColorAttribute(
                sendLayout.getContext(),
                R.attr.siq_chat_screenshot_preview_icon_background_color
            )
            sendLayout.setBackground(DateUtil.getBackgroundShape(backgroundColor))
            val sendIconView = root.requireViewById<ImageView>(R.id.siq_imagepreview_send_icon)
            val sendIconDrawable = DateUtil.changeDrawableColor(
                sendLayout.getContext(),
                R.drawable.salesiq_vector_send,
                Color.WHITE
            )
            sendIconView.setImageDrawable(sendIconDrawable)
            val fileNameView = root.requireViewById<TextView>(R.id.siq_imgpreview_title)
            val regularTypeface = DeviceConfig.getInstance().regularFont
            val regularFont = CustomTypefaceSpan(regularTypeface)
            val titleText = "${fileNameView.getContext().getString(R.string.livechat_messages_sharescreenshot)}"
            val spannable = SpannableString(titleText)
            // The span covers the full text, so the whole title uses the regular font, and both
            // branches below replace this title.
            spannable.setSpan(regularFont, 0, spannable.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
            fileNameView.setText(spannable)
            // The Ref holders give the IO copy and the send listener the same mutable file and
            // timestamp; the file starts null and the timestamp starts at the current server time.
            val screenshotRef = Ref.ObjectRef<File?>()
            screenshotRef.element = null
            val timestampRef = Ref.LongRef()
            timestampRef.element = LDChatConfig.getServerTime()
            val avenirTypeface = DeviceConfig.getInstance().regularFont
            val avenirFont = CustomTypefaceSpan(avenirTypeface)
            // Copy the shared stream into a local file off the main thread
            withContext(Dispatchers.IO) {
                // The helper receives both holders, and the probe below reads the file path from
                // screenshotRef after it returns.
                writeSharedFileToCache(screenshotRef, stream, fileName, timestampRef)
            }

            // Stays false only when setDataSource does not throw, and it matters only for video
            // MIME types.
            var isUnreadableByRetriever = false

            // A video whose file the retriever cannot read is shown as a plain file
            val retriever = MediaMetadataRetriever()
            try {
                // A null path, when no file was set, also ends in the catch instead of escaping.
                retriever.setDataSource(screenshotRef.element?.getAbsolutePath())
            } catch (t: Throwable) {
                isUnreadableByRetriever = true
                LiveChatUtil.log(t)
            } finally {
                // Released in finally so the retriever is freed whether or not the probe failed.
                retriever.release()
            }

            // Example: image/png and a readable video/mp4 get a preview, while a rejected
            // video/mp4, application/pdf or a null MIME type fall to the file icon, since a null
            // contains result is not true.
            if (mimetype?.contains("image") == true || (mimetype?.contains("video") == true && !isUnreadableByRetriever)) {
                val shareImageText = "${fileNameView.getContext().getString(R.string.livechat_messages_shareimage)}"
                val spannableTitle = SpannableString(shareImageText)
                spannableTitle.setSpan(avenirFont, 0, spannableTitle.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
                fileNameView.setText(spannableTitle)
                val filePath = screenshotRef.element?.absolutePath
                val loadCallback = ImageLoadedCallback(2, previewImageView)
                val resources = fragment.getResources()
                val theme = fragment.getContext()?.getTheme()
                MobilistenImageUtil.loadImage(
                    previewImageView,
                    filePath,
                    onComplete = loadCallback,
                    placeHolderColor = ResourcesCompat.getColor(resources, R.color.siq_white, theme)
                )
                previewImageView.restrictZoom = true
                previewImageView.sharedConstructing(previewImageView.getContext())
            } else {
                val shareFileText = "${fileNameView.getContext().getString(R.string.livechat_messages_option_sharefile)}"
                val spannableFileName = SpannableString(shareFileText)
                spannableFileName.setSpan(avenirFont, 0, spannableFileName.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
                fileNameView.setText(spannableFileName)
                previewImageView.restrictZoom = true
                previewImageView.sharedConstructing(previewImageView.getContext())
                // Files that cannot be previewed show a generic file icon tinted with a fixed
                // colour in place of their content.
                val iconDrawable = DateUtil.changeDrawableColor(
                    fragment.requireContext(),
                    R.drawable.ic_salesiq_file_filled,
                    Color.parseColor("#333333")
                )
                previewImageView.setImageDrawable(iconDrawable)
            }

            val params = WindowManager.LayoutParams()
            // The overlay covers the whole window.
            params.height = WindowManager.LayoutParams.MATCH_PARENT
            params.width = WindowManager.LayoutParams.MATCH_PARENT
            params.type = WindowManager.LayoutParams.TYPE_APPLICATION
            // Not focusable, so key input stays with the window behind; not touch modal, so
            // outside touches pass through; laid out against the whole screen.
            params.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE or WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL or WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN

            val windowManagerObj = fragment.getActivity()?.getSystemService(Context.WINDOW_SERVICE)
            // With no attached activity the cast yields null, so the overlay is never added and
            // both listeners' removeView calls do nothing.
            val windowManager = windowManagerObj as? WindowManager
            windowManager?.addView(root, params)

            // Back only removes the overlay, and nothing is sent.
            val backListener = View.OnClickListener { v: View? ->
                windowManager?.removeView(root)
            }
            backIconView.setOnClickListener(backListener)

            // The listener gets the same holders, so it sees the file and timestamp set during the
            // copy, along with the overlay to close.
            val sendListener = ShareConfirmationClickListener(screenshotRef, timestampRef, windowManager, root, fragment, stream, fileName, size, mimetype)
            sendLayout.setOnClickListener(sendListener)
        } catch (t: Throwable) {
            // Any failure from inflating through addView is logged and swallowed, so the user may
            // see no overlay at all.
            LiveChatUtil.log(t)
        }
    }
}
