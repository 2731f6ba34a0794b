/*
 * Describes the JSON shape of channel settings so Gson can read them into Kotlin objects. The
 * outer Channel holds an enabled flag, a modifier and notifications, and the other nested types
 * model further sections. Every property is nullable, so a key missing from the payload comes
 * through as null.
 */
package com.zoho.livechat.android.modules.core.domain.entities

import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName

// Channel settings together with the nested data holders for JWT authentication,
// license info, message actions, missed chat end, modifier and notifications.
@Keep
class Channel {
    /**
     * Though declared as a private val set to null, this field is filled by Gson through
     * reflection during parsing, so null remains only when the key is absent.
     */
    @SerializedName("enabled")
    private val enabled: Boolean? = null

    @SerializedName("modifier")
    private val modifier: Modifier? = null

    @SerializedName("notifications")
    private val notifications: Notifications? = null

    /**
     * The field target puts each JSON name on the backing field that Gson reads. On a constructor
     * parameter the annotation would be ignored and the Kotlin name used instead.
     */
    @Keep
    data class Modifier(
        @field:SerializedName("id")
        val id: String?,
        @field:SerializedName("name")
        val name: String?
    )

    @Keep
    data class JwtAuthentication(
        @field:SerializedName("enabled")
        val enabled: Boolean?,
        @field:SerializedName("secret_key")
        val secretKey: String?
    )

    @Keep
    data class MissedChatEnd(
        @field:SerializedName("duration")
        val duration: String?,
        @field:SerializedName("enabled")
        val enabled: Boolean?
    )

    @Keep
    data class Notifications(
        @field:SerializedName("enabled")
        val enabled: Boolean?,
    )

    @Keep
    data class MessageActions(
        @field:SerializedName("enabled")
        val enabled: Boolean?,
        @field:SerializedName("operator")
        val operator: Operator?,
        @field:SerializedName("visitor")
        val visitor: Visitor?
    ) {
        /**
         * Operator and Visitor have the same shape, delete and edit flags, but are separate types
         * under the operator and visitor keys.
         */
        @Keep
        data class Operator(
            @field:SerializedName("delete")
            val delete: Boolean?,
            @field:SerializedName("edit")
            val edit: Boolean?
        )

        @Keep
        data class Visitor(
            @field:SerializedName("delete")
            val delete: Boolean?,
            @field:SerializedName("edit")
            val edit: Boolean?
        )
    }

    /**
     * Property names copy the lowercase run-together keys exactly, and planid is the only numeric
     * field.
     */
    @Keep
    data class LicenseInfo(
        @field:SerializedName("assistallowed")
        val assistallowed: Boolean?,
        @field:SerializedName("audiocall")
        val audiocall: Boolean?,
        @field:SerializedName("conversationallowed")
        val conversationallowed: Boolean?,
        @field:SerializedName("creditmask")
        val creditmask: Boolean?,
        @field:SerializedName("faqallowed")
        val faqallowed: Boolean?,
        @field:SerializedName("filesharing")
        val filesharing: Boolean?,
        @field:SerializedName("issiqscreenshare")
        val issiqscreenshare: Boolean?,
        @field:SerializedName("planid")
        val planid: Int?
    )

}
