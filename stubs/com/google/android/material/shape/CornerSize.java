// Stand-in for Material's CornerSize, which is not served here: the size of a shape's corner.
package com.google.android.material.shape;

import android.graphics.RectF;
import androidx.annotation.NonNull;

public interface CornerSize {

    float getCornerSize(@NonNull RectF bounds);
}
