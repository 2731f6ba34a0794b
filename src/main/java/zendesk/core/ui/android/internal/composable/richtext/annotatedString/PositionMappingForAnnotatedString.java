/*
 * Immutable pair of ints tying an original text position to an offset change. Equality, hashing
 * and text form use both fields.
 */
package zendesk.core.ui.android.internal.composable.richtext.annotatedString;

public final class PositionMappingForAnnotatedString {
    public final int originalPosition;
    public final int offsetChange;

    public PositionMappingForAnnotatedString(int originalPosition, int offsetChange) {
        this.originalPosition = originalPosition;
        this.offsetChange = offsetChange;
    }

    @Override
    public final boolean equals(Object other) {
        if (this != other) {
            if (!(other instanceof PositionMappingForAnnotatedString)) {
                return false;
            }
            PositionMappingForAnnotatedString positionMappingForAnnotatedString = (PositionMappingForAnnotatedString) other;
            // Both ints must match. Identical pairs built separately are equal.
            return this.originalPosition == positionMappingForAnnotatedString.originalPosition && this.offsetChange == positionMappingForAnnotatedString.offsetChange;
        }
        return true;
    }

    @Override
    public final int hashCode() {
        // The hash is originalPosition times 31 plus offsetChange. For example, (2, 5) gives 62 +
        // 5 = 67. Large values wrap around on int overflow.
        return Integer.hashCode(this.offsetChange) + (Integer.hashCode(this.originalPosition) * 31);
    }

    @Override
    public final String toString() {
        // For (2, 5) this yields "PositionMappingForAnnotatedString(originalPosition=2,
        // offsetChange=5)".
        StringBuilder stringBuilder = new StringBuilder("PositionMappingForAnnotatedString(originalPosition=");
        stringBuilder.append(this.originalPosition);
        stringBuilder.append(", offsetChange=");
        stringBuilder.append(this.offsetChange);
        stringBuilder.append(")");
        return stringBuilder.toString();
    }
}
