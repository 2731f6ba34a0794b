/*
 * Bundles an AnnotatedString with its Links object as one result value. Equality and hashing
 * combine both fields, so both must be non-null for these methods to work.
 */
package zendesk.core.ui.android.internal.composable.richtext.annotatedString;

import androidx.compose.ui.text.AnnotatedString;

public final class FormattedTextResult {
    public final AnnotatedString annotatedString;
    public final Links links;

    public FormattedTextResult(AnnotatedString annotatedString, Links links) {
        this.annotatedString = annotatedString;
        this.links = links;
    }

    @Override
    public final boolean equals(Object other) {
        if (this != other) {
            if (!(other instanceof FormattedTextResult)) {
                return false;
            }
            FormattedTextResult formattedTextResult = (FormattedTextResult) other;
            // Both parts must be equal. The string is compared first.
            return this.annotatedString.equals(formattedTextResult.annotatedString) && this.links.equals(formattedTextResult.links);
        }
        return true;
    }

    @Override
    public final int hashCode() {
        // Weights the string's hash by 31, then adds the links' hash.
        return this.links.hashCode() + (this.annotatedString.hashCode() * 31);
    }

    @Override
    public final String toString() {
        return "FormattedTextResult(annotatedString=" + this.annotatedString + ", links=" + this.links + ")";
    }
}
