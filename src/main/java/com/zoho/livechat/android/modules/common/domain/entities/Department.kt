/*
 * Gson-mapped department record whose properties each bind to a JSON key through @SerializedName,
 * so renaming a Kotlin property does not change which field it reads.
 */
package com.zoho.livechat.android.modules.common.domain.entities

import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName

@Keep
data class Department(
    @SerializedName("bot_users") val botUsers: List<Any>,
    @SerializedName("dname") val displayName: String,
    @SerializedName("id") val id: Long,
    @SerializedName("is_engaged") val isEngaged: Boolean,
    @SerializedName("is_only_bot_available") val isOnlyBotAvailable: Boolean,
    @SerializedName("name") val name: String,
    @SerializedName("status") val status: Boolean,
    @SerializedName("users") val users: List<Long>,
)
