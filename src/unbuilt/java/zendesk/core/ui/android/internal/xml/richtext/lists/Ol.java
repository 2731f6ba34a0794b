/*
 * Builds numbered list items in editable text. openItem places a zero-width marker holding the
 * next number at the end of the text. closeItem swaps the latest marker for a margin span labelled
 * with that number, covering the item's text. Each open needs a later close, and the counter on
 * the instance keeps numbering going across items.
 */
package zendesk.core.ui.android.internal.xml.richtext.lists;

import android.text.Editable;
import android.text.Spanned;

import kotlin.text.StringsKt;

public final class Ol implements ListTag {
    /**
     * Number given to the next opened item; starts at 1 and is never reset here.
     */
    public int index = 1;

    @Override
    public final void openItem(Editable editable) {
        // Start each item on its own line
        if (editable.length() > 0 && StringsKt.last(editable) != '\n') {
            editable.append("\n");
        }
        NumberListItem numberListItem = new NumberListItem(this.index);
        int length = editable.length();
        // A mark-mark span stays at its offset while the item's text is appended after it, so it
        // keeps pointing at the item start.
        editable.setSpan(numberListItem, length, length, Spanned.SPAN_MARK_MARK);
        // The number is used up on open, even if the item turns out empty.
        this.index++;
    }

    @Override
    public final void closeItem(Editable editable, int indentation) {
        // This newline lands inside the item's range, so the finished span covers the text and its
        // line break.
        if (editable.length() > 0 && StringsKt.last(editable) != '\n') {
            editable.append("\n");
        }
        Object[] spans = editable.getSpans(0, editable.length(), NumberListItem.class);
        // Takes the last marker getSpans returns. If there are none, nothing is styled.
        NumberListItem numberListItem = (NumberListItem) (spans.length == 0 ? null : spans[spans.length - 1]);
        if (numberListItem != null) {
            // For number 3 the label is "3.".
            TextLeadingMarginSpan textLeadingMarginSpan = new TextLeadingMarginSpan(indentation, numberListItem.number + ".");
            int spanStart = editable.getSpanStart(numberListItem);
            editable.removeSpan(numberListItem);
            int length = editable.length();
            // An empty item, where start equals the current length, gets no span, but its marker
            // has still been removed.
            if (spanStart != length) {
                editable.setSpan(textLeadingMarginSpan, spanStart, length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        }
    }
}
