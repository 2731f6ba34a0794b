/*
 * Immutable pair of packed Compose color values, one for text and one for links. Equality goes
 * through Color's comparison on each value, and hashing uses the raw longs.
 */
package zendesk.core.ui.android.internal.composable.richtext.annotatedString;

import androidx.compose.ui.graphics.Color;

public final class CopierContext {
    public final long textColor;
    public final long linkTextColor;

    public CopierContext(long textColor, long linkTextColor) {
        this.textColor = textColor;
        this.linkTextColor = linkTextColor;
    }

    @Override
    public final boolean equals(Object other) {
        if (this != other) {
            if (!(other instanceof CopierContext)) {
                return false;
            }
            CopierContext copierContext = (CopierContext) other;
            // Both colors must match. The link color is only checked once the text color matches.
            if (Color.equals_impl0(this.textColor, copierContext.textColor)) {
                return Color.equals_impl0(this.linkTextColor, copierContext.linkTextColor);
            }
            return false;
        }
        return true;
    }

    @Override
    public final int hashCode() {
        int i = Color.$r8$clinit;
        // The hash is the text color's Long hash times 31 plus the link color's Long hash. Each
        // Long hash folds the upper 32 bits into the lower.
        return Long.hashCode(this.linkTextColor) + (Long.hashCode(this.textColor) * 31);
    }

    @Override
    public final String toString() {
        // Each value is printed in Color's own text form, not as the raw long.
        return "CopierContext(textColor=" + Color.toString_impl(this.textColor) + ", linkTextColor=" + Color.toString_impl(this.linkTextColor) + ")";
    }
}
