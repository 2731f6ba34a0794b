// Stand-in for AndroidX CoordinatorLayout, which is not served here: a FrameLayout (children placed
// by android:layout_gravity and margins); no behaviors.
package androidx.coordinatorlayout.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

public class CoordinatorLayout extends FrameLayout {

    public CoordinatorLayout(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }
}
