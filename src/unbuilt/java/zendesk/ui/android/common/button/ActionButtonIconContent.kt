/*
 * Wraps one of three color-tinted composables as a composable lambda, chosen by index, so one
 * class can serve as the body for each of them.
 */
package zendesk.ui.android.common.button

import androidx.compose.runtime.AnchoredGroupPath
import androidx.compose.runtime.ComposerImpl
import androidx.compose.ui.Modifier

import kotlin.io.ByteStreamsKt
import kotlin.text.UStringsKt

class ActionButtonIconContent(
    private val color: Long,
    private val modifier: Modifier?,
    changed: Int,
    private val index: Int,
) : Function2<ComposerImpl, Int, Unit> {
    override fun invoke(composer: ComposerImpl, unused: Int) {
        // Index 0 draws LoadingImage_3J_VO9M, 1 draws EndConversationMenuTitle_3J_VO9M, and any
        // other value, negative ones included, draws EndConversationMenuSubtitle_3J_VO9M. Each
        // branch passes fixed flags from updateChangedFlags(1).
        when (index) {
            0 ->
                ByteStreamsKt.LoadingImage_3J_VO9M(color, modifier, composer, AnchoredGroupPath.updateChangedFlags(1))
            1 ->
                UStringsKt.EndConversationMenuTitle_3J_VO9M(
                    color,
                    modifier,
                    composer,
                    AnchoredGroupPath.updateChangedFlags(1),
                )
            else ->
                UStringsKt.EndConversationMenuSubtitle_3J_VO9M(
                    color,
                    modifier,
                    composer,
                    AnchoredGroupPath.updateChangedFlags(1),
                )
        }
    }
}
