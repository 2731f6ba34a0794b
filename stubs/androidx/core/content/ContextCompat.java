// Stand-in for AndroidX Core's ContextCompat, which is not served here: the framework's own calls.
package androidx.core.content;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Process;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

public class ContextCompat {

    protected ContextCompat() {
    }

    /**
     * Context.getColor needs API 23; AndroidX falls back to Resources below it.
     */
    public static int getColor(@NonNull Context context, int id) {
        return context.getColor(id);
    }

    @Nullable
    public static Drawable getDrawable(@NonNull Context context, int id) {
        return context.getDrawable(id);
    }

    public static int checkSelfPermission(@NonNull Context context, @NonNull String permission) {
        return context.checkPermission(permission, Process.myPid(), Process.myUid());
    }
}
