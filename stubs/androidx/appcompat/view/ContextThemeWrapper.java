// Stand-in for AndroidX AppCompat's ContextThemeWrapper, which is not served here: the framework's
// ContextThemeWrapper under AppCompat's name, a context with its own theme.
package androidx.appcompat.view;

import android.content.Context;

public class ContextThemeWrapper extends android.view.ContextThemeWrapper {

    public ContextThemeWrapper(Context base, int themeResId) {
        super(base, themeResId);
    }
}
