/*
 * Renders a list of SalesIQChat records as either chat rows or call-history rows, picking the
 * layout from each record's type. The caller assigns salesIQChats. getItemViewType maps each
 * record to a Type ordinal, and onCreateViewHolder builds the matching holder. onBindViewHolder
 * then fills the row from the record's numeric status, its last message, queue data and timers.
 * All call rows share the expandedCall state: the isExpanded predicate reads it and the toggle
 * callback writes it, so at most one call row is expanded at a time. Chat holders copy
 * clickListener when they are created, so the listener has to be set before rows are first
 * created.
 */
package com.zoho.livechat.android.ui.adapters

import android.app.Activity
import android.graphics.Color
import android.graphics.Typeface
import android.text.SpannableString
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.TextUtils
import android.text.style.ForegroundColorSpan
import android.text.style.StyleSpan
import android.view.LayoutInflater
import android.view.View
import android.view.View.GONE
import android.view.View.VISIBLE
import android.view.ViewGroup

import androidx.constraintlayout.widget.ConstraintSet
import androidx.core.content.res.ResourcesCompat
import androidx.recyclerview.widget.RecyclerView

import com.velrolin.app.R
import com.zoho.livechat.android.config.DeviceConfig
import com.zoho.livechat.android.databinding.ItemCallHistoryBinding
import com.zoho.livechat.android.image.MobilistenImageUtil
import com.zoho.livechat.android.models.SalesIQChat
import com.zoho.livechat.android.modules.calls.domain.ZSIQAVCallHelper
import com.zoho.livechat.android.modules.commonpreferences.domain.entities.PreferenceKey
import com.zoho.livechat.android.modules.conversations.ui.ConversationsHelper
import com.zoho.livechat.android.modules.conversations.ui.utils.ConversationsWaitingTimerUtil
import com.zoho.livechat.android.modules.conversations.ui.viewholders.CallHistoryItemViewHolder
import com.zoho.livechat.android.modules.core.ui.helpers.SalesIQPreferences
import com.zoho.livechat.android.modules.messages.domain.entities.Message
import com.zoho.livechat.android.parser.SmileyParser
import com.zoho.livechat.android.provider.MobilistenInitProvider
import com.zoho.livechat.android.ui.ChatWaitingTimer
import com.zoho.livechat.android.ui.adapters.viewholder.ConversationViewHolder
import com.zoho.livechat.android.utils.DateUtil
import com.zoho.livechat.android.utils.DepartmentsUtil
import com.zoho.livechat.android.utils.LiveChatUtil
import com.zoho.livechat.android.utils.DateUtil.changeDrawableColor
import com.zoho.livechat.android.utils.extensions.dpToPx
import com.zoho.livechat.android.utils.extensions.formattedTime
import com.zoho.livechat.android.utils.extensions.getColorAttribute
import com.zoho.livechat.android.utils.extensions.orZero
import com.zoho.livechat.android.utils.extensions.setRippleDrawable
import com.zoho.livechat.android.utils.extensions.unEscapeHtml
import com.zoho.salesiqembed.ktx.takeIfNotEmpty

import java.text.DecimalFormat

class ConversationAdapter : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    /**
     * Assigning this plain property triggers no refresh by itself. Every method reads it by index
     * with !!, so it must be non-null and match the count the RecyclerView last saw whenever rows
     * are bound.
     */
    var salesIQChats: List<SalesIQChat>? = null
    /**
     * The single call row currently shown expanded, or null when none is. Holders compare against
     * it with ==, and indexOf looks it up, so equality on SalesIQChat decides which row matches.
     */
    var expandedCall: SalesIQChat? = null
    /**
     * Copied into each chat holder inside onCreateViewHolder, so a later reassignment only reaches
     * holders created after it. Call rows never receive it.
     */
    var clickListener: OnItemClickListener? = null

    /**
     * The ordinals are the view-type integers handed to RecyclerView: Chat is 0 and Call is 1.
     */
    enum class Type {
        Chat, Call
    }

    /**
     * Any record type other than Chat or Call falls back to the chat layout, so an unknown type
     * still binds through the ConversationViewHolder branch.
     */
    override fun getItemViewType(position: Int): Int = when (salesIQChats!![position].type) {
        SalesIQChat.Type.Chat -> Type.Chat.ordinal
        SalesIQChat.Type.Call -> Type.Call.ordinal
        else -> Type.Chat.ordinal
    }

    /**
     * A null list gives zero rows, so RecyclerView never asks for view types or binds, and the !!
     * reads elsewhere are never reached in that state.
     */
    override fun getItemCount(): Int {
        return salesIQChats?.size ?: 0
    }

    override fun onCreateViewHolder(
        parent: ViewGroup,
        viewType: Int
    ): RecyclerView.ViewHolder {
        return if (viewType == Type.Call.ordinal) {
            val binding =
                ItemCallHistoryBinding.inflate(LayoutInflater.from(parent.context), parent, false)
            // The holder gets the binding, a predicate telling whether a record is the expanded
            // one, and a callback run when a call row is toggled.
            CallHistoryItemViewHolder(
                binding,
                { it == expandedCall }
            ) {
                // Toggles the expanded call item, collapsing the previously expanded one
                expandedCall = runCatching {
                    // Tapping the row that is already expanded redraws it and clears the state,
                    // which collapses it. For example, with A expanded, tapping A notifies A's
                    // index and sets expandedCall to null.
                    if (it == expandedCall) {
                        notifyItemChanged(salesIQChats?.indexOf(expandedCall) ?: 0)
                        null
                    } else {
                        // Tapping a different row first redraws the previously expanded one, so
                        // its next bind sees it no longer matches and collapses it. The tapped
                        // record then becomes expandedCall. With A expanded, tapping B notifies A
                        // and stores B.
                        expandedCall?.let {
                            notifyItemChanged(salesIQChats?.indexOf(expandedCall) ?: 0)
                        }
                        it
                    }
                }.getOrElse {
                    // Any exception inside the toggle is logged, and the expansion state ends as
                    // null rather than keeping a stale record.
                    LiveChatUtil.log(it)
                    null
                }
            }
        } else {
            // Chat rows look up their child views once here and cache them in the holder, so each
            // bind only reads fields.
            val view = LayoutInflater.from(parent.context).inflate(R.layout.siq_item_conversation, parent, false)
            ConversationViewHolder(view).apply {
                // This is a snapshot of the adapter's listener at creation time; the click handler
                // set in onBindViewHolder reads this holder copy.
                clickListener = this@ConversationAdapter.clickListener
                listparent = view.findViewById(R.id.siq_conversationlist_parent)
                attenderView = view.findViewById(R.id.siq_conversation_imageview)
                chatStatusImageView = view.findViewById(R.id.siq_chat_status_image_view)

                questionView = view.findViewById(R.id.siq_conversation_title)
                questionView.setTypeface(DeviceConfig.getInstance().mediumFont)

                subtextView = view.findViewById(R.id.siq_conversation_subtext)
                // Each bind first clears the subtitle text, and this minimum keeps the subtitle
                // line at least 20dp tall even when it ends up empty.
                subtextView.setMinimumHeight(20.dpToPx())

                timeView = view.findViewById(R.id.siq_conversation_time)
                timeView.setTypeface(DeviceConfig.getInstance().regularFont)

                progressBar = view.findViewById(R.id.siq_conversation_progressbar)
                sessionclock = view.findViewById(R.id.sessionclock)

                badgeView = view.findViewById(R.id.siq_conversation_badge)
                badgeView.setTypeface(DeviceConfig.getInstance().regularFont)
                // The unread badge background is a shape tinted with the theme's unread-badge
                // colour attribute. It is set once per holder, not per bind.
                badgeView.setBackground(
                    DateUtil.getBackgroundShape(
                        DateUtil.getColorAttribute(
                            badgeView.getContext(),
                            R.attr.siq_conversation_unreadbadge_backgroundcolor
                        )
                    )
                )

                statusView = view.findViewById(R.id.siq_conversation_status)
                statusView.setTypeface(DeviceConfig.getInstance().regularFont)
                statusIcon = view.findViewById(R.id.siq_conversation_statusIcon)
            }
        }
    }

    override fun onBindViewHolder(
        holder: RecyclerView.ViewHolder,
        position: Int
    ) {
        if (holder is ConversationViewHolder) {
            // The holder keeps the bound record. loadOperatorImage, handleLastMessageInfo and
            // setLastModifiedTime on the holder work from it.
            holder.salesIQChat = salesIQChats!![position]
            holder.loadOperatorImage(holder.attenderView)
            // Holders are recycled, so every bind resets the subtitle text and colour and hides
            // the spinner and status icons. A row that earlier showed a waiting spinner would
            // otherwise keep it.
            holder.subtextView.text = null
            holder.subtextView.setTextColor(getColorAttribute(holder.context, R.attr.siq_conversation_subtitle_textcolor))
            holder.progressBar.visibility = GONE
            holder.statusIcon.visibility = GONE
            holder.chatStatusImageView.visibility = GONE
            val status = holder.salesIQChat!!.status
            val statusView = holder.statusView
            val badgeView = holder.badgeView
            val questionView = holder.questionView
            val subtextView = holder.subtextView
            val sessionClock = holder.sessionclock
            // Status 3 and 4 are finished chats (missed and closed)
            if (status == 4 || status == 3) {
                if (status == 3) {
                    statusView.visibility = GONE
                    val lastMsg =
                        SmileyParser.getInstance().addSmileySpans(LiveChatUtil.unescapeHtml(holder.salesIQChat!!.question), null, true)
                    // The title is prefixed with the visit id when one exists. With visitid "42"
                    // and question "Hi", the title reads "#42 | Hi".
                    questionView.text = if (holder.salesIQChat!!.visitid != null && holder.salesIQChat!!.visitid!!.isNotEmpty()) {
                        "#" + holder.salesIQChat!!.visitid + " | " + lastMsg
                    } else {
                        "" + lastMsg
                    }
                    holder.chatStatusImageView.visibility = VISIBLE
                    // A missed time equal to the last initiation time selects the offline subtitle
                    // with the block icon; any other value selects the missed-chat subtitle with
                    // the missed icon.
                    if (holder.salesIQChat!!.missedTime == holder.salesIQChat!!.chatLastInitiatedTime) {
                        subtextView.text = subtextView.context.getString(R.string.siq_conversation_offline_sub_title)
                        holder.chatStatusImageView.setImageResource(R.drawable.ic_salesiq_block_stroked)
                    } else {
                        subtextView.text = subtextView.context.getString(R.string.siq_conversation_missed_chat_sub_title)
                        holder.chatStatusImageView.setImageResource(R.drawable.ic_salesiq_missed_stroked)
                    }
                    subtextView.setTextColor(DateUtil.getColorAttribute(subtextView.context, R.attr.siq_conversation_subtitle_textcolor))
                    sessionClock.visibility = GONE
                    badgeView.visibility = GONE
                } else if (status == 4) {
                    // A closed chat that had an attender shows that attender's name as the
                    // subtitle and no status icon.
                    if (!holder.salesIQChat!!.attenderName.isNullOrEmpty()) {
                        statusView.visibility = GONE
                        val lastMsg =
                            SmileyParser.getInstance().addSmileySpans(LiveChatUtil.unescapeHtml(holder.salesIQChat!!.question), null, true)
                        questionView.text = if (holder.salesIQChat!!.visitid != null && holder.salesIQChat!!.visitid!!.isNotEmpty()) {
                            "#" + holder.salesIQChat!!.visitid + " | " + lastMsg
                        } else {
                            "" + lastMsg
                        }
                        subtextView.text = SmileyParser.getInstance().addSmileySpans(LiveChatUtil.unescapeHtml(holder.salesIQChat!!.attenderName), null, true)
                        subtextView.setTextColor(DateUtil.getColorAttribute(subtextView.context, R.attr.siq_conversation_subtitle_textcolor))
                    } else {
                        holder.chatStatusImageView.visibility = VISIBLE
                        statusView.visibility = GONE
                        val lastMsg =
                            SmileyParser.getInstance().addSmileySpans(LiveChatUtil.unescapeHtml(holder.salesIQChat!!.question), null, true)
                        questionView.text = if (holder.salesIQChat!!.visitid != null && holder.salesIQChat!!.visitid!!.isNotEmpty()) {
                            "#" + holder.salesIQChat!!.visitid + " | " + lastMsg
                        } else {
                            "" + lastMsg
                        }
                        // Without an attender, a statusKey of "open" (case-insensitive) is shown
                        // as a missed chat; any other key is shown as offline.
                        if ("open".equals(holder.salesIQChat!!.statusKey, ignoreCase = true)) {
                            subtextView.text = subtextView.context.getString(R.string.siq_conversation_missed_chat_sub_title)
                            holder.chatStatusImageView.setImageResource(R.drawable.ic_salesiq_missed_stroked)
                        } else {
                            subtextView.text = subtextView.context.getString(R.string.siq_conversation_offline_sub_title)
                            holder.chatStatusImageView.setImageResource(R.drawable.ic_salesiq_block_stroked)
                        }
                        subtextView.setTextColor(DateUtil.getColorAttribute(subtextView.context, R.attr.siq_conversation_subtitle_textcolor))
                    }
                    badgeView.visibility = GONE
                    sessionClock.visibility = GONE
                }
            } else {
                // Statuses other than 3 and 4 get the status pill, a shape with a 10dp radius
                // tinted from the theme's status background attribute.
                statusView.visibility = VISIBLE
                statusView.background = DateUtil.getBackgroundShape(
                    DateUtil.getColorAttribute(
                        statusView.context,
                        R.attr.siq_conversation_status_backgroundcolor
                    ), DeviceConfig.dpToPx(10f), 0, 0
                )
                statusView.setText(R.string.livechat_conversation_status)
                // Status 2 puts the attender name in the title and the last message info in the
                // subtitle. The timer branch below may later replace that subtitle.
                if (holder.salesIQChat!!.status == 2) {
                    questionView.text =
                        LiveChatUtil.unescapeHtml(holder.salesIQChat!!.attenderName)
                    holder.handleLastMessageInfo(subtextView, holder.salesIQChat!!)
                } else if (holder.salesIQChat!!.status == 1 || holder.salesIQChat!!.status == 5) {
                    // Statuses 1 and 5 put the last message in the title and use the subtitle for
                    // a waiting text.
                    holder.handleLastMessageInfo(questionView, holder.salesIQChat!!)
                    val proactiveChid =
                        DeviceConfig.getPreferences().getString("proactive_chid", null)
                    // Because && binds tighter than ||, the spinner and details text show when any
                    // of these holds. The chid is "temp_chid"; the chat is triggered; the chid
                    // matches the stored proactive chid while the proactive form context is
                    // started; or convID equals chid.
                    if (holder.salesIQChat!!.chid != null && (holder.salesIQChat!!.chid!!.equals("temp_chid", ignoreCase = true) || holder.salesIQChat!!.isTriggeredChat() || proactiveChid != null && holder.salesIQChat!!.chid!!.equals(proactiveChid, ignoreCase = true) && LiveChatUtil.isProActiveFormContextStarted()) || holder.salesIQChat!!.convID != null && holder.salesIQChat!!.convID!!.equals(holder.salesIQChat!!.chid)
                    ) {
                        holder.progressBar.visibility = VISIBLE
                        subtextView.text = subtextView.context.getString(R.string.livechat_conversation_subtitle_waiting_details)
                    } else {
                        subtextView.text = subtextView.context.getString(R.string.livechat_operator_waiting_response)
                    }
                } else {
                    // For the remaining statuses the title falls back in order: attender name,
                    // then a department phrase, then the last message info.
                    holder.handleLastMessageInfo(subtextView, holder.salesIQChat!!)
                    if (holder.salesIQChat!!.attenderName != null && holder.salesIQChat!!.attenderName!!.isNotEmpty()) {
                        questionView.text =
                            LiveChatUtil.unescapeHtml(holder.salesIQChat!!.attenderName)
                    } else if (holder.salesIQChat!!.departmentName != null && holder.salesIQChat!!.departmentName!!.isNotEmpty()) {
                        val deptName = holder.salesIQChat!!.departmentName!!
                        val deptNameLen =
                            if (holder.salesIQChat!!.departmentName != null) holder.salesIQChat!!.departmentName!!.length else 0
                        var desc = SpannableStringBuilder()
                        if (deptNameLen > 0) {
                            desc = SpannableStringBuilder()
                            desc.append(
                                questionView.context.getString(
                                    R.string.livechat_conversation_in_dept,
                                    deptName
                                )
                            )
                            // This bolds the final deptNameLen characters of the formatted text,
                            // which matches the department name when the string resource ends with
                            // it. With a formatted length of 8 and "Sales" (5), the span covers 3
                            // to 8.
                            desc.setSpan(
                                StyleSpan(Typeface.BOLD),
                                desc.length - deptNameLen,
                                desc.length,
                                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
                            )
                        }
                        if (!TextUtils.isEmpty(holder.salesIQChat!!.attenderName)) {
                            desc.append(
                                questionView.context.getString(
                                    R.string.livechat_conversation_with_attender,
                                    holder.salesIQChat!!.attenderName
                                )
                            )
                            desc.setSpan(
                                StyleSpan(Typeface.BOLD),
                                desc.length - holder.salesIQChat!!.attenderName!!.length,
                                desc.length,
                                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
                            )
                        }
                        questionView.text = desc
                    } else {
                        holder.handleLastMessageInfo(questionView, holder.salesIQChat!!)
                    }
                }
                // A positive remainingTime on status 2 turns the subtitle into an end-chat
                // countdown. It is the number, a space and the unit label from
                // timebreakstrings[12], with leading and trailing characters at or below space
                // trimmed. For example, 5 gives "5" followed by that label. The badge is hidden in
                // this case.
                if (holder.salesIQChat!!.status == 2 && holder.salesIQChat!!.remainingTime > 0) {
                    sessionClock.visibility = VISIBLE
                    sessionClock.setColorFilter(
                        DateUtil.getColorAttribute(
                            sessionClock.context,
                            R.attr.siq_conversation_timer_iconcolor
                        )
                    )
                    subtextView.text = subtextView.context.getString(
                        R.string.livechat_conversation_endchat_timer,
                        (holder.salesIQChat!!.remainingTime.toString() + " " + DateUtil.timebreakstrings[12].trim { it <= ' ' }).trim { it <= ' ' }
                    )
                    subtextView.setTextColor(
                        DateUtil.getColorAttribute(
                            subtextView.context,
                            R.attr.siq_conversation_timer_textcolor
                        )
                    )
                    badgeView.visibility = GONE
                } else if (holder.salesIQChat!!.unreadCount > 0 && holder.salesIQChat!!.lastMessage != null && holder.salesIQChat!!.lastMessage!!.sender != null && !holder.salesIQChat!!.lastMessage!!.sender!!.equals(
                        LiveChatUtil.getAnnonID()
                    )
                ) {
                    subtextView.setTextColor(
                        getColorAttribute(
                            holder.context,
                            R.attr.siq_conversation_sub_title_text_color_bold
                        )
                    )
                    sessionClock.visibility = GONE
                    badgeView.visibility = VISIBLE
                    badgeView.text = holder.salesIQChat!!.unreadCount.toString()
                } else {
                    sessionClock.visibility = GONE
                    badgeView.visibility = GONE
                    subtextView.setTextColor(
                        DateUtil.getColorAttribute(
                            subtextView.context,
                            R.attr.siq_conversation_subtitle_textcolor
                        )
                    )
                }
                // A countdown from an earlier bind of this row must not write over what this bind shows.
                holder.waitingTimer?.cancel()
                // Queue and waiting-timer text apply only to statuses 1, 5 and 2, and it
                // overwrites any subtitle set above.
                if (holder.salesIQChat!!.status == 1 || holder.salesIQChat!!.status == 5 || holder.salesIQChat!!.status == 2) {
                    if (holder.salesIQChat!!.canShowQueue() && holder.salesIQChat!!.queuePosition > 0) {
                        // The "00" pattern pads the position to two digits: 3 becomes "03", while
                        // 12 stays "12".
                        val formatter = DecimalFormat("00")
                        var builder = SpannableStringBuilder()
                        val chatDepartments = DepartmentsUtil.getValidChatDepartments(
                            null, holder.salesIQChat!!.convID,
                            holder.salesIQChat!!.status == 5
                        )
                        // With more than one valid department, the subtitle is prefixed with the
                        // department name and " | ". The queue colour span then starts after those
                        // 3 separator characters; with "Sales", it starts at index 8.
                        if (chatDepartments != null && chatDepartments.size > 1) {
                            val departmentStr = SpannableString(
                                holder.salesIQChat!!.departmentName + " | " + if (ConversationsHelper.canShowQueuePosition()) {
                                    subtextView.context.resources.getString(
                                        R.string.livechat_conversation_subtitle_queue_position,
                                        formatter.format(holder.salesIQChat!!.queuePosition.toLong())
                                    )
                                } else {
                                    subtextView.context.getString(R.string.livechat_chat_queue_banner_title)
                                }
                            )
                            builder.append(departmentStr)
                            builder.setSpan(
                                ForegroundColorSpan(
                                    getColorAttribute(
                                        subtextView.context,
                                        R.attr.siq_conversation_subtitle_queue_text_color
                                    )
                                ),
                                holder.salesIQChat!!.departmentName!!.length + 3,
                                departmentStr.length,
                                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
                            )
                            subtextView.setTextColor(
                                getColorAttribute(
                                    subtextView.context,
                                    R.attr.siq_conversation_subtitle_textcolor
                                )
                            )
                        } else {
                            // With one or no valid department, only the queue text is shown, and
                            // the whole subtitle takes the queue colour.
                            builder.append(
                                if (ConversationsHelper.canShowQueuePosition()) {
                                    subtextView.context.resources.getString(
                                        R.string.livechat_conversation_subtitle_queue_position,
                                        formatter.format(holder.salesIQChat!!.queuePosition.toLong())
                                    )
                                } else {
                                    subtextView.context.getString(R.string.livechat_chat_queue_banner_title)
                                }
                            )
                            subtextView.setTextColor(
                                DateUtil.getColorAttribute(
                                    subtextView.context,
                                    R.attr.siq_conversation_subtitle_queue_text_color
                                )
                            )
                        }
                        subtextView.text = builder
                    } else {
                        val timerLimit = LiveChatUtil.getChatWaitingTime()
                        // The seconds left are computed from the chat's timer start time and the
                        // configured waiting-time limit.
                        val chatWaitingTime =
                            LiveChatUtil.getTimeRemaining(
                                holder.salesIQChat!!.waitingTimerStartTime,
                                LiveChatUtil.getInteger(
                                    LiveChatUtil.getChatWaitingTime()
                                )
                            )
                        // By operator precedence this reads (timerLimit > 0 && status == 1) ||
                        // status == 5, so status 5 enters regardless of the limit.
                        if (timerLimit > 0 && holder.salesIQChat!!.status == 1 || holder.salesIQChat!!.status == 5) {
                            if (holder.waitingTimer != null) {
                                holder.waitingTimer!!.cancel()
                            }
                            if (chatWaitingTime > 0) {
                                // The remaining seconds are converted to milliseconds; for
                                // example, 90 becomes 90000L. The holder registers as a listener,
                                // so timer events reach this row until the next bind cancels the
                                // timer.
                                holder.waitingTimer =
                                    ChatWaitingTimer(
                                        holder.salesIQChat!!.chid,
                                        chatWaitingTime.toLong() * 1000L
                                    ).also { it.listeners.add(holder) }
                                holder.waitingTimer!!.start()
                                // After a timer starts, the chat is handed to
                                // ConversationsWaitingTimerUtil.addToWaitingTimerQueueIfNeeded.
                                ConversationsWaitingTimerUtil.addToWaitingTimerQueueIfNeeded(holder.salesIQChat)
                            }
                        }
                    }
                    if (holder.salesIQChat!!.status == 2 && holder.waitingTimer != null) {
                        holder.waitingTimer!!.cancel()
                    }
                }
            }
            holder.setLastModifiedTime(holder.timeView)
            val salesIQChat = holder.salesIQChat
            // The click handler captures the record bound now and posts to the UI thread through
            // holder.context, which the cast requires to be an Activity.
            holder.itemView.setOnClickListener { v: View? ->
                (holder.context as Activity).runOnUiThread {
                    if (holder.clickListener != null) {
                        holder.clickListener!!.onItemClick(salesIQChat)
                    }
                }
            }
            // The constraints are cloned from the current layout, so only the subtitle's start
            // anchor changes. It sits after the spinner when the spinner or session clock is
            // visible, and otherwise lines up with the title's start.
            val set = ConstraintSet()
            set.clone(holder.listparent)
            if (holder.progressBar.visibility == VISIBLE || holder.sessionclock.visibility == VISIBLE) {
                set.connect(
                    R.id.siq_conversation_subtext,
                    ConstraintSet.START,
                    R.id.siq_conversation_progressbar,
                    ConstraintSet.END
                )
            } else {
                set.connect(
                    R.id.siq_conversation_subtext,
                    ConstraintSet.START,
                    R.id.siq_conversation_title,
                    ConstraintSet.START
                )
            }
            set.applyTo(holder.listparent)
        } else if (holder is CallHistoryItemViewHolder) {
            val salesIQChat = salesIQChats!![position]
            val binding = holder.binding
            holder.salesIQChat = salesIQChat
            // A failure while setting the ripple background is logged and does not stop the rest
            // of the bind.
            runCatching {
                binding.root.setRippleDrawable(
                    getColorAttribute(holder.context, R.attr.siq_conversation_listitem_backgroundcolor, -1f)
                )
            }.onFailure {
                LiveChatUtil.log(it)
            }
            // Both branches set padding and background explicitly because holders are reused. A
            // cancelled call shows a block icon inside a grey circle padded by 10dp, while other
            // calls show the operator image with no padding.
            if (salesIQChat.media?.status != SalesIQChat.Media.Status.CANCELLED) {
                holder.loadOperatorImage(binding.siqUserDp)
                binding.siqUserDp.run {
                    setBackgroundColor(Color.TRANSPARENT)
                    setPadding(0, 0, 0, 0)
                }
            } else {
                binding.siqUserDp.run {
                    setPadding(10.dpToPx(), 10.dpToPx(), 10.dpToPx(), 10.dpToPx())
                    background = changeDrawableColor(
                        context, R.drawable.salesiq_circle_bg,
                        getColorAttribute(context, R.attr.siq_grey, -1f)
                    )
                    MobilistenImageUtil.loadImage(
                        imageView = this,
                        resourceId = R.drawable.ic_salesiq_block,
                        isCircle = true
                    )
                }
            }
            // The flag is read from a boolean resource and defaults to true when the application
            // or its resources are unavailable. In that case the title starts as null here.
            val utiliseConversationAttributesOnlyForCallScreen = MobilistenInitProvider.application()?.resources
                ?.getBoolean(R.bool.zsiq_utilise_conversation_attributes_only_for_call_screen) ?: true
            // When the flag is false, the title comes from the extras' non-empty additional info,
            // or else from the non-empty name in the chat attributes.
            var callTitle: String? = if (!utiliseConversationAttributesOnlyForCallScreen) {
                salesIQChat.extras?.attributes?.additionalInfo?.takeIfNotEmpty() ?: run {
                    salesIQChat.extras?.call
                    ConversationsHelper.getChatDetails.getAttributes().data?.name?.takeIf { it.isNotEmpty() }
                }
            } else {
                null
            }
            // Only ongoing, connected or ended calls show the operator's name; the rest show the brand name
            if (salesIQChat.status != 1 && salesIQChat.status != 2 && salesIQChat.status != 4) {
                callTitle = ZSIQAVCallHelper.getBrandName()
            } else if (callTitle == null) {
                // The attender name is used only when the CallsOperatorNameVisibility preference
                // is true (default true) and the unescaped name is non-empty; otherwise the brand
                // name is used.
                callTitle = salesIQChat.attenderName?.unEscapeHtml()
                    ?.takeIf { SalesIQPreferences.getBoolean(PreferenceKey.CallsOperatorNameVisibility, true) }
                    ?.takeIf { it.isNotEmpty() }
                    ?: ZSIQAVCallHelper.getBrandName()
            }
            binding.siqCallTitleContent.text =
                SmileyParser.getInstance().addSmileySpans(Message.DisplayName(callTitle, true))
            binding.siqCallSubTitleContent.text = salesIQChat.getLastMessageContentForCall(holder.context)
            holder.setLastModifiedTime(binding.siqLastModifiedTime)
            // The icon is chosen by status. A call not in status 3 or 4 gets the queue phone icon
            // when it is queued, otherwise the plain phone icon. Status 3 that was not cancelled
            // gets the missed icon. Every other case depends on the media status. For example,
            // status 4 with OUTGOING gives the outgoing icon, status 3 with CANCELLED gives the
            // missed icon, and a null result clears the image.
            val callStatusDrawableRes: Int? = when {
                holder.salesIQChat?.status != 4 && holder.salesIQChat?.status != 3 -> {
                    if (holder.salesIQChat?.canShowQueue() == true && holder.salesIQChat?.queuePosition.orZero() > 0) {
                        R.drawable.ic_salesiq_phone_queue_outline
                    } else {
                        R.drawable.ic_salesiq_phone_outline
                    }
                }

                holder.salesIQChat?.status == 3 && holder.salesIQChat?.media?.status != SalesIQChat.Media.Status.CANCELLED -> {
                    R.drawable.ic_salesiq_missed_stroked
                }

                else -> when (holder.salesIQChat?.media?.status) {
                    SalesIQChat.Media.Status.OUTGOING -> R.drawable.ic_salesiq_outgoing
                    SalesIQChat.Media.Status.MISSED, SalesIQChat.Media.Status.CANCELLED -> R.drawable.ic_salesiq_missed_stroked
                    else -> null
                }
            }
            val callStatusDrawable = callStatusDrawableRes?.let {
                ResourcesCompat.getDrawable(holder.context.resources, it, holder.context.theme)
            }
            binding.siqCallStatus.setImageDrawable(callStatusDrawable)
            binding.siqCallDepartmentName.text = holder.salesIQChat?.departmentName
            binding.siqCallDateAndTime.text =
                holder.salesIQChat?.chatLastInitiatedTime?.formattedTime(
                    "dd/MM/yyyy, HH:mm",
                    "dd/MM/yyyy, hh:mm aa"
                )
            // Expansion is reapplied on every bind, so a recycled holder never keeps another
            // record's expanded state.
            if (holder.isExpanded(salesIQChat)) {
                holder.expand()
            } else {
                holder.collapse()
            }
        }
    }
}
