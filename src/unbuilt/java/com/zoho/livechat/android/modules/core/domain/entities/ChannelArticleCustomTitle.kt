/*
 * Holds a custom article title translated into many languages, with one nullable string for each
 * language key, and Gson reads it from JSON. The outer Channel, Resources and Article classes have
 * no members. They only give CustomTitle its qualified name Channel.Resources.Article.CustomTitle.
 * Gson fills each property from the JSON key named in its SerializedName annotation, so a language
 * missing from the payload leaves that property null. Nothing here chooses between languages or
 * falls back from one to another.
 */
package com.zoho.livechat.android.modules.core.domain.entities

import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName

/**
 * Keep tells the shrinker not to remove or rename this class, so the class names that lead to
 * CustomTitle stay the same in release builds.
 */
@Keep
class Channel {
    /**
     * A nested class is a separate class, so Keep on the outer class does not cover it, and each
     * level carries its own annotation.
     */
    @Keep
    class Resources {
        @Keep
        class Article {
            /**
             * Every property is nullable, and Gson ignores a JSON key that matches none of these
             * names. Keys such as fa_IR, pt_br and zh_tw appear only in the SerializedName
             * strings, so renaming a property leaves parsing unchanged, but editing an annotation
             * string changes which key is read. The he and iw keys are the current and older ISO
             * codes for Hebrew, and each is read on its own.
             */
            @Keep
            data class CustomTitle(
                @SerializedName("ar")
                val ar: String?,
                @SerializedName("bg")
                val bg: String?,
                @SerializedName("bn")
                val bn: String?,
                @SerializedName("ca")
                val ca: String?,
                @SerializedName("cs")
                val cs: String?,
                @SerializedName("da")
                val da: String?,
                @SerializedName("de")
                val de: String?,
                @SerializedName("el")
                val el: String?,
                @SerializedName("en")
                val en: String?,
                @SerializedName("es")
                val es: String?,
                @SerializedName("fa_IR")
                val faIR: String?,
                @SerializedName("fi")
                val fi: String?,
                @SerializedName("fil")
                val fil: String?,
                @SerializedName("fr")
                val fr: String?,
                @SerializedName("ga")
                val ga: String?,
                @SerializedName("gu")
                val gu: String?,
                @SerializedName("he")
                val he: String?,
                @SerializedName("hi")
                val hi: String?,
                @SerializedName("hr")
                val hr: String?,
                @SerializedName("hu")
                val hu: String?,
                @SerializedName("hy")
                val hy: String?,
                @SerializedName("id")
                val id: String?,
                @SerializedName("it")
                val it: String?,
                @SerializedName("iw")
                val iw: String?,
                @SerializedName("ja")
                val ja: String?,
                @SerializedName("ka")
                val ka: String?,
                @SerializedName("kk")
                val kk: String?,
                @SerializedName("kn")
                val kn: String?,
                @SerializedName("ko")
                val ko: String?,
                @SerializedName("ml")
                val ml: String?,
                @SerializedName("mr")
                val mr: String?,
                @SerializedName("nb")
                val nb: String?,
                @SerializedName("nl")
                val nl: String?,
                @SerializedName("or")
                val or: String?,
                @SerializedName("pa")
                val pa: String?,
                @SerializedName("pl")
                val pl: String?,
                @SerializedName("pt")
                val pt: String?,
                @SerializedName("pt_br")
                val ptBr: String?,
                @SerializedName("ro")
                val ro: String?,
                @SerializedName("ru")
                val ru: String?,
                @SerializedName("sk")
                val sk: String?,
                @SerializedName("sl")
                val sl: String?,
                @SerializedName("sv")
                val sv: String?,
                @SerializedName("ta")
                val ta: String?,
                @SerializedName("te")
                val te: String?,
                @SerializedName("th")
                val th: String?,
                @SerializedName("tr")
                val tr: String?,
                @SerializedName("uk")
                val uk: String?,
                @SerializedName("uz")
                val uz: String?,
                @SerializedName("vi")
                val vi: String?,
                @SerializedName("zh")
                val zh: String?,
                @SerializedName("zh_tw")
                val zhTw: String?
            )
        }
    }
}
