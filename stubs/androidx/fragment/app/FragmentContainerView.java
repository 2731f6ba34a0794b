// Stand-in for AndroidX Fragment's FragmentContainerView, which is not served here: a FrameLayout
// that fragment transactions put their views in.
package androidx.fragment.app;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

public class FragmentContainerView extends FrameLayout {

    /**
     * android:name is not read here, while AndroidX adds the named fragment.
     */
    public FragmentContainerView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }
}
