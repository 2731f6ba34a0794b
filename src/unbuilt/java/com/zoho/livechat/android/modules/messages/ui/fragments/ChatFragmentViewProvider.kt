/*
 * Zero-argument provider of ChatFragment UI pieces, chosen by classId. Id 0 clears the
 * offline-banner animation flag. Id 1 builds a themed loading overlay, adds it to the fragment's
 * root and returns it. Ids 2 and 3 build the message-actions sheet and the swipe touch helper. Id
 * 4 loads the slide-down animation, and any other id loads slide-up. Each call builds new objects.
 */
package com.zoho.livechat.android.modules.messages.ui.fragments

import android.graphics.drawable.GradientDrawable
import android.view.View
import android.view.ViewGroup
import android.view.animation.AnimationUtils
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.res.ResourcesCompat
import androidx.recyclerview.widget.ItemTouchHelper
import com.velrolin.app.R
import com.zoho.livechat.android.modules.messages.ui.bottomsheets.MessageActionsBottomSheet
import com.zoho.livechat.android.modules.messages.ui.helpers.MessageItemTouchHelper
import com.zoho.livechat.android.modules.messages.ui.helpers.MessagesRecyclerItemTouchHelper
import com.zoho.livechat.android.utils.DateUtil
import com.zoho.livechat.android.utils.MobilistenUtil
import io.flutter.SiqLoadingDialogBinding
import kotlin.jvm.internal.Lambda

internal class ChatFragmentViewProvider(
    private val classId: Int,
    private val fragment: ChatFragment
) : Lambda<Any?>(0), Function0<Any?> {

    override fun invoke(): Any? {
        when (this.classId) {
            0 -> {
                fragment.isOfflineBannerAnimating = false
                // Unit is returned so that every branch yields an Any? value.
                return Unit
            }

            1 -> {
                val injector = SiqLoadingDialogBinding.inflate(
                    fragment.getLayoutInflater(),
                    fragment.getView() as? ViewGroup
                )
                val dialogContainer = injector.siqLoadingDialogBox as View
                // This cast throws ClassCastException unless the layout gives the box a
                // GradientDrawable background.
                val background = dialogContainer.background as GradientDrawable
                background.setColor(DateUtil.getColorAttribute(fragment.context, R.attr.siq_dialog_background_color))
                dialogContainer.background = background

                // The color is resolved against the fragment's theme, or without a theme when the
                // context is null.
                val dimColor = ResourcesCompat.getColor(
                    fragment.getResources(), R.color.dim_background_color, fragment.context?.theme
                )
                val dimBackground = injector.rootView as ConstraintLayout
                dimBackground.setBackgroundColor(dimColor)
                (fragment.getView() as? ViewGroup)?.addView(dimBackground)
                // The overlay is returned even when the root is not a ViewGroup and nothing was
                // attached.
                return dimBackground
            }

            // A new sheet is built on each call, with its actions routed to a
            // ChatFragmentMessageActionHandler for this fragment.
            2 -> return MessageActionsBottomSheet(ChatFragmentMessageActionHandler(fragment))
            3 -> {
                // The swipe direction is mirrored for right-to-left layouts: LEFT there, RIGHT
                // otherwise.
                val direction = if (MobilistenUtil.isRtl()) ItemTouchHelper.LEFT else ItemTouchHelper.RIGHT
                return MessageItemTouchHelper(MessagesRecyclerItemTouchHelper(direction, ChatFragmentObserverCallback(4, fragment)))
            }

            // Null when the fragment has no context, as when it is detached; the else branch
            // behaves the same way.
            4 -> return fragment.context?.let { AnimationUtils.loadAnimation(it, R.anim.siq_slide_down) }
            else -> return fragment.context?.let { AnimationUtils.loadAnimation(it, R.anim.siq_slide_up) }
        }
    }
}
