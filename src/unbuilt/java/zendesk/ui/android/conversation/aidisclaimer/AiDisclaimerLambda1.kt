package zendesk.ui.android.conversation.aidisclaimer

import androidx.compose.ui.layout.Measurable
import androidx.compose.ui.layout.Placeable
import androidx.compose.ui.node.LookaheadCapablePlaceable
import androidx.compose.ui.unit.Constraints
import androidx.compose.ui.unit.Dp

class AiDisclaimerLambda1(
    private val dp: Float
) : Function3<LookaheadCapablePlaceable, Measurable, Constraints, Any?> {
    override fun invoke(
        p0: LookaheadCapablePlaceable,
        p1: Measurable,
        p2: Constraints,
    ): Any? {
        // Half the size in pixels, used both as the minimum width and as the vertical center line;
        // with dp 24 at density 2 this is 48 / 2 = 24.
        val width = p0.run { Dp(dp).toPx() }.toInt() / 2
        val placeable = p1.measure(
            p2.copy(minWidth = width)
        )
        val newHeight = placeable.height
        val newWidth = placeable.width
        // Vertically centers the child on half of the given size.
        val widthOffset = width - (newHeight / 2)
        val placement: Placeable.PlacementScope.() -> Unit = { placeable.placeRelative(0, widthOffset) }
        // The reported size is the child's own, so the offset placement can spill outside these
        // bounds.
        return p0.layout(newWidth, newHeight, emptyMap(), placement)
    }
}
