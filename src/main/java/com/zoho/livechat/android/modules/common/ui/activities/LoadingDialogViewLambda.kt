/*
 * A Function0 that runs one of two activity jobs chosen by classId. With 0 it builds the loading
 * dialog inside childLayout and returns its root view. Any other value refreshes the action bar
 * title, the offline message visibility and the view pager.
 */
package com.zoho.livechat.android.modules.common.ui.activities

import android.graphics.drawable.GradientDrawable
import com.velrolin.app.R
import io.flutter.SiqLoadingDialogBinding
import com.zoho.livechat.android.utils.extensions.getColorAttribute

class LoadingDialogViewLambda(private val activity: SalesIQActivity, private val classId: Int) : Function0<Any> {
    override fun invoke(): Any {
        return when (classId) {
            0 -> {
                // The dialog is inflated against childLayout and then added to it explicitly
                // below.
                val view = SiqLoadingDialogBinding.inflate(activity.layoutInflater, activity.binding.childLayout).apply {
                    this.siqLoadingDialogBox.apply {
                        // The box background must be a GradientDrawable for this cast; it is
                        // recolored from the siq_dialog_background_color attribute, with -1.0f
                        // passed as given.
                        val drawable = background as GradientDrawable
                        drawable.setColor(getColorAttribute(activity, R.attr.siq_dialog_background_color, -1.0f))
                        siqLoadingDialogText.setText(activity.getString(R.string.livechat_common_loading))
                        background = drawable
                    }
                }
                activity.binding.childLayout.addView(view.rootView)
                // Returning the root view hands the caller the same view that was just added to
                // childLayout.
                view.rootView
            }

            else -> {
                // invoke returns whatever handleViewPagerActions returns, since it is the last
                // expression.
                activity.setTitleInActionBar()
                activity.handleOfflineMessageVisibility()
                activity.handleViewPagerActions()
            }
        }
    }
}
