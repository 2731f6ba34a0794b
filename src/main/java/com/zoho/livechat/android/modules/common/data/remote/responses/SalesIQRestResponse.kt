package com.zoho.livechat.android.modules.common.data.remote.responses

import com.google.gson.annotations.SerializedName

/**
 * The body of the server's REST answers: the data, and for lists whether more is left and the
 * time of the sync.
 */
data class SalesIQRestResponse<T>(
    @SerializedName("data") val data: T?,
    @SerializedName("more_data_available") val moreDataAvailable: Boolean?,
    @SerializedName("sync_time") val syncTime: Long?
)
