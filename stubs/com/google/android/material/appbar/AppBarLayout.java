// Stand-in for Material's AppBarLayout, which is not served here: a vertical LinearLayout; no
// scrolling behaviour.
package com.google.android.material.appbar;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

public class AppBarLayout extends LinearLayout {

    public AppBarLayout(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
    }
}
