package zendesk.core.ui.android.internal.composable.richtext.annotatedString;

import android.text.SpannableString;

import java.util.ArrayList;
import java.util.Iterator;

/**
 * SpannableString that also keeps its own list of every non-null span set on it, with range and
 * flags.
 */
public final class TrackingSpannableString extends SpannableString {
    public final ArrayList trackedSpans;

    public TrackingSpannableString(String text) {
        super(text);
        this.trackedSpans = new ArrayList();
    }

    @Override
    public final void removeSpan(Object what) {
        // The span goes from the base string first; the list is then pruned with equals, so equal
        // spans drop too.
        super.removeSpan(what);
        // Drop every tracked entry that refers to the removed span
        Iterator iterator = this.trackedSpans.iterator();
        while (iterator.hasNext()) {
            TrackingSpannableString$SpanData spanData = (TrackingSpannableString$SpanData) iterator.next();
            if (spanData.span.equals(what)) {
                iterator.remove();
            }
        }
    }

    @Override
    public final void setSpan(Object what, int start, int end, int flags) {
        super.setSpan(what, start, end, flags);
        // Null spans are never recorded, so trackedSpans never holds a null.
        if (what != null) {
            this.trackedSpans.add(new TrackingSpannableString$SpanData(what, start, end, flags));
        }
    }
}
