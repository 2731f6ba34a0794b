/*
 * Packages the arguments of one ActionButton__q0znD4 call as a composable lambda: invoke forwards
 * every captured value unchanged, plus the composer.
 */
package zendesk.ui.android.common.button

import androidx.compose.runtime.AnchoredGroupPath
import androidx.compose.runtime.ComposerImpl
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Shape

import kotlin.io.ByteStreamsKt

class ActionButtonContent(
    private val text: String,
    private val containerColor: Long,
    private val contentColor: Long,
    private val disabledContainerColor: Long,
    private val disabledContentColor: Long,
    private val onClick: () -> Unit,
    private val modifier: Modifier?,
    private val enabled: Boolean,
    private val isLoading: Boolean,
    private val shape: Shape?,
    private val changed: Int,
) : Function2<ComposerImpl, Int, Unit> {
    override fun invoke(
        composer: ComposerImpl,
        unused: Int,
    ) {
        // The lambda's own Int argument is ignored. The captured changed flags get their lowest
        // bit set before updateChangedFlags, so changed 4 is passed on as 5.
        ByteStreamsKt.ActionButton__q0znD4(
            text,
            containerColor,
            contentColor,
            disabledContainerColor,
            disabledContentColor,
            onClick,
            modifier,
            enabled,
            isLoading,
            shape,
            composer,
            AnchoredGroupPath.updateChangedFlags(changed or 1),
        )
    }
}
