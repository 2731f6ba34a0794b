/*
 * Holds two precompiled patterns for list-item markers: a leading star, dash or bullet with its
 * spaces, and a run of digits.
 */
package zendesk.core.ui.android.internal.composable.richtext.annotatedString;

import kotlin.text.Regex;

public abstract class ListSpanProcessingKt {
    public static final Regex numberedMarkerRegex;
    public static final Regex simpleMarkerRegex;

    static {
        simpleMarkerRegex = new Regex("^[\\*\\-\u2022]\\s*");
        // This one has no anchor, so it matches digits anywhere, with an optional period or
        // parenthesis.
        numberedMarkerRegex = new Regex("\\d+[.)]?");
    }
}
