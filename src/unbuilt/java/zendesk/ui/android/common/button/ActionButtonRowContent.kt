/*
 * Builds the row body of an action button. While loading it shows a LoadingImage tinted with
 * color; otherwise it shows text styled from button dimension and integer resources. Each branch
 * sits in its own replace group, and the whole body is skipped when the composer reports that
 * nothing changed.
 */
package zendesk.ui.android.common.button

import androidx.compose.foundation.layout.RowScopeInstance
import androidx.compose.material3.TextKt
import androidx.compose.runtime.ComposerImpl
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign

import coil.util._Bitmaps

import com.velrolin.app.R

import kotlin.io.ByteStreamsKt
import kotlin.math.MathKt

class ActionButtonRowContent(
    private val color: Long,
    private val text: String,
    private val loading: Boolean,
) : Function3<RowScopeInstance, ComposerImpl, Int, Unit> {
    override fun invoke(
        rowScope: RowScopeInstance,
        composer: ComposerImpl,
        changed: Int,
    ) {
        // Bits 0 and 4 of changed decide skipping. Changed 16 gives 16 and 17 = 16, so the first
        // argument is false and the composer may skip to the group end. Changed 17 or 0 makes it
        // true and the body runs.
        if (composer.shouldExecute((changed and 17) != 16, changed and 1)) {
            if (loading) {
                // The two branches use different group keys, so flipping loading replaces one
                // group's content with the other's instead of reusing slots across them.
                composer.startReplaceGroup(1692642892)
                ByteStreamsKt.LoadingImage_3J_VO9M(color, null, composer, 0)
                composer.end(false)
            } else {
                composer.startReplaceGroup(1692732358)
                // Line limit, size, line height and letter spacing are all read from resources, so
                // the text follows the resource configuration rather than fixed values.
                val maxLines = MathKt.integerResource(R.integer.zuia_button_line_count, composer)
                // 4294967296L is the sp unit type of a packed TextUnit
                val fontSize =
                    _Bitmaps.pack(MathKt.dimensionResource(R.dimen.zuia_button_text_size, composer), 4294967296L)
                val lineHeight =
                    _Bitmaps.pack(MathKt.dimensionResource(R.dimen.zuia_button_line_height, composer), 4294967296L)
                val letterSpacing =
                    _Bitmaps.pack(MathKt.dimensionResource(R.dimen.zuia_button_letter_spacing, composer), 4294967296L)
                val textStyle =
                    TextStyle.`copy_p1EtxEg$default`(
                        TextStyle.Default,
                        fontSize,
                        FontWeight.W400,
                        null,
                        letterSpacing,
                        0,
                        lineHeight,
                        null,
                        null,
                        16646009,
                    )
                // Text is centered and capped at the maxLines value read from the resource above.
                TextKt.Text_Nvy7gAk(
                    text,
                    null,
                    0L,
                    0L,
                    null,
                    0L,
                    TextAlign.Center,
                    0L,
                    2,
                    false,
                    maxLines,
                    0,
                    null,
                    textStyle,
                    composer,
                    0,
                    384,
                    109566,
                )
                // Each end closes the replace group started in the same branch; a missing end
                // would leave the composer's groups unbalanced.
                composer.end(false)
            }
        } else {
            composer.skipToGroupEnd()
        }
    }
}
