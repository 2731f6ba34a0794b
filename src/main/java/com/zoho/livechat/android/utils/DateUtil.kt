package com.zoho.livechat.android.utils

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.net.Uri
import android.webkit.MimeTypeMap
import android.graphics.drawable.Drawable
import android.graphics.drawable.GradientDrawable
import androidx.core.content.ContextCompat
import com.zoho.livechat.android.provider.MobilistenInitProvider
import android.util.TypedValue
import com.zoho.livechat.android.config.DeviceConfig

/**
 * The chat screens' colour helpers.
 */
object DateUtil {

    /** The colour that the theme gives the attribute; black when there is none. */
    @JvmStatic
    fun getColorAttribute(context: Context?, attribute: Int): Int {
        val value = TypedValue()
        // resolveAttribute with resolveRefs true follows a reference to its end, so value.data
        // holds the colour itself. A null context or an attribute the theme lacks gives BLACK.
        return if (context != null && context.theme.resolveAttribute(attribute, value, true)) value.data else android.graphics.Color.BLACK
    }

    /** A filled circle of the colour, as the chat screens' round buttons are drawn. */
    @JvmStatic
    fun getBackgroundShape(color: Int): GradientDrawable = GradientDrawable().apply {
        // OVAL fills the drawable's bounds, so it is a circle only in a square view and an ellipse
        // otherwise.
        shape = GradientDrawable.OVAL
        setColor(color)
    }

    /** The drawable tinted with the colour; null when there is no such drawable. */
    @JvmStatic
    fun changeDrawableColor(context: Context, drawableResId: Int, color: Int): Drawable? =
        ContextCompat.getDrawable(context, drawableResId)?.mutate()?.apply { setTint(color) }

    /** The brand's colour when it has one, else the theme's accent. */
    @JvmStatic
    fun fetchAccentColor(context: Context?): Int =
        DeviceConfig.getInstance().themeColor ?: getColorAttribute(context, android.R.attr.colorAccent)

    /** The file's MIME type: as its content provider says, else by its extension; null when unknown. */
    @JvmStatic
    fun getMimeType(uri: Uri?): String? {
        uri ?: return null
        // A missing application or resolver, or a resolver that throws, gives null here, so the
        // extension lookup is tried next.
        val fromResolver = runCatching { MobilistenInitProvider.application()?.contentResolver?.getType(uri) }.getOrNull()
        // The extension is lowercased so that "PHOTO.JPG" is looked up as "jpg", the form
        // MimeTypeMap's table holds.
        return fromResolver ?: MimeTypeMap.getSingleton().getMimeTypeFromExtension(MimeTypeMap.getFileExtensionFromUrl(uri.toString()).lowercase())
    }

    /** Puts the text on the clipboard. */
    @JvmStatic
    fun copyText(text: String?, context: Context?) {
        // The safe cast gives null for a null context or a missing service, and then nothing is
        // copied.
        val clipboard = context?.getSystemService(Context.CLIPBOARD_SERVICE) as? ClipboardManager ?: return
        clipboard.setPrimaryClip(ClipData.newPlainText(null, text))
    }

    /** The module's log lines (LiveChatUtil.log), oldest first, each ending its line. */
    @JvmStatic
    fun requestlogstring(): ArrayList<String> = LiveChatUtil.getLogLines()

    /**
     * The words after a count in the list's times: at even indexes a unit after a number, at odd
     * ones a whole phrase (see ConversationBaseViewHolder.setLastModifiedTime); the last is the
     * unit of a countdown in minutes.
     */
    @JvmField
    val timebreakstrings = arrayOf(
        " seconds", "1 minute ago", " minutes", "1 hour ago", " hours", "Yesterday", " days",
        "Last week", " weeks", "Last month", " months", "Last year", " mins"
    )

    /** DARK when the app shows its night theme, LIGHT otherwise. */
    @JvmStatic
    fun getThemeName(context: Context): String =
        if (context.resources.configuration.uiMode and android.content.res.Configuration.UI_MODE_NIGHT_MASK == android.content.res.Configuration.UI_MODE_NIGHT_YES) "DARK" else "LIGHT"

    /** A shape in the colour with corners of the radius (px) and a stroke of the width and colour. */
    @JvmStatic
    fun getBackgroundShape(color: Int, radius: Int, strokeWidth: Int, strokeColor: Int): GradientDrawable =
        GradientDrawable().apply {
            // The default shape is a rectangle, so the radius rounds its four corners.
            cornerRadius = radius.toFloat()
            setColor(color)
            setStroke(strokeWidth, strokeColor)
        }
}
