// The SalesIQ SDK's form entity, here with the form type only.
package com.zoho.livechat.android.modules.common.domain.entities

import com.google.gson.annotations.SerializedName

class Form {
    enum class Type {
        @SerializedName("conversation")
        Conversation,

        @SerializedName("traditional")
        Traditional
    }
}
