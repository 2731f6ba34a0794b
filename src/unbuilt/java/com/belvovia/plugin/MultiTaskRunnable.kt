/*
 * Runs one of several jobs chosen by classId and casts target to the type that job needs. The jobs
 * are bottom-sheet settling, an end-icon click, edge auto-scroll while a message is dragged, a
 * swipe animation, focusing input fields, a link long-press, post-init work, finishing a custom
 * action and an init reply. Any other id runs a TaskRunner worker loop. Branch 3 posts this same
 * object again and the default branch may submit it again, so classId and target are read anew on
 * each run and must not change while it is queued.
 */
package com.belvovia.plugin

import android.graphics.Rect
import android.text.style.ClickableSpan
import android.view.HapticFeedbackConstants
import android.widget.TextView

import androidx.core.view.ViewCompat
import androidx.recyclerview.widget.RecyclerView

import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.textfield.TextInputLayout
import com.zoho.livechat.android.config.LDChatConfig
import com.zoho.livechat.android.listeners.SalesIQCustomActionListener
import com.zoho.livechat.android.modules.common.ui.LauncherUtil
import com.zoho.livechat.android.modules.core.ui.helpers.MobilistenHelper
import com.zoho.livechat.android.modules.messages.ui.MessagesAdapter
import com.zoho.livechat.android.modules.messages.ui.helpers.MessageItemTouchHelper
import com.zoho.livechat.android.modules.messages.ui.helpers.`MessageItemTouchHelper$3`
import com.zoho.livechat.android.ui.adapters.viewholder.MessagesWidgetInputPhoneViewHolder
import com.zoho.livechat.android.ui.adapters.viewholder.MessagesWidgetInputUrlViewHolder
import com.zoho.livechat.android.utils.ChatLinkMovementMethod
import com.zoho.livechat.android.utils.LiveChatUtil

import io.flutter.SiqLoadingDialogBinding
import io.flutter.embedding.android.KeyboardManager.PerEventCallbackBuilder
import io.flutter.util.ViewUtils

import java.util.Hashtable
import java.util.concurrent.ThreadPoolExecutor
import java.util.logging.Level

import okhttp3.FormBody
import okhttp3.internal.concurrent.TaskRunner

class MultiTaskRunnable() : Runnable {
    var classId: Int = 0
    var target: Any? = null

    /**
     * The init block runs before the body of the two-argument constructor, which then overwrites
     * both fields, so only the no-argument form keeps classId 7 and a null target.
     */
    init {
        this.classId = 7
        this.target = null
    }

    override fun run() {
        var scrollY = 0
        when (this.classId) {
            // Clears isEventHandled, then continues the settle. While
            // viewDragHelper.continueSettling() reports more motion, continueSettlingToState is
            // called again with unrepliedCount as the target state. Once motion stops, a sheet
            // still in STATE_SETTLING is set to that state directly.
            1 -> {
                val builder = target as PerEventCallbackBuilder?
                builder!!.isEventHandled = false
                val behavior = builder.`this$0` as BottomSheetBehavior<*>
                val viewDragHelper = behavior.viewDragHelper
                if (viewDragHelper != null && viewDragHelper.continueSettling()) {
                    builder.continueSettlingToState(builder.unrepliedCount)
                } else if (behavior.state == BottomSheetBehavior.STATE_SETTLING) {
                    behavior.setStateInternal(builder.unrepliedCount)
                }
            }

            // Clicks the end icon, then jumpDrawablesToCurrentState ends any drawable transition
            // the click started, so the icon shows its final state at once.
            2 -> {
                val endIconView = (target as TextInputLayout?)!!.endLayout.endIconView
                endIconView!!.performClick()
                endIconView.jumpDrawablesToCurrentState()
            }

            3 -> {
                val messageItemTouchHelper = target as MessageItemTouchHelper?
                if (messageItemTouchHelper!!.mSelected != null) {
                    val now = System.currentTimeMillis()
                    // A start time of Long.MIN_VALUE means no auto-scroll is under way, so the
                    // first scrolling frame gets a duration of 0. Later frames get the time
                    // elapsed since scrolling began.
                    val scrollDuration =
                        if (messageItemTouchHelper.mDragScrollStartTimeInMs == Long.MIN_VALUE) 0L else (now - messageItemTouchHelper.mDragScrollStartTimeInMs)
                    val lm = messageItemTouchHelper.mRecyclerView.layoutManager
                    var scrollX = 0
                    // The Rect is created once and reused on later frames.
                    // calculateItemDecorationsForChild fills it with the decoration insets of the
                    // selected item.
                    if (messageItemTouchHelper.mTmpRect == null) {
                        messageItemTouchHelper.mTmpRect = Rect()
                    }
                    lm!!.calculateItemDecorationsForChild(
                        messageItemTouchHelper.mTmpRect!!,
                        (messageItemTouchHelper.mSelected as RecyclerView.ViewHolder).itemView
                    )
                    if (lm.canScrollHorizontally()) {
                        // leftDiff is how far the item's left edge, inset included, has passed the
                        // padded left edge. With mSelectedStartX 10, mDx -30, a left inset of 0
                        // and paddingLeft 8, curX is -20 and leftDiff is -28, so a leftward drag
                        // gives scrollX -28.
                        val curX = (messageItemTouchHelper.mSelectedStartX + messageItemTouchHelper.mDx).toInt()
                        val leftDiff = curX - messageItemTouchHelper.mTmpRect!!.left - messageItemTouchHelper.mRecyclerView.paddingLeft
                        if (messageItemTouchHelper.mDx < 0.0f && leftDiff < 0) {
                            scrollX = leftDiff
                        } else if (messageItemTouchHelper.mDx > 0.0f) {
                            // Only a positive overshoot of the right edge plus its inset, while
                            // dragging right, sets scrollX.
                            val rightDiff =
                                curX + (messageItemTouchHelper.mSelected as RecyclerView.ViewHolder).itemView.width + messageItemTouchHelper.mTmpRect!!.right - (messageItemTouchHelper.mRecyclerView.width - messageItemTouchHelper.mRecyclerView.paddingRight)
                            if (rightDiff > 0) {
                                scrollX = rightDiff
                            }
                        }
                    }
                    if (lm.canScrollVertically()) {
                        val curY = (messageItemTouchHelper.mSelectedStartY + messageItemTouchHelper.mDy).toInt()
                        val topDiff = curY - messageItemTouchHelper.mTmpRect!!.top - messageItemTouchHelper.mRecyclerView.paddingTop
                        if (messageItemTouchHelper.mDy < 0.0f && topDiff < 0) {
                            scrollY = topDiff
                        } else if (messageItemTouchHelper.mDy > 0.0f) {
                            // Example: with mSelectedStartY 500, mDy 40, item height 100, a bottom
                            // inset of 0, a RecyclerView height of 620 and no bottom padding, curY
                            // is 540 and bottomDiff is 540 + 100 + 0 - 620 = 20.
                            val bottomDiff = (curY + (messageItemTouchHelper.mSelected as RecyclerView.ViewHolder).itemView.height + messageItemTouchHelper.mTmpRect!!.bottom
                                    - (messageItemTouchHelper.mRecyclerView.height - messageItemTouchHelper.mRecyclerView.paddingBottom))
                            if (bottomDiff > 0) {
                                scrollY = bottomDiff
                            }
                        }
                    }
                    if (scrollX != 0) {
                        messageItemTouchHelper.mRecyclerView.width
                        // The raw overshoot is replaced by the callback's value, which is computed
                        // from the item's width, the overshoot and scrollDuration.
                        scrollX = messageItemTouchHelper.mCallback.interpolateOutOfBoundsScroll(
                            messageItemTouchHelper.mRecyclerView,
                            (messageItemTouchHelper.mSelected as RecyclerView.ViewHolder).itemView.width,
                            scrollX,
                            scrollDuration
                        )
                    }
                    if (scrollY != 0) {
                        messageItemTouchHelper.mRecyclerView.height
                        scrollY = messageItemTouchHelper.mCallback.interpolateOutOfBoundsScroll(
                            messageItemTouchHelper.mRecyclerView,
                            (messageItemTouchHelper.mSelected as RecyclerView.ViewHolder).itemView.height,
                            scrollY,
                            scrollDuration
                        )
                    }
                    // A frame with no scroll resets the start time, so the next overshoot measures
                    // its duration from zero again.
                    if (scrollX == 0 && scrollY == 0) {
                        messageItemTouchHelper.mDragScrollStartTimeInMs = Long.MIN_VALUE
                    } else {
                        if (messageItemTouchHelper.mDragScrollStartTimeInMs == Long.MIN_VALUE) {
                            messageItemTouchHelper.mDragScrollStartTimeInMs = now
                        }
                        messageItemTouchHelper.mRecyclerView.scrollBy(scrollX, scrollY)
                        val selected = messageItemTouchHelper.mSelected
                        if (selected != null) {
                            messageItemTouchHelper.moveIfNecessary(selected)
                        }
                        messageItemTouchHelper.mRecyclerView.removeCallbacks(messageItemTouchHelper.mScrollRunnable)
                        ViewCompat.sViewPropertyAnimatorMap
                        // Keep auto-scrolling on the next animation frame while the drag lasts
                        messageItemTouchHelper.mRecyclerView.postOnAnimation(this)
                    }
                }
            }

            // Marking the holder not recyclable before the animator starts keeps RecyclerView from
            // reusing its view while the animation plays.
            4 -> {
                val messageItemTouchHelperSwipe = target as `MessageItemTouchHelper$3`?
                messageItemTouchHelperSwipe!!.mViewHolder!!.setIsRecyclable(false)
                messageItemTouchHelperSwipe.mValueAnimator!!.start()
            }

            // Branches 5 and 6 do the same for phone and URL input holders: they focus the field
            // first and then show the keyboard for it.
            5 -> {
                val messagesWidgetInputPhoneViewHolder = target as MessagesWidgetInputPhoneViewHolder?
                messagesWidgetInputPhoneViewHolder!!.inputEditText!!.requestFocus()
                LiveChatUtil.showKeyboard(messagesWidgetInputPhoneViewHolder.inputEditText)
            }

            6 -> {
                val messagesWidgetInputUrlViewHolder = target as MessagesWidgetInputUrlViewHolder?
                messagesWidgetInputUrlViewHolder!!.inputEditText!!.requestFocus()
                LiveChatUtil.showKeyboard(messagesWidgetInputUrlViewHolder.inputEditText)
            }

            // On a link long-press, this flags the press on the movement method, gives haptic
            // feedback and clears the URL highlight before choosing to copy or to click.
            7 -> {
                val injector = target as SiqLoadingDialogBinding?
                val chatLinkMovementMethod = injector!!.siqLoadingDialogText as ChatLinkMovementMethod
                chatLinkMovementMethod.wasLongPressRegistered = true
                val textView = injector.rootView as TextView
                textView.performHapticFeedback(HapticFeedbackConstants.LONG_PRESS)
                chatLinkMovementMethod.removeUrlHighlightColor(textView)
                // Below, the values field of the built object is read as the link text and its
                // names field as the ClickableSpan.
                val builder = FormBody.Builder.ofSpan(
                    textView,
                    injector.siqLoadingDialogBox as ClickableSpan?
                )
                // With a long-click listener the link text is copied; without one, the span's own
                // onClick runs on the text view.
                val longClickListener = chatLinkMovementMethod.onLinkLongClickListener
                if (longClickListener != null) {
                    val messagesAdapter = longClickListener.`f$0` as MessagesAdapter?
                    var url = builder.values as String
                    // Strip mail and phone schemes before copying the link text
                    for (prefix in listOf("mailto:", "tel:")) {
                        if (url.startsWith(prefix)) {
                            url = url.removePrefix(prefix)
                        }
                    }
                    // Copies only when the stripped text is non-empty and the listener's
                    // MessagesAdapter is non-null. For a bare "tel:", url becomes empty and
                    // nothing is copied.
                    if ((if (url.length <= 0) null else messagesAdapter) != null) {
                        LiveChatUtil.copyText(url)
                    }
                } else {
                    (builder.names as ClickableSpan).onClick(textView)
                }
            }

            // Order matters here. Target goes to the operation callback under "libraryproperties",
            // then init completion is signalled, then the launcher is refreshed. An exception is
            // logged rather than thrown, and it skips the steps after it.
            8 -> try {
                val operationCallback = LDChatConfig.operationCallback
                if (operationCallback != null) {
                    operationCallback.handle("libraryproperties", target as Hashtable<Any, *>?)
                }
                MobilistenHelper.triggerOnInitCompleteListener(true)
                LauncherUtil.refreshLauncher(false)
            } catch (e: Exception) {
                LiveChatUtil.log(e)
            }

            // Target is the action name. The listener stored under it gets onSuccess, and the
            // entry is removed either way, so a second run with the same name finds nothing.
            9 -> {
                val actionsList = MobilistenPlugin.actionsList
                val actionName = target as String?
                val customActionListener = actionsList.get(actionName) as SalesIQCustomActionListener?
                if (customActionListener != null) {
                    customActionListener.onSuccess()
                }
                if (actionsList != null) {
                    actionsList.remove(actionName)
                }
            }

            10 -> {
                val mobilistenPluginInit = target as MobilistenPluginInit?
                val result = mobilistenPluginInit!!.result
                val isCallBackInvoked = mobilistenPluginInit.isCallBackInvoked!!
                // Here false means no reply has been sent yet. Setting the flag before calling
                // success sends "InitSuccess" at most once.
                if (!isCallBackInvoked[0]) {
                    isCallBackInvoked[0] = true
                    result!!.success("InitSuccess")
                }
            }

            else -> {
                // Worker loop: tasks are taken from the TaskRunner until awaitTaskToRun returns
                // null, which ends run().
                while (true) {
                    val taskRunner = target as TaskRunner
                    // The runner's lock is held only while waiting for a task; the task itself
                    // runs outside it.
                    val task = synchronized(taskRunner) {
                        taskRunner.awaitTaskToRun()
                    } ?: return
                    val queue = task.queue!!
                    val runner = target as TaskRunner
                    // Logging is decided once per task. startNs stays -1 when FINE logging is off
                    // and is read only when it is on.
                    val loggable: Boolean = TaskRunner.logger.isLoggable(Level.FINE)
                    var startNs: Long = -1L
                    if (loggable) {
                        queue.taskRunner.backend
                        startNs = System.nanoTime()
                        ViewUtils.`_access$log`(task, queue, "starting")
                    }
                    try {
                        // A throwing task ends this loop: the throwable is rethrown after the
                        // hand-over, and the finally block logs the failed run.
                        TaskRunner.`_access$runTask`(runner, task)
                    } catch (e: Throwable) {
                        try {
                            // Hand the loop over to a fresh worker before the failure propagates
                            (runner.backend.executor as ThreadPoolExecutor).execute(this)
                            throw e
                        } finally {
                            if (loggable) {
                                queue.taskRunner.backend
                                ViewUtils.`_access$log`(
                                    task,
                                    queue,
                                    "failed a run in " + ViewUtils.formatDuration(System.nanoTime() - startNs)
                                )
                            }
                        }
                    }
                    // Reached only when the task succeeded, since the catch always rethrows; the
                    // loop then waits for the next task.
                    if (loggable) {
                        queue.taskRunner.backend
                        ViewUtils.`_access$log`(
                            task,
                            queue,
                            "finished run in " + ViewUtils.formatDuration(System.nanoTime() - startNs)
                        )
                    }
                }
            }
        }
    }

    /**
     * Target must have the type that the chosen branch casts to. Otherwise run() throws
     * ClassCastException, or a NullPointerException where the branch uses !!.
     */
    constructor(classId: Int, target: Any?) : this() {
        this.classId = classId
        this.target = target
    }
}
