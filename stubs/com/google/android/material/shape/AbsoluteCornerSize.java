// Stand-in for Material's AbsoluteCornerSize, which is not served here: a corner size in pixels.
package com.google.android.material.shape;

import android.graphics.RectF;
import androidx.annotation.NonNull;

public final class AbsoluteCornerSize implements CornerSize {
    private final float size;

    public AbsoluteCornerSize(float size) {
        this.size = size;
    }

    @Override
    public float getCornerSize(@NonNull RectF bounds) {
        return size;
    }
}
