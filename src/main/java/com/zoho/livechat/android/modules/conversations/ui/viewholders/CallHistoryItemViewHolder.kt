/*
 * Shows one call-history row that toggles between a collapsed and an expanded state by animating
 * its own height. A tap first hands the bound chat to clickListener and then asks isExpanded which
 * state to show, so the caller owns the expanded flag and must update it inside the listener.
 * expand and collapse both take the row's current height and its wrap-content height with the
 * details group shown or hidden. They animate the layout height between the two, then on finish
 * restore WRAP_CONTENT and recolour the three text views.
 */
package com.zoho.livechat.android.modules.conversations.ui.viewholders

import android.animation.Animator
import android.animation.PropertyValuesHolder
import android.animation.ValueAnimator
import android.view.View
import android.view.ViewGroup
import com.zoho.livechat.android.databinding.ItemCallHistoryBinding
import com.zoho.livechat.android.models.SalesIQChat
import com.velrolin.app.R
import com.zoho.livechat.android.utils.extensions.getColorAttribute

/**
 * isExpanded and clickListener both receive the salesIQChat inherited from
 * ConversationBaseViewHolder, which may be null.
 */
class CallHistoryItemViewHolder(
    val binding: ItemCallHistoryBinding,
    val isExpanded: (SalesIQChat?) -> Boolean,
    val clickListener: (SalesIQChat?) -> Unit
) : ConversationBaseViewHolder(binding.root) {

    init {
        binding.root.setOnClickListener {
            clickListener(salesIQChat)
            // The listener runs before the check, so a state change made inside clickListener
            // decides which direction the row animates.
            if (isExpanded(salesIQChat)) expand() else collapse()
        }
    }

    fun expand() {
        with(binding) {
            // Showing the group first lets the wrap-content measure below include the details.
            group.visibility = View.VISIBLE
            val viewToExpand = root
            // Without a parent there is no width to measure against, so only the group's
            // visibility changes and no animation runs.
            if (viewToExpand.parent != null) {
                // Read before re-measuring, so this is the height from the last layout pass, i.e.
                // the collapsed row.
                val targetHeight: Int = viewToExpand.measuredHeight
                val widthSpec: Int =
                    View.MeasureSpec.makeMeasureSpec((viewToExpand.parent as ViewGroup).width, View.MeasureSpec.EXACTLY)
                val wrapContentMeasureSpec: Int =
                    View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED)
                // Exact parent width with unspecified height yields the full natural height; e.g.
                // a 72 px row may measure 180 px here, and the animation then runs 72 to 180 over
                // 150 ms.
                viewToExpand.measure(widthSpec, wrapContentMeasureSpec)
                val targetHeightExpand: Int = viewToExpand.measuredHeight
                val finalmatchParentMeasureSpec: Int =
                    View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.EXACTLY)
                viewToExpand.measure(widthSpec, finalmatchParentMeasureSpec)
                val animators =
                    ValueAnimator.ofPropertyValuesHolder(PropertyValuesHolder.ofInt("height", targetHeight, targetHeightExpand))
                animators.duration = 150

                // The "height" holder is bound to no object, so each frame's value is copied into
                // layoutParams by hand, and reassigning layoutParams requests a new layout.
                animators.addUpdateListener { valueAnimator ->
                    val layoutParams: ViewGroup.LayoutParams = viewToExpand.layoutParams
                    layoutParams.height = (valueAnimator.animatedValue as Int)
                    viewToExpand.layoutParams = layoutParams
                }

                animators.addListener(object : Animator.AnimatorListener {
                    override fun onAnimationEnd(animation: Animator) {
                        // Back to WRAP_CONTENT so the row can still resize to later content
                        // instead of staying pinned to the last animated pixel height.
                        viewToExpand.layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT
                        viewToExpand.requestLayout()
                        // Expanded rows use the primary text colour; collapse switches the same
                        // three views to the tertiary colour.
                        val titleColor = viewToExpand.context
                            .getColorAttribute(R.attr.siq_text_primary_color, -1f)
                        binding.siqCallTitleContent.setTextColor(titleColor)
                        binding.siqCallSubTitleContent.setTextColor(titleColor)
                        binding.siqLastModifiedTime.setTextColor(titleColor)
                    }

                    override fun onAnimationStart(animation: Animator) {

                    }

                    override fun onAnimationCancel(animation: Animator) {

                    }

                    override fun onAnimationRepeat(animation: Animator) {

                    }
                })
                animators.start()
            }
        }
    }

    fun collapse(){
        with(binding) {
            // Hiding the group before measuring lets the wrap-content pass below find the
            // collapsed height.
            this.group.visibility = View.GONE
            val viewToCollapse = this.root
            // Changing visibility does not refresh measuredHeight, so this is still the expanded
            // height from the last layout.
            val targetHeight: Int = viewToCollapse.measuredHeight
            // Hides the details once the collapse animation has finished
            val collapseEndAction = { this.group.visibility = View.GONE }
            if (viewToCollapse.parent != null) {
                val widthSpec: Int = View.MeasureSpec.makeMeasureSpec((viewToCollapse.parent as ViewGroup).width, View.MeasureSpec.EXACTLY)
                val wrapContentMeasureSpec: Int = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED)
                viewToCollapse.measure(widthSpec, wrapContentMeasureSpec)
                val targetHeightCollapse: Int = viewToCollapse.measuredHeight
                // The group is shown again so its content stays visible while the row shrinks;
                // collapseEndAction hides it when the 200 ms animation ends.
                this.group.visibility = View.VISIBLE
                val finalmatchParentMeasureSpec: Int = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.EXACTLY)
                viewToCollapse.measure(widthSpec, finalmatchParentMeasureSpec)
                val animators = ValueAnimator.ofPropertyValuesHolder(PropertyValuesHolder.ofInt("height", targetHeight, targetHeightCollapse))
                animators.duration = 200

                animators.addUpdateListener { valueAnimator ->
                    val layoutParams: ViewGroup.LayoutParams = viewToCollapse.layoutParams
                    layoutParams.height = (valueAnimator.animatedValue as Int)
                    viewToCollapse.layoutParams = layoutParams
                }

                animators.addListener(object : Animator.AnimatorListener {
                    override fun onAnimationEnd(animation: Animator) {
                        collapseEndAction()
                        viewToCollapse.layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT
                        viewToCollapse.requestLayout()
                        val titleColor = viewToCollapse.context
                            .getColorAttribute( R.attr.siq_text_tertiary_color,-1f)
                        binding.siqCallTitleContent.setTextColor(titleColor)
                        binding.siqCallSubTitleContent.setTextColor(titleColor)
                        binding.siqLastModifiedTime.setTextColor(titleColor)
                    }

                    override fun onAnimationStart(animation: Animator) {

                    }

                    override fun onAnimationCancel(animation: Animator) {

                    }

                    override fun onAnimationRepeat(animation: Animator) {

                    }
                })
                animators.start()
            }
        }
    }
}
