// Stand-in for AndroidX Activity's ActivityResultContract, which is not served here: turns an input
// into the intent to launch and the activity's result into the output; a synchronous result skips
// the launch.
package androidx.activity.result.contract;

import android.content.Context;
import android.content.Intent;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

public abstract class ActivityResultContract<I, O> {

    @NonNull
    public abstract Intent createIntent(@NonNull Context context, I input);

    public abstract O parseResult(int resultCode, @Nullable Intent intent);

    @Nullable
    public SynchronousResult<O> getSynchronousResult(@NonNull Context context, I input) {
        return null;
    }

    /** An output known without launching anything. */
    public static final class SynchronousResult<T> {
        private final T value;

        public SynchronousResult(T value) {
            this.value = value;
        }

        public T getValue() {
            return value;
        }
    }
}
