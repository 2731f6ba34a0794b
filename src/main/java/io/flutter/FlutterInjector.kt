package io.flutter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.constraintlayout.widget.ConstraintLayout
import com.velrolin.app.R
import com.zoho.livechat.android.modules.common.ui.views.MobilistenTextView

/**
 * The module's loading dialog view (siq_loading_dialog) under a merged name: [flutterLoader] is
 * its root, [flutterJniFactory] the dialog's box and [executorService] its text.
 */
class FlutterInjector private constructor(
    @JvmField val flutterLoader: ConstraintLayout,
    @JvmField val flutterJniFactory: View,
    @JvmField val executorService: MobilistenTextView
) {
    companion object {
        /** Inflates the view against the parent without attaching it; the caller adds it. */
        @JvmStatic
        fun inflate(inflater: LayoutInflater, parent: ViewGroup?): FlutterInjector {
            val root = inflater.inflate(R.layout.siq_loading_dialog, parent, false) as ConstraintLayout
            return FlutterInjector(root, root.requireViewById(R.id.siq_loading_dialog_box), root.requireViewById(R.id.siq_loading_dialog_text))
        }
    }
}
