// Stand-in for Material's MaterialToolbar, which is not served here: the framework's
// android.widget.Toolbar (title, subtitle, navigation and menu as there; an activity can use it with
// setActionBar).
package com.google.android.material.appbar;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Toolbar;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

public class MaterialToolbar extends Toolbar {

    public MaterialToolbar(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }
}
