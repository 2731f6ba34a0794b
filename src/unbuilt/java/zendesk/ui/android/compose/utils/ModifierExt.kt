/*
 * Compose helpers: a modifier with a disabled click, a circular focus ring, padding from window
 * insets that depends on orientation, and shortcuts for text styles and resources. FocusBorder is
 * the only one with state. It collects focus changes from the interaction source, listens for key
 * events on its Box, and colours the ring only when both conditions are true. The other helpers
 * are single calls that read composition locals or copy a value.
 */
package zendesk.ui.android.compose.utils

import android.content.res.Configuration

import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.indication
import androidx.compose.foundation.interaction.FocusInteraction
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.layout.WindowInsetsSides
import androidx.compose.foundation.layout.only
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.safeContent
import androidx.compose.foundation.layout.safeDrawing
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.windowInsetsPadding
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.SolidColor
import androidx.compose.ui.input.key.KeyEvent
import androidx.compose.ui.input.key.onKeyEvent
import androidx.compose.ui.platform.LocalConfiguration
import androidx.compose.ui.platform.LocalResources
import androidx.compose.ui.text.PlatformTextStyle
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.unit.Dp
import androidx.core.content.res.ResourcesCompat

// The disabled clickable is added to the receiver's chain.
@Composable
internal fun Modifier.notClickable(): Modifier = this.clickable(
    enabled = false,
    onClick = remember { { /* no-op */ } }
)

/**
 * Draws a circular border around a fixed-size box. The focusable content has to report to the same
 * interactionSource, or focus changes never arrive here.
 */
@Composable
internal fun FocusBorder(
    color: Color,
    borderWidth: Dp,
    size: Dp,
    interactionSource: MutableInteractionSource,
    modifier: Modifier,
    paddingValues: PaddingValues = PaddingValues(),
    content: @Composable () -> Unit
) {
    var isFocused by remember { mutableStateOf(false) }
    // Collection restarts if a different source is passed in. Interaction types other than focus
    // and unfocus leave isFocused unchanged.
    LaunchedEffect(interactionSource) {
        interactionSource.interactions.collect { interaction ->
            when (interaction) {
                is FocusInteraction.Focus -> isFocused = true
                is FocusInteraction.Unfocus -> isFocused = false
            }
        }
    }
    val shouldShowBorder = remember { mutableStateOf(false) }
    // Nothing ever resets this flag. After one key press, any later focus shows the ring for the
    // life of this composable.
    val hasInteracted = remember { mutableStateOf(false) }
    // Keyed on both inputs, so the flag is recomputed when either changes. For example, focus
    // gained by touch before any key press gives true && false, so no ring.
    LaunchedEffect(isFocused, hasInteracted.value) {
        shouldShowBorder.value = isFocused && hasInteracted.value
    }

    // Any key event marks keyboard interaction; the event is not consumed.
    val keyEventListener = remember {
        { _: KeyEvent ->
            hasInteracted.value = true
            false
        }
    }
    // The border is always drawn. Only its colour changes.
    val borderColor = if (shouldShowBorder.value) color else Color.Transparent
    // onKeyEvent sits on the Box, so it receives key events from focused content inside it. The
    // null indication means nothing is drawn for this source.
    Box(
        modifier = modifier
            .onKeyEvent(keyEventListener)
            .padding(paddingValues)
            .size(size)
            .border(
                width = borderWidth,
                brush = SolidColor(borderColor),
                shape = CircleShape
            )
            .indication(
                interactionSource = interactionSource,
                indication = null
            ),
        contentAlignment = Alignment.Center,
    ) {
        content()
    }
}

@Composable
internal fun Modifier.adaptiveWindowInsetsPadding(): Modifier {
    // In landscape, padding comes from safeContent on the left, right and top. In portrait, only
    // the top of safeDrawing is used, and the sides and bottom are left unpadded.
    val sideSensitiveInsets = if (LocalConfiguration.current.orientation == Configuration.ORIENTATION_LANDSCAPE) {
        WindowInsets.safeContent.only(WindowInsetsSides.Horizontal + WindowInsetsSides.Top)
    } else {
        WindowInsets.safeDrawing.only(WindowInsetsSides.Top)
    }
    return windowInsetsPadding(sideSensitiveInsets)
}

/**
 * Returns a copy with font padding turned on. The copy replaces any other platform style the
 * receiver had.
 */
internal fun TextStyle.applyFontPadding(): TextStyle =
    copy(platformStyle = PlatformTextStyle(includeFontPadding = true))

/**
 * Reads the value through the Resources of the current composition, so it can only be called from
 * composable code.
 */
@Composable
internal fun floatResources(id: Int): Float =
    ResourcesCompat.getFloat(LocalResources.current, id)

/**
 * Appends MirrorElement after the modifiers already on the receiver.
 */
@Composable
internal fun Modifier.mirror() = this then MirrorElement
