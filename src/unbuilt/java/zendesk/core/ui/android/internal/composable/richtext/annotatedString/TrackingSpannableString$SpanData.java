package zendesk.core.ui.android.internal.composable.richtext.annotatedString;

import androidx.privacysandbox.ads.adservices.java.internal.CoroutineAdapterKt$$ExternalSyntheticLambda0;

/**
 * Snapshot of one setSpan call; equal only when span, range and flags all match.
 */
public final class TrackingSpannableString$SpanData {
    public final Object span;
    public final int start;
    public final int end;
    public final int flags;

    public TrackingSpannableString$SpanData(Object span, int start, int end, int flags) {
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
        if (!(other instanceof TrackingSpannableString$SpanData)) {
            return false;
        }
        TrackingSpannableString$SpanData spanData = (TrackingSpannableString$SpanData) other;
        return this.span.equals(spanData.span) && this.start == spanData.start && this.end == spanData.end && this.flags == spanData.flags;
    }

    @Override
    public final int hashCode() {
        // Folds span, start, end and flags in order with the 31 multiplier.
        return Integer.hashCode(this.flags) + CoroutineAdapterKt$$ExternalSyntheticLambda0.m(this.end, CoroutineAdapterKt$$ExternalSyntheticLambda0.m(this.start, this.span.hashCode() * 31, 31), 31);
    }

    @Override
    public final String toString() {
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
