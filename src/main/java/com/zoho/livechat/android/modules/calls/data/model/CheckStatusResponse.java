/*
 * Gson model for the media status reply, reading the JSON "status" key; @Keep stops shrinking
 * tools from removing or renaming it.
 */
package com.zoho.livechat.android.modules.calls.data.model;

import androidx.annotation.Keep;

import com.google.gson.annotations.SerializedName;

@Keep
public final class CheckStatusResponse {
    @SerializedName(value = "status")
    private final String status;

    public CheckStatusResponse(final String status) {
        this.status = status;
    }

    public final String getStatus() {
        return status;
    }
}
