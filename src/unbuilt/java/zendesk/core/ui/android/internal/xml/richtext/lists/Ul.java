/*
 * Bullet counterpart of Ol. It takes the same open and close steps, uses a marker with no counter,
 * and labels every item with the bullet character.
 */
package zendesk.core.ui.android.internal.xml.richtext.lists;

import android.text.Editable;
import android.text.Spanned;

import kotlin.text.StringsKt;

public final class Ul implements ListTag {
    @Override
    public final void openItem(Editable editable) {
        // Start each item on its own line
        if (editable.length() > 0 && StringsKt.last(editable) != '\n') {
            editable.append("\n");
        }
        BulletListItem bulletListItem = new BulletListItem();
        int length = editable.length();
        // The mark-mark marker stays at the item start while the item's text is appended after it.
        editable.setSpan(bulletListItem, length, length, Spanned.SPAN_MARK_MARK);
    }

    @Override
    public final void closeItem(Editable editable, int indentation) {
        if (editable.length() > 0 && StringsKt.last(editable) != '\n') {
            // Ends the item with a line break inside its range.
            editable.append("\n");
        }
        Object[] spans = editable.getSpans(0, editable.length(), BulletListItem.class);
        // The last marker getSpans returns is taken. Without one, the close does nothing more.
        BulletListItem bulletListItem = (BulletListItem) (spans.length == 0 ? null : spans[spans.length - 1]);
        if (bulletListItem != null) {
            // The same bullet is used at every depth. Only the indentation changes where it is
            // drawn.
            TextLeadingMarginSpan textLeadingMarginSpan = new TextLeadingMarginSpan(indentation, "\u2022");
            int spanStart = editable.getSpanStart(bulletListItem);
            editable.removeSpan(bulletListItem);
            int length = editable.length();
            // An empty item gets no span, but its marker is still dropped.
            if (spanStart != length) {
                editable.setSpan(textLeadingMarginSpan, spanStart, length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        }
    }
}
