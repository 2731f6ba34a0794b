package com.zoho.livechat.android.image

import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.Drawable
import android.widget.ImageView
import com.bumptech.glide.Glide
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.target.Target
import java.io.File

/**
 * Loads the chat's images into their views.
 */
object MobilistenImageUtil {

    /**
     * Loads the image file at [filePath] into the view, on [placeHolderColor] until it shows;
     * [onComplete] is told whether it loaded.
     */
    @JvmStatic
    fun loadImage(imageView: ImageView, filePath: String?, onComplete: ((Boolean) -> Unit)? = null, placeHolderColor: Int? = null) {
        placeHolderColor?.let { imageView.setBackgroundColor(it) }
        if (filePath == null) {
            onComplete?.invoke(false)
            return
        }
        Glide.with(imageView).load(File(filePath))
            .placeholder(placeHolderColor?.let { ColorDrawable(it) })
            .listener(object : RequestListener<Drawable> {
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
}
