// Stand-in for AndroidX Activity's ActivityResult, which is not served here: the result code and
// data that an activity started for a result sent back.
package androidx.activity.result;

import android.content.Intent;
import androidx.annotation.Nullable;

/**
 * Not Parcelable here, unlike the library class.
 */
public final class ActivityResult {
    private final int resultCode;
    @Nullable
    private final Intent data;

    public ActivityResult(int resultCode, @Nullable Intent data) {
        this.resultCode = resultCode;
        this.data = data;
    }

    public int getResultCode() {
        return resultCode;
    }

    @Nullable
    public Intent getData() {
        return data;
    }
}
