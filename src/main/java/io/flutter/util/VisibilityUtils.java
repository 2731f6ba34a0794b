package io.flutter.util;

import android.view.View;

/**
 * The module's view visibility helpers.
 */
public final class VisibilityUtils {

    /**
     * No instances; only static helpers.
     */
    private VisibilityUtils() {
    }

    /** Shows the view; a null view is left alone. */
    public static void show(View view) {
        if (view != null) {
            view.setVisibility(View.VISIBLE);
        }
    }

    /** Takes the view out of the layout; a null view is left alone. */
    public static void hide(View view) {
        if (view != null) {
            // GONE rather than INVISIBLE, so the view gives up its space in the layout.
            view.setVisibility(View.GONE);
        }
    }
}
