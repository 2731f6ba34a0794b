/*
 * Captures the arguments of one AiDisclaimer call so the composer can invoke it again, rerunning
 * AiDisclaimer with the same two Long values, modifier, text and style.
 */
package zendesk.ui.android.conversation.aidisclaimer

import androidx.compose.runtime.ComposerImpl
import androidx.compose.runtime.updateChangedFlags
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.TextStyle

class AiDisclaimerRestart(
    private val first: Long,
    private val second: Long,
    private val modifier: Modifier,
    private val text: String,
    private val style: TextStyle,
    changed: Int
) : Function2<ComposerImpl, Int, Unit> {
    override fun invoke(composer: ComposerImpl, unused: Int) {
        // The changed mask comes from updateChangedFlags(1), not from the int passed to invoke.
        val version = updateChangedFlags(1)
        AiDisclaimer(first, second, modifier, text, style, composer, version)
    }
}
