package io.flutter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.constraintlayout.widget.ConstraintLayout
import com.velrolin.app.R
import com.zoho.livechat.android.modules.common.ui.views.MobilistenTextView

/**
 * The module's loading dialog view (siq_loading_dialog): [rootView] is its root,
 * [siqLoadingDialogBox] the dialog's box and [siqLoadingDialogText] its text.
 */
class SiqLoadingDialogBinding private constructor(
    @JvmField val rootView: ConstraintLayout,
    @JvmField val siqLoadingDialogBox: View,
    @JvmField val siqLoadingDialogText: MobilistenTextView
) {
    companion object {
        /** Inflates the view against the parent without attaching it; the caller adds it. */
        @JvmStatic
        fun inflate(inflater: LayoutInflater, parent: ViewGroup?): SiqLoadingDialogBinding {
            // attachToRoot is false: the parent only supplies layout params. The cast fails if the
            // layout's root is not a ConstraintLayout.
            val root = inflater.inflate(R.layout.siq_loading_dialog, parent, false) as ConstraintLayout
            // requireViewById throws when an id is missing instead of returning null.
            return SiqLoadingDialogBinding(root, root.requireViewById(R.id.siq_loading_dialog_box), root.requireViewById(R.id.siq_loading_dialog_text))
        }
    }
}
