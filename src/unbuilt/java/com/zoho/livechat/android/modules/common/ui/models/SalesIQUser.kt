/*
 * Carries a unique visitor id as a SalesIQAuth, kept by @Keep through shrinking.
 */
package com.zoho.livechat.android.modules.common.ui.models

import androidx.annotation.Keep
import com.zoho.livechat.android.modules.jwt.domain.entities.SalesIQAuth

@Keep
class SalesIQUser(
    val uniqueVisitorId: String
) : SalesIQAuth()
