package com.zoho.livechat.android.image

import android.graphics.Bitmap
import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.Drawable
import android.widget.ImageView
import com.bumptech.glide.Glide
import com.bumptech.glide.RequestBuilder
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.target.Target
import java.io.File

/**
 * Loads the chat's images into their views: files, operators' and callers' pictures (through Glide).
 */
object MobilistenImageUtil {

    /**
     * Loads the image file at [filePath] into the view, on [placeHolderColor] until it shows;
     * [onComplete] is told whether it loaded.
     */
    @JvmStatic
    fun loadImage(imageView: ImageView, filePath: String?, onComplete: ((Boolean) -> Unit)? = null, placeHolderColor: Int? = null) {
        // The colour goes on the view's background as well as on Glide's placeholder. It therefore
        // shows when there is no file too, and it stays behind the image, since nothing here
        // clears it.
        placeHolderColor?.let { imageView.setBackgroundColor(it) }
        if (filePath == null) {
            onComplete?.invoke(false)
            return
        }
        Glide.with(imageView).load(File(filePath))
            .placeholder(placeHolderColor?.let { ColorDrawable(it) })
            .listener(object : RequestListener<Drawable> {
                // In both callbacks, returning false lets Glide go on to set the image or its
                // error on the view as usual; true would leave the view as it was.
                override fun onLoadFailed(e: GlideException?, model: Any?, target: Target<Drawable>, isFirstResource: Boolean): Boolean {
                    onComplete?.invoke(false)
                    return false
                }

                override fun onResourceReady(resource: Drawable, model: Any, target: Target<Drawable>?, dataSource: DataSource, isFirstResource: Boolean): Boolean {
                    onComplete?.invoke(true)
                    return false
                }
            })
            .into(imageView)
    }

    /**
     * Loads the model (a URL or a decoded bitmap; a [thumbnail] is shown first when given) into
     * the view, cropped to a circle when [isCircle], with the [placeholder] while it loads and the
     * [error] drawable when it fails; the listener is told either way. [url] names the picture
     * when the model is a bitmap.
     */
    fun loadImage(
        imageView: ImageView,
        model: Any?,
        thumbnail: Any?,
        isCenterCrop: Boolean,
        isCircle: Boolean,
        listener: RequestListener<Drawable>?,
        error: Drawable?,
        placeholder: Drawable?,
        url: String?,
    ) {
        thumbnail?.let { request(imageView, it)?.into(imageView) }
        // A model that is neither a Bitmap nor a String loads nothing, and the listener is never
        // called for it.
        var request = request(imageView, model) ?: return
        if (isCircle) request = request.circleCrop()
        request.placeholder(placeholder).error(error).listener(listener).into(imageView)
    }

    /** Loads the drawable resource into the view, cropped to a circle when [isCircle]. */
    fun loadImage(imageView: ImageView, resourceId: Int, isCircle: Boolean) {
        val request = Glide.with(imageView).load(resourceId)
        (if (isCircle) request.circleCrop() else request).into(imageView)
    }

    /**
     * Strings go to Glide as they are, so both a URL and a file path load. Null and any other type
     * give null.
     */
    private fun request(imageView: ImageView, model: Any?): RequestBuilder<Drawable>? = when (model) {
        is Bitmap -> Glide.with(imageView).load(model)
        is String -> Glide.with(imageView).load(model)
        else -> null
    }
}
