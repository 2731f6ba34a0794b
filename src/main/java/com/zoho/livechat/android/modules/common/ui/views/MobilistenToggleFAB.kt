package com.zoho.livechat.android.modules.common.ui.views

import android.content.Context
import android.graphics.Canvas
import android.graphics.ColorFilter
import android.graphics.Paint
import android.graphics.PixelFormat
import android.graphics.drawable.Drawable
import android.util.AttributeSet
import android.view.View
import android.widget.LinearLayout
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.lifecycleScope
import com.velrolin.app.R
import com.zoho.livechat.android.modules.common.ui.LauncherUtil
import com.zoho.livechat.android.modules.common.ui.utils.CommonUtil
import com.zoho.livechat.android.ui.customviews.SalesIQFloatingActionButton
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.launch

/**
 * The home screen's floating buttons (and the launcher's): a new-chat button and a call button,
 * each shown as [fabsVisibility] allows. With both to offer, the toggle button shows and opens
 * them over the scrim; with one, that one shows by itself; with none, nothing shows.
 */
class MobilistenToggleFAB(context: Context, attrs: AttributeSet?) : LinearLayout(context, attrs) {

    /**
     * What may show: [isChat] the new-chat button; the call button when the brand takes calls,
     * [isConversation] and not [isHideCallFAB]. The other flags describe the screen that asks.
     */
    data class FABsVisibility(
        val isNewChat: Boolean,
        val isContact: Boolean,
        val isCall: Boolean,
        val isFileTransfer: Boolean,
        val isConversation: Boolean,
        val isChat: Boolean,
        val hasOpenChat: Boolean,
        val isKB: Boolean,
        val isMultipleChatEnabled: Boolean,
        val isHideCallFAB: Boolean,
        val launcherProperties: LauncherUtil.LauncherProperties?
    )

    /**
     * Click listeners run in the screen's lifecycle scope, which is cancelled when the screen is
     * destroyed. A context that is not a lifecycle owner gets a main-thread scope instead.
     */
    private val scope: CoroutineScope = (context as? LifecycleOwner)?.lifecycleScope ?: MainScope()

    /**
     * These are built before init, in declaration order, so addView stacks chat, call, then toggle
     * from top to bottom.
     */
    val chatFab: SalesIQFloatingActionButton = button(R.id.siq_fab_chat, R.string.livechat_home_chat)
    val callFab: SalesIQFloatingActionButton = button(R.id.siq_fab_call, R.string.livechat_home_call)
    val toggleFab: SalesIQFloatingActionButton = button(R.id.siq_fab_toggle, R.string.livechat_home_toggle)

    /** Whether the toggle has opened the buttons. */
    var isExpanded = false
        private set

    /**
     * Shown only while the buttons are expanded. A null scrim means nothing is shown behind them.
     */
    var scrimView: View? = null

    var fabsVisibility: FABsVisibility? = null
        set(value) {
            field = value
            // Only a launcher with a corner radius reshapes the buttons. Otherwise they keep the
            // shape they had.
            value?.launcherProperties?.cornerRadius?.let { radius ->
                listOf(chatFab, callFab, toggleFab).forEach { it.setCustomCornerRadius(radius) }
            }
            // Every new set of flags lays the buttons out again. isExpanded is kept, so an open
            // toggle stays open.
            showButtons()
        }

    init {
        orientation = VERTICAL
        listOf(chatFab, callFab, toggleFab).forEach { addView(it) }
        toggleFab.setOnClickListener {
            isExpanded = !isExpanded
            scrimView?.visibility = if (isExpanded) View.VISIBLE else View.GONE
            showButtons()
        }
        // No visibility is set yet, so nothing shows, the toggle included.
        showButtons()
    }

    private val canShowChat get() = fabsVisibility?.isChat == true
    /**
     * The call button also needs the stored channel to take calls. A missing channel hides it.
     */
    private val canShowCall
        get() = fabsVisibility?.let { it.isConversation && !it.isHideCallFAB } == true && CommonUtil.getChannel()?.callStatus == true

    private fun showButtons() {
        // Example: with chat and call both allowed and the toggle closed, only the toggle shows;
        // opened, all three show. With only chat allowed, the chat button shows alone.
        val both = canShowChat && canShowCall
        toggleFab.visibility = if (both) View.VISIBLE else View.GONE
        chatFab.visibility = if (canShowChat && (!both || isExpanded)) View.VISIBLE else View.GONE
        callFab.visibility = if (canShowCall && (!both || isExpanded)) View.VISIBLE else View.GONE
    }

    fun setOnChatClickListener(listener: suspend () -> Unit) {
        // Each click starts a new coroutine and does not wait for an earlier one to finish.
        chatFab.setOnClickListener { scope.launch { listener() } }
    }

    fun setOnCallClickListener(listener: suspend () -> Unit) {
        callFab.setOnClickListener { scope.launch { listener() } }
    }

    /** Closes the opened buttons; onCollapsed is told once they are closed. */
    fun collapse(animate: Boolean, onCollapsed: (() -> Unit)?) {
        // The buttons close at once, so onCollapsed runs before collapse returns.
        isExpanded = false
        scrimView?.visibility = View.GONE
        showButtons()
        onCollapsed?.invoke()
    }

    private fun button(id: Int, label: Int) = SalesIQFloatingActionButton(context, null).apply {
        this.id = id
        contentDescription = context.getString(label)
        // The word's colour is taken when the button is built: its tint's default colour, else
        // white.
        setImageDrawable(WordDrawable(context.getString(label), currentTextColor()))
    }

    private fun SalesIQFloatingActionButton.currentTextColor() = imageTintList?.defaultColor ?: android.graphics.Color.WHITE

    /** The button's word, as its placeholder art. */
    private class WordDrawable(private val word: String, color: Int) : Drawable() {
        private val paint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
            this.color = color
            // This is 14sp from the system's metrics, e.g. 14 × 2.0 = 28 px at a scaledDensity of
            // 2.
            textSize = 14f * android.content.res.Resources.getSystem().displayMetrics.scaledDensity
            textAlign = Paint.Align.CENTER
        }

        override fun draw(canvas: Canvas) {
            // Shifting the baseline by half of ascent plus descent puts the text's middle, not its
            // baseline, at the centre.
            canvas.drawText(word, bounds.exactCenterX(), bounds.exactCenterY() - (paint.ascent() + paint.descent()) / 2, paint)
        }

        /**
         * The text's width or size plus 16 px, e.g. a 28 px text size gives a height of 44.
         */
        override fun getIntrinsicWidth() = paint.measureText(word).toInt() + 16
        override fun getIntrinsicHeight() = paint.textSize.toInt() + 16
        override fun setAlpha(alpha: Int) { paint.alpha = alpha }
        override fun setColorFilter(colorFilter: ColorFilter?) { paint.colorFilter = colorFilter }
        @Deprecated("Drawable's")
        override fun getOpacity() = PixelFormat.TRANSLUCENT
    }
}
