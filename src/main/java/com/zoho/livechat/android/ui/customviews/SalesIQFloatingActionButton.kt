/*
 * Material floating action button whose colors come from theme attributes and whose outline is a
 * rounded rectangle with four equal fixed-pixel corners. The constructor builds that shape from
 * the default cornerSizeInDp and applies both colors. setCustomCornerRadius later rebuilds only
 * the corner sizes from the existing shape model. Both paths also pass half the dp radius,
 * truncated to an Int, to applyRoundedCorner.
 */
package com.zoho.livechat.android.ui.customviews

import android.content.Context
import android.content.res.ColorStateList
import android.util.AttributeSet
import com.google.android.material.floatingactionbutton.FloatingActionButton
import com.google.android.material.shape.AbsoluteCornerSize
import com.google.android.material.shape.EdgeTreatment
import com.google.android.material.shape.RoundedCornerTreatment
import com.google.android.material.shape.ShapeAppearanceModel
import com.velrolin.app.R
import com.zoho.livechat.android.utils.extensions.applyRoundedCorner
import com.zoho.livechat.android.utils.extensions.dpToPxFloat
import com.zoho.livechat.android.utils.extensions.getColorAttribute

class SalesIQFloatingActionButton : FloatingActionButton {
    /**
     * Radius in dp. Its initializer runs before the constructor body, so construction always uses
     * 16. Assigning it directly changes no shape; only setCustomCornerRadius redraws.
     */
    var cornerSizeInDp = 16f

    /**
     * The only constructor takes an AttributeSet and passes 0 as the default style attribute.
     */
    constructor(context: Context, attributeSet: AttributeSet?) : super(context, attributeSet, 0) {
        setImageTintList(
            ColorStateList.valueOf(
                context.getColorAttribute(
                    R.attr.siq_launcher_icon_color,
                    -1f
                )
            )
        )

        // Plain edge treatments keep all four sides straight, so only the corners shape the
        // outline.
        val topEdge = EdgeTreatment()
        val rightEdge = EdgeTreatment()
        val bottomEdge = EdgeTreatment()
        val leftEdge = EdgeTreatment()

        // Converted once. AbsoluteCornerSize keeps this pixel value whatever size the button is
        // drawn at.
        val cornerSizeInPixels = cornerSizeInDp.dpToPxFloat()
        val cornerTreatment = RoundedCornerTreatment()
        val topLeftCorner = AbsoluteCornerSize(cornerSizeInPixels)
        val topRightCorner = AbsoluteCornerSize(cornerSizeInPixels)
        val bottomRightCorner = AbsoluteCornerSize(cornerSizeInPixels)
        val bottomLeftCorner = AbsoluteCornerSize(cornerSizeInPixels)

        val shapeAppearanceModel = ShapeAppearanceModel.builder()
            .setTopLeftCorner(cornerTreatment)
            .setTopRightCorner(cornerTreatment)
            .setBottomRightCorner(cornerTreatment)
            .setBottomLeftCorner(cornerTreatment)
            .setTopLeftCornerSize(topLeftCorner)
            .setTopRightCornerSize(topRightCorner)
            .setBottomRightCornerSize(bottomRightCorner)
            .setBottomLeftCornerSize(bottomLeftCorner)
            .setTopEdge(topEdge)
            .setRightEdge(rightEdge)
            .setBottomEdge(bottomEdge)
            .setLeftEdge(leftEdge)
            .build()
        setShapeAppearanceModel(shapeAppearanceModel)
        backgroundTintList = ColorStateList.valueOf(
            context.getColorAttribute(
                R.attr.siq_launcher_backgroundcolor,
                -1f
            )
        )

        // Passes half the dp radius, truncated: 16 gives 8.
        applyRoundedCorner(
            (cornerSizeInDp / 2).toInt()
        )
    }

    fun setCustomCornerRadius(cornerSizeInDp: Float) {
        this.cornerSizeInDp = cornerSizeInDp
        val currentShapeModel = shapeAppearanceModel
        val cornerSizeInPixels = cornerSizeInDp.dpToPxFloat()
        // toBuilder keeps the rounded corner treatments and straight edges set in the constructor
        // and swaps only the four sizes.
        val newShapeAppearanceModel = currentShapeModel.toBuilder()
            .setTopLeftCornerSize(AbsoluteCornerSize(cornerSizeInPixels))
            .setTopRightCornerSize(AbsoluteCornerSize(cornerSizeInPixels))
            .setBottomRightCornerSize(AbsoluteCornerSize(cornerSizeInPixels))
            .setBottomLeftCornerSize(AbsoluteCornerSize(cornerSizeInPixels))
            .build()
        setShapeAppearanceModel(newShapeAppearanceModel)
        // With 5f this passes 2, since toInt truncates 2.5.
        applyRoundedCorner(
            (cornerSizeInDp / 2).toInt()
        )
    }
}
