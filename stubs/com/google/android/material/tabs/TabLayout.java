// Stand-in for Material's TabLayout, which is not served here: a HorizontalScrollView, as the real
// one is, with no tabs of its own.
package com.google.android.material.tabs;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.HorizontalScrollView;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

public class TabLayout extends HorizontalScrollView {

    public TabLayout(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }
}
