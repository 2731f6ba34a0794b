/*
 * Holds two callbacks in one class, and the public constructor used decides which one runs. The
 * placeable form places a Placeable at x 0 and the stored offset inside the placement scope it
 * receives. The view form turns an incoming ButtonBannerState into a new-messages banner for a
 * MessageLogView, using the stored count. Both forms cast their untyped argument, so a mismatched
 * argument throws ClassCastException.
 */
package zendesk.ui.android.conversation.aidisclaimer

import androidx.compose.ui.layout.Placeable
import com.velrolin.app.R
import zendesk.messaging.android.internal.conversationscreen.messagelog.MessageLogView
import zendesk.ui.android.common.buttonbanner.ButtonBannerState
import zendesk.ui.android.common.buttonbanner.ButtonBannerViewType

class AiDisclaimerPlacementOrBannerState private constructor(
    private val classId: Int,
    private val number: Int,
    private val target: Any?
) : Function1<Any?, Any?> {
    constructor(placeable: Placeable, yOffset: Int) : this(0, yOffset, placeable)

    constructor(refresh: Int, view: MessageLogView) : this(1, refresh, view)

    override fun invoke(argument: Any?): Any? {

        when (classId) {
            0 -> {
                val newPlaceable = target as Placeable
                val placementScope = argument as Placeable.PlacementScope
                placementScope.run {
                    newPlaceable.placeRelative(
                        0,
                        number
                    )
                }
                return Unit
            }
            else -> {
                val view = target as MessageLogView
                val state = argument as ButtonBannerState
                // A count of exactly 100 selects a separate label resource that takes no count
                // argument. Any other count, such as 7, is formatted into the regular new-messages
                // label.
                val title = if (number == 100) {
                    view.context.getString(R.string.zuia_new_messages_nighty_night_plus_label)
                } else {
                    view.context.getString(R.string.zuia_new_messages_label, number)
                }
                val buttonColor = view
                    .rendering
                    .state
                    .messagingTheme
                    .onElevatedColor
                // The copy keeps the incoming state's other fields. Button text and icon share the
                // theme's on-elevated color over the elevated background, and loading is cleared.
                return state.copy(
                    type = ButtonBannerViewType.NEW_MESSAGES,
                    title = title,
                    isLoading = false,
                    buttonTextColor = buttonColor,
                    buttonIconColor = buttonColor,
                    backgroundColor = view
                        .rendering
                        .state
                        .messagingTheme
                        .elevatedColor,
                )
            }
        }
    }
}
