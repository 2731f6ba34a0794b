/*
 * Immutable record of a URL with start and end ints. Equality needs the URL and both ints to
 * match.
 */
package zendesk.core.ui.android.internal.composable.richtext.annotatedString;

import androidx.privacysandbox.ads.adservices.java.internal.CoroutineAdapterKt$$ExternalSyntheticLambda0;

public final class LinkInfo {
    public final String url;
    public final int start;
    public final int end;

    public LinkInfo(String url, int start, int end) {
        this.url = url;
        this.start = start;
        this.end = end;
    }

    @Override
    public final boolean equals(Object other) {
        if (this != other) {
            if (!(other instanceof LinkInfo)) {
                return false;
            }
            LinkInfo linkInfo = (LinkInfo) other;
            // The URL is compared by equals, so a null url makes this throw.
            return this.url.equals(linkInfo.url) && this.start == linkInfo.start && this.end == linkInfo.end;
        }
        return true;
    }

    @Override
    public final int hashCode() {
        // Combines the URL hash, start and end into one value, with end added last.
        return Integer.hashCode(this.end) + CoroutineAdapterKt$$ExternalSyntheticLambda0.m(this.start, this.url.hashCode() * 31, 31);
    }

    @Override
    public final String toString() {
        // The text form lists url, start and end in that order inside "LinkInfo(...)".
        StringBuilder stringBuilder = new StringBuilder("LinkInfo(url=");
        stringBuilder.append(this.url);
        stringBuilder.append(", start=");
        stringBuilder.append(this.start);
        stringBuilder.append(", end=");
        return CoroutineAdapterKt$$ExternalSyntheticLambda0.m(this.end, ")", stringBuilder);
    }
}
