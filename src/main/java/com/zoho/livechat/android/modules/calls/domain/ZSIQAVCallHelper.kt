package com.zoho.livechat.android.modules.calls.domain

/**
 * The calls' helper for the process. Nothing is asked of it yet: a call's queue position only
 * loads it.
 */
object ZSIQAVCallHelper
