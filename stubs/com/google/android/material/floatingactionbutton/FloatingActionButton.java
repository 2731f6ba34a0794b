// Stand-in for Material's FloatingActionButton, which is not served here: an ImageButton. Its shape
// appearance model becomes a white GradientDrawable background with the model's corner radii,
// coloured by the view's backgroundTintList. show and hide only set the visibility.
package com.google.android.material.floatingactionbutton;

import android.content.Context;
import android.graphics.Color;
import android.graphics.RectF;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.widget.ImageButton;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import com.google.android.material.shape.ShapeAppearanceModel;

/**
 * The corner radii are taken once, from the view's size when setShapeAppearanceModel runs, so a
 * size that depends on bounds sees 0 × 0 before layout. Material's shape drawable instead
 * reapplies the model whenever the bounds change.
 */
public class FloatingActionButton extends ImageButton {
    private ShapeAppearanceModel shapeAppearanceModel = ShapeAppearanceModel.builder().build();

    public FloatingActionButton(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public FloatingActionButton(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void show() {
        setVisibility(VISIBLE);
    }

    public void hide() {
        setVisibility(GONE);
    }

    @NonNull
    public ShapeAppearanceModel getShapeAppearanceModel() {
        return shapeAppearanceModel;
    }

    public void setShapeAppearanceModel(@NonNull ShapeAppearanceModel shapeAppearanceModel) {
        this.shapeAppearanceModel = shapeAppearanceModel;
        RectF bounds = new RectF(0, 0, getWidth(), getHeight());
        float topLeft = shapeAppearanceModel.getTopLeftCornerSize().getCornerSize(bounds);
        float topRight = shapeAppearanceModel.getTopRightCornerSize().getCornerSize(bounds);
        float bottomRight = shapeAppearanceModel.getBottomRightCornerSize().getCornerSize(bounds);
        float bottomLeft = shapeAppearanceModel.getBottomLeftCornerSize().getCornerSize(bounds);
        GradientDrawable background = new GradientDrawable();
        background.setColor(Color.WHITE);
        background.setCornerRadii(new float[] {topLeft, topLeft, topRight, topRight, bottomRight, bottomRight, bottomLeft, bottomLeft});
        setBackground(background);
    }
}
