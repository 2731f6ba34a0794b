/*
 * Measures one child with a minimum width of half the pixel size of `dp`, then reports the child's
 * own measured size as the layout size. The child is placed shifted down so that its vertical
 * middle sits at that half size.
 */
package zendesk.ui.android.conversation.aidisclaimer

import androidx.compose.ui.layout.Measurable
import androidx.compose.ui.layout.Placeable
import androidx.compose.ui.node.LookaheadCapablePlaceable
import androidx.compose.ui.unit.Constraints
import androidx.compose.ui.unit.Dp

class AiDisclaimerCenteredLayout(
    private val dp: Float
) : Function3<LookaheadCapablePlaceable, Measurable, Constraints, Any?> {
    override fun invoke(
        scope: LookaheadCapablePlaceable,
        measurable: Measurable,
        constraints: Constraints,
    ): Any? {
        // Example: `dp` 40 at density 2 gives 80 px, which is halved to 40. A child 30 px tall is
        // then placed at y 40 - 15 = 25.
        val width = scope.run { Dp(dp).toPx() }.toInt() / 2
        val placeable = measurable.measure(
            constraints.copy(minWidth = width)
        )
        val newHeight = placeable.height
        val newWidth = placeable.width
        // Vertically centers the child on half of the given size.
        val yOffset = width - (newHeight / 2)
        val placement: Placeable.PlacementScope.() -> Unit = { placeable.placeRelative(0, yOffset) }
        return scope.layout(newWidth, newHeight, emptyMap(), placement)
    }
}
