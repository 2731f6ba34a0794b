/*
 * Turns touches on a rendered text into two callbacks. A long press calls the long-click callback.
 * A tap is mapped through the current text layout to a character offset, and that offset is used
 * to look up a URL annotation. Taps are dropped while the layout provider returns null.
 */
package zendesk.ui.android.internal

import android.content.Context
import androidx.compose.foundation.gestures.detectTapGestures
import androidx.compose.ui.input.pointer.PointerInputEventHandler
import androidx.compose.ui.input.pointer.PointerInputScope
import androidx.compose.ui.text.AnnotatedString
import androidx.compose.ui.text.TextLayoutResult

internal class MessageTextGesture(
    private val onLongClick: () -> Unit,
    private val layoutResultProvider: () -> TextLayoutResult?,
    private val context: Context,
    private val annotatedString: AnnotatedString,
    private val debouncedOnClick: (URLSpanAnnotation?) -> Unit
) : PointerInputEventHandler {
    override suspend fun PointerInputScope.invoke() {
        // A press that becomes a long press does not also trigger onTap.
        detectTapGestures(
            onLongPress = { onLongClick() },
            onTap = { offset ->
                layoutResultProvider()?.let { layoutResult ->
                    val position = layoutResult.getOffsetForPosition(offset)
                    // The looked-up annotation may be null, so taps on plain text still reach the
                    // click callback.
                    debouncedOnClick(
                        annotatedString.getRightUrlSpanAnnotation(
                            context,
                            position
                        )
                    )
                }
            },
        )
    }
}
