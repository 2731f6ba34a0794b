/*
 * Handles text edits in one of two ways, chosen by which constructor was used. With a callback, it
 * forwards edits to it but drops any edit that arrives within 20 ms of the previous one. With a
 * field rendering and view, it copies the new text into the rendering's state, puts that rendering
 * on the view, validates it, and then fires the rendering's change callbacks.
 */
package zendesk.ui.android.internal

import android.os.SystemClock
import android.text.Editable
import android.text.TextWatcher

import zendesk.ui.android.conversation.form.FieldRendering
import zendesk.ui.android.conversation.form.FieldView

internal class ThrottledAfterTextChangedListener : TextWatcher {

    private val listener: ((Editable?) -> Unit)?
    private var lastTime: Long? = null
    private var textRendering: FieldRendering.Text? = null
    private var emailRendering: FieldRendering.Email? = null
    private var myCurrentView: FieldView? = null
    private var typeView: Int = 1


    /**
     * In callback mode, afterTextChanged only ever calls the listener, subject to the throttle.
     */
    constructor(
        listener: (Editable?) -> Unit) {
        this.listener = listener
    }

    // type 1 watches a text field, any other value an email field
    constructor(
        fieldRendering: FieldRendering, view: FieldView, type: Int) {
        listener = null
        myCurrentView = view
        typeView = type

        // The cast must match the type: type 1 needs a FieldRendering.Text and any other value
        // needs a FieldRendering.Email, otherwise a ClassCastException is thrown.
        when (type) {
            1 -> {
                textRendering = fieldRendering as FieldRendering.Text
            }
            else -> {
                emailRendering = fieldRendering as FieldRendering.Email
            }
        }
    }

    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}

    override fun afterTextChanged(s: Editable?) {
        if (listener != null) {
            // Only forward changes that arrive more than THROTTLE_MILLIS after the previous one
            val current = SystemClock.uptimeMillis()
            // lastTime is updated on every edit, so a steady burst stays suppressed: for edits at
            // 0, 10 and 25 ms, only the first is forwarded, because the gaps of 10 and 15 ms are
            // not above 20.
            val toCall = lastTime == null || Math.abs(current - lastTime!!) > THROTTLE_MILLIS
            lastTime = current

            if (toCall) {
                listener.invoke(s)
            }
        } else {
            when (this.typeView) {
                1 -> {
                    this.textRendering?.let {
                        // The copied rendering is set on the view before validation and the
                        // callbacks run, so all of them see the new text.
                        val copyState = it.state.copy(text = s.toString())
                        val copyRendering = it.copy(state = copyState)
                        this.myCurrentView?.rendering = copyRendering
                        this.myCurrentView?.validate(copyState, true)
                        it.onTextChanged(copyState.text ?: "")
                        it.onStateChanged(copyState)
                    }
                }
                else -> {
                    this.emailRendering?.let {
                        val copyState = it.state.copy(email = s.toString())
                        val copyRendering = it.copy(state = copyState)
                        this.myCurrentView?.rendering = copyRendering
                        this.myCurrentView?.validate(copyState, true)
                        it.onEmailChanged(copyState.email ?: "")
                        it.onStateChanged(copyState)
                    }
                }
            }
        }
    }

    companion object {
        /**
         * The smallest gap between edits, in milliseconds and exclusive, that lets an edit be
         * forwarded.
         */
        private val THROTTLE_MILLIS = 20L
    }
}
