/*
 * Domain value holding one call status string, mapped from the JSON "status" key; @Keep keeps the
 * class and field through shrinking.
 */
package com.zoho.livechat.android.modules.calls.domain.entities;

import androidx.annotation.Keep;

import com.google.gson.annotations.SerializedName;

@Keep
public final class CallStatus {
    @SerializedName(value = "status")
    private final String status;

    public CallStatus(final String status) {
        this.status = status;
    }

    public final String getStatus() {
        return status;
    }
}
