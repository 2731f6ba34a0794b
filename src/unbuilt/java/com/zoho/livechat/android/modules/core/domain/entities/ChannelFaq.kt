/*
 * Describes a chat channel's settings as data classes that Gson fills from JSON, nested to mirror
 * the objects they are read from. Channel holds top-level rating and feedback flags plus a
 * Resources object. Resources keeps only a code string, so Faq and Article, which are declared
 * inside it but are not its fields, must be parsed on their own. Every property is a val, so each
 * instance is a fixed value read by plain property access.
 */
package com.zoho.livechat.android.modules.core.domain.entities

import androidx.annotation.Keep
import androidx.annotation.Nullable
import com.google.gson.annotations.SerializedName

@Keep
data class Channel(
    @Nullable
    @SerializedName("language")
    val language: String?,
    @SerializedName("enabled") val enabled: Boolean?,
    @Nullable @SerializedName("rating_scale") val ratingScale: Int,
    @Nullable
    @SerializedName("feedback_comments_enabled")
    val feedbackCommentsEnabled: Boolean,
    @Nullable
    @SerializedName("give_rating_post_chat")
    val showRating: Boolean,
    @Nullable
    @SerializedName("resources")
    val resource: Resources?,
    ) {
    /**
     * Maps the resources object to its code string alone. The types nested below are not
     * constructor parameters here, so parsing a Channel never fills them.
     */
    @Keep
    data class Resources(
        @SerializedName("code")
        val code: String?,
    )
    {
        /**
         * FAQ display options. Every field is nullable, so a missing key reads as null rather than
         * a default. sortType stays a raw string with no fixed set of values, and customTitle
         * holds the custom_title object, whose keys are locale codes.
         */
        @Keep
        data class Faq(
            @SerializedName("allow_likes")
            val allowLikes: Boolean?,
            @SerializedName("categorial_view")
            val categorialView: Boolean?,
            @SerializedName("custom_title")
            val customTitle: CustomTitle?,
            @SerializedName("default_language")
            val defaultLanguage: DefaultLanguage?,
            @SerializedName("enabled")
            val enabled: Boolean?,
            @SerializedName("merge_department")
            val mergeDepartment: Boolean?,
            @SerializedName("show_creator_image")
            val showCreatorImage: Boolean?,
            @SerializedName("sort_type")
            val sortType: String?
        )
        {
            /**
             * Uses one nullable property per locale key rather than a map, so choosing a title
             * means picking the matching property by hand. For example, a Brazilian Portuguese
             * locale needs ptBr, which is separate from pt. Keys mix forms such as fa_IR and
             * zh_tw, and he and iw are distinct keys, so a lookup may need to check both.
             */
            @Keep
            data class CustomTitle(
                @SerializedName("ar") val ar: String?,
                @SerializedName("bg") val bg: String?,
                @SerializedName("bn") val bn: String?,
                @SerializedName("ca") val ca: String?,
                @SerializedName("cs") val cs: String?,
                @SerializedName("da") val da: String?,
                @SerializedName("de") val de: String?,
                @SerializedName("el") val el: String?,
                @SerializedName("en") val en: String?,
                @SerializedName("es") val es: String?,
                @SerializedName("fa_IR") val faIR: String?,
                @SerializedName("fi") val fi: String?,
                @SerializedName("fil") val fil: String?,
                @SerializedName("fr") val fr: String?,
                @SerializedName("ga") val ga: String?,
                @SerializedName("gu") val gu: String?,
                @SerializedName("he") val he: String?,
                @SerializedName("hi") val hi: String?,
                @SerializedName("hr") val hr: String?,
                @SerializedName("hu") val hu: String?,
                @SerializedName("hy") val hy: String?,
                @SerializedName("id") val id: String?,
                @SerializedName("it") val it: String?,
                @SerializedName("iw") val iw: String?,
                @SerializedName("ja") val ja: String?,
                @SerializedName("ka") val ka: String?,
                @SerializedName("kk") val kk: String?,
                @SerializedName("kn") val kn: String?,
                @SerializedName("ko") val ko: String?,
                @SerializedName("ml") val ml: String?,
                @SerializedName("mr") val mr: String?,
                @SerializedName("nb") val nb: String?,
                @SerializedName("nl") val nl: String?,
                @SerializedName("or") val or: String?,
                @SerializedName("pa") val pa: String?,
                @SerializedName("pl") val pl: String?,
                @SerializedName("pt") val pt: String?,
                @SerializedName("pt_br") val ptBr: String?,
                @SerializedName("ro") val ro: String?,
                @SerializedName("ru") val ru: String?,
                @SerializedName("sk") val sk: String?,
                @SerializedName("sl") val sl: String?,
                @SerializedName("sv") val sv: String?,
                @SerializedName("ta") val ta: String?,
                @SerializedName("te") val te: String?,
                @SerializedName("th") val th: String?,
                @SerializedName("tr") val tr: String?,
                @SerializedName("uk") val uk: String?,
                @SerializedName("uz") val uz: String?,
                @SerializedName("vi") val vi: String?,
                @SerializedName("zh") val zh: String?,
                @SerializedName("zh_tw") val zhTw: String?
            )
        }

        /**
         * Holds only whether articles are enabled. The field is null when the key is missing.
         */
        @Keep
        data class Article(
            @SerializedName("enabled")
            val enabled: Boolean?,
        )
        {
            /**
             * Pairs a language code with its own enabled flag. This is the type of
             * Faq.defaultLanguage.
             */
            @Keep
            data class DefaultLanguage(
                @SerializedName("code") val code: String?, @SerializedName("enabled") val enabled: Boolean?
            )
        }
    }
}
