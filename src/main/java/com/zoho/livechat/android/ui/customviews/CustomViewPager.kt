package com.zoho.livechat.android.ui.customviews

import android.content.Context
import android.util.AttributeSet
import android.widget.FrameLayout

/**
 * The home screen's pager for its conversations and knowledge base tabs. The knowledge base is
 * not part of this app, so the home shows its conversations in its fragment container and keeps
 * the pager hidden: it is a plain container.
 */
class CustomViewPager(context: Context, attrs: AttributeSet?) : FrameLayout(context, attrs)
