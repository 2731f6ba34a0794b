/*
 * Binds a bot message that carries a file-upload card: the message text, an optional card image
 * and an upload button. The init block finds the views once and wires click listeners. Those
 * listeners read the holder's message field at click time, so they act on whatever render last
 * stored. render records the message, lets the base class bind, formats the text, then sets image
 * and button visibility for this message.
 */
package com.zoho.livechat.android.ui.adapters.viewholder

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.Group
import com.velrolin.app.R
import com.zoho.livechat.android.image.MobilistenImageUtil
import com.zoho.livechat.android.models.SalesIQChat
import com.zoho.livechat.android.modules.messages.domain.entities.Message
import com.zoho.livechat.android.modules.messages.ui.MessagesAdapter
import com.zoho.livechat.android.modules.messages.ui.fragments.ChatFragment
import com.zoho.livechat.android.utils.extensions.getColorAttribute
import io.flutter.util.hide
import io.flutter.util.setRippleDrawable
import io.flutter.util.show

class MessageWidgetBotFileUploadViewHolder(
    itemView: ConstraintLayout,
    innerView: ConstraintLayout,
    fragment: ChatFragment?
) : MessagesBaseViewHolder(itemView, fragment) {
    /**
     * Nullable because findViewById may find nothing; render shows or hides this group on every
     * bind.
     */
    val uploadFileButtonGroup: Group?
    val imageView: ImageView?

    init {
        this.innerViewGroup = innerView
        val uploadButtonView = itemView.findViewById<View>(R.id.siq_bot_file_upload_button_view)
        itemView.findViewById<ConstraintLayout>(R.id.siq_bot_file_upload_layout_parent)
        imageView = itemView.findViewById<ImageView>(R.id.siq_bot_file_upload_background_image)
        val buttonText = itemView.findViewById<TextView>(R.id.siq_bot_file_upload_button_text)
        uploadFileButtonGroup =
            itemView.findViewById<Group>(R.id.siq_bot_file_upload_button_group)

        // Of the eight radii, only the last four get 10dp and the first four stay square. The
        // background comes from the theme attribute siq_backgroundcolor.
        uploadButtonView.setRippleDrawable(
            roundedCorners = floatArrayOf(
                0f,
                0f,
                0f,
                0f,
                get_10DpInPixelsFloat(),
                get_10DpInPixelsFloat(),
                get_10DpInPixelsFloat(),
                get_10DpInPixelsFloat()
            ),
            backgroundColor = uploadButtonView.context.getColorAttribute(
                R.attr.siq_backgroundcolor,
                -1f
            )
        )

        // Does nothing until render has stored a message.
        uploadButtonView.setOnClickListener {
            message?.let { message ->
                fragment?.onBotFileUploadCardClick(message)
            }
        }

        // Unlike the upload button, this passes message on even when it is null.
        imageView?.setOnClickListener {
            fragment?.onBotCardImageClick(message)
        }
    }

    override fun render(chat: SalesIQChat?, message: Message) {
        // Set before super.render so the click listeners and the base binding both see this
        // message.
        this.message = message
        super.render(chat, message)
        // The !! assumes the base class exposes a text view for this layout; a null throws here.
        MessagesAdapter.setFormattedTextToTextView(
            getTextMessageView()!!,
            message.content,
            message,
            isLeft()
        )
        val meta = message.meta
        val imageView = this.imageView
        val imageUrl = meta?.displayCard?.image
        // Recycled holders may still show a previous image, so the else branch hides it when the
        // card has none.
        if (imageUrl != null) {
            imageView.show()
            MobilistenImageUtil.loadImage(imageView!!, imageUrl, 10f)
        } else {
            imageView.hide()
        }
        val fileUploadGroup = uploadFileButtonGroup
        // Upload appears only when chat status is 2 and this is the last message, so an older
        // message in the same chat keeps it hidden.
        if (chat?.status == 2 && message.isLastMessage) {
            fileUploadGroup.show()
        } else {
            fileUploadGroup.hide()
        }
    }
}
