/*
 * Leading-margin span for list items. It reserves a fixed 50-pixel margin and draws a marker
 * string only on the span's first line. The marker sits at indentation times the margin, measured
 * from the left edge, or from the right edge for right-to-left text.
 */
package zendesk.core.ui.android.internal.xml.richtext.lists;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.text.Layout;
import android.text.Spanned;
import android.text.style.LeadingMarginSpan;

public final class TextLeadingMarginSpan implements LeadingMarginSpan {
    private static final int MARGIN = 50;
    public final int indentation;
    public final String string;

    public TextLeadingMarginSpan(int indentation, String string) {
        this.indentation = indentation;
        this.string = string;
    }

    @Override
    public final int getLeadingMargin(boolean first) {
        // Every line and every level reserves the same margin whatever first is. The depth only
        // moves where the marker is drawn.
        return MARGIN;
    }

    @Override
    public final void drawLeadingMargin(Canvas canvas, Paint paint, int x, int dir, int top, int baseline, int bottom, CharSequence text, int start, int end, boolean first, Layout layout) {
        // Only the first line of the span gets the marker
        boolean isFirstLine = ((Spanned) text).getSpanStart(this) == start;
        float measureText = paint.measureText(this.string);
        boolean isRtl = dir == Layout.DIR_RIGHT_TO_LEFT;
        if (isFirstLine) {
            // With indentation 2, left-to-right text draws at x = 100. Right-to-left text with
            // layout width 600 and marker width 10 draws at 600 - 100 - 10 = 490, so the marker
            // ends at the indented edge.
            canvas.drawText(this.string, isRtl ? (float) (layout.getWidth() - MARGIN * this.indentation) - measureText : (float) (MARGIN * this.indentation), (float) baseline, paint);
        }
    }
}
