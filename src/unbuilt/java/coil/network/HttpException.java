/*
 * A RuntimeException whose int classId records which variant it is, set by each constructor
 * alongside the usual message and cause. The static zza and zzb helpers build variant 6 exceptions
 * whose message comes from zze, which puts brackets around a range of an input string and adds a
 * short excerpt of context on either side. fillInStackTrace then branches on classId.
 */
package coil.network;

import androidx.privacysandbox.ads.adservices.java.internal.CoroutineAdapterKt$$ExternalSyntheticLambda0;

import java.util.Arrays;

public class HttpException extends RuntimeException {

    // Selects which of the merged exception variants this instance is.
    public final int classId;

    /**
     * Variant 4: the message names the missing key and renders both arrays with Arrays.toString.
     */
    public HttpException(String key, String[] expectedKeys, String[] baseParts) {
        super(CoroutineAdapterKt$$ExternalSyntheticLambda0.m(
                CoroutineAdapterKt$$ExternalSyntheticLambda0.m_4("Could not find '", key, "'. Looked for: ")
                        .append(Arrays.toString(expectedKeys)).append(", but only found: "),
                Arrays.toString(baseParts),
                "."));
        this.classId = 4;
    }

    public HttpException(int type, String message, Throwable cause) {
        super(message, cause);
        this.classId = type;
    }

    public HttpException(String message, int type) {
        super(message);
        this.classId = type;
    }

    public static HttpException zza(int start, int end, String errorMessage, String value) {
        return new HttpException(zze(start, end, errorMessage, value), 6);
    }

    public static HttpException zzb(String description, int i, String value) {
        // Marks the single character at index i, which is the range [i, i+1).
        return new HttpException(zze(i, i + 1, description, value), 6);
    }

    // Builds "<errorMessage>: ...before[range]after..." with at most five characters of context on each side.
    public static String zze(int start, int end, String errorMessage, String value) {
        // A negative end extends the range to the end of value.
        if (end < 0) {
            end = value.length();
        }
        StringBuilder stringBuilder = new StringBuilder(errorMessage);
        stringBuilder.append(": ");
        // Leading context: with start 10 this appends "..." and then value[5, 10); with start 8 or
        // less, the whole prefix value[0, start) is kept instead.
        if (start > 8) {
            stringBuilder.append("...");
            stringBuilder.append(value, start - 5, start);
        } else {
            stringBuilder.append(value, 0, start);
        }
        stringBuilder.append('[');
        stringBuilder.append(value.substring(start, end));
        stringBuilder.append(']');
        // Trailing context mirrors the lead: with length 20 and end 10, the 10 remaining
        // characters exceed 8, so value[10, 15) and then "..." follow.
        if (value.length() - end > 8) {
            stringBuilder.append(value, end, end + 5);
            stringBuilder.append("...");
        } else {
            stringBuilder.append(value, end, value.length());
        }
        return stringBuilder.toString();
    }

    @Override
    public Throwable fillInStackTrace() {
        // Variant 6 returns itself without calling the superclass; any other classId defers to
        // Throwable's version.
        switch (this.classId) {
            case 6:
                // This variant does not capture a stack trace.
                synchronized (this) {
                }
                return this;
            default:
                return super.fillInStackTrace();
        }
    }

    public HttpException(Throwable throwable) {
        super(throwable);
        this.classId = 3;
    }

    public HttpException(int type) {
        super();
        this.classId = type;

    }

}
