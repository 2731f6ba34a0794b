/*
 * SpannableString that keeps its own ordered list of every non-null span set on it, together with
 * the range and flags given. Each override calls the parent first, then updates the list. setSpan
 * appends an entry, and removeSpan deletes all entries for that span, so the list mirrors the set
 * and remove calls in the order they were made.
 */
package zendesk.core.ui.android.internal.composable.richtext.annotatedString;

import android.text.SpannableString;

import androidx.privacysandbox.ads.adservices.java.internal.CoroutineAdapterKt$$ExternalSyntheticLambda0;

import java.util.ArrayList;
import java.util.Iterator;

public final class TrackingSpannableString extends SpannableString {
    /**
     * Holds SpanData entries in call order. Setting the same span again adds a second entry and
     * keeps the first, with its older range, until that span is removed.
     */
    public final ArrayList trackedSpans;

    public TrackingSpannableString(String text) {
        super(text);
        this.trackedSpans = new ArrayList();
    }

    @Override
    public final void removeSpan(Object what) {
        super.removeSpan(what);
        // Drop every tracked entry that refers to the removed span
        Iterator iterator = this.trackedSpans.iterator();
        // Removing through the iterator avoids a concurrent modification error. Every entry whose
        // span equals the removed one goes, not just the first.
        while (iterator.hasNext()) {
            SpanData spanData = (SpanData) iterator.next();
            if (spanData.span.equals(what)) {
                iterator.remove();
            }
        }
    }

    @Override
    public final void setSpan(Object what, int start, int end, int flags) {
        super.setSpan(what, start, end, flags);
        // Null spans go to the parent but are never recorded, so the list holds no null span.
        if (what != null) {
            // Records the arguments as given. The entry is not updated later.
            this.trackedSpans.add(new SpanData(what, start, end, flags));
        }
    }

    /**
     * Immutable snapshot of one setSpan call: the span object, start, end and flags.
     */
    public static final class SpanData {
        public final Object span;
        public final int start;
        public final int end;
        public final int flags;

        public SpanData(Object span, int start, int end, int flags) {
            this.span = span;
            this.start = start;
            this.end = end;
            this.flags = flags;
        }

        @Override
        public final boolean equals(Object other) {
            if (this == other) {
                return true;
            }
            if (!(other instanceof SpanData)) {
                return false;
            }
            SpanData spanData = (SpanData) other;
            // All four fields must match. The span object is compared with equals.
            return this.span.equals(spanData.span) && this.start == spanData.start && this.end == spanData.end && this.flags == spanData.flags;
        }

        @Override
        public final int hashCode() {
            // Combines the span's hash, start, end and flags, with flags added last.
            return Integer.hashCode(this.flags) + CoroutineAdapterKt$$ExternalSyntheticLambda0.m(this.end, CoroutineAdapterKt$$ExternalSyntheticLambda0.m(this.start, this.span.hashCode() * 31, 31), 31);
        }

        @Override
        public final String toString() {
            // Renders all four fields, for example "SpanData(span=x, start=0, end=4, flags=33)".
            StringBuilder sb = new StringBuilder("SpanData(span=");
            sb.append(this.span);
            sb.append(", start=");
            sb.append(this.start);
            sb.append(", end=");
            sb.append(this.end);
            sb.append(", flags=");
            sb.append(this.flags);
            sb.append(")");
            return sb.toString();
        }
    }
}
