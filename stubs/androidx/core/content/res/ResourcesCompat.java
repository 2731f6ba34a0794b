// Stand-in for AndroidX Core's ResourcesCompat, which is not served here: the framework's own calls;
// getFont gives null when there is no such font resource.
package androidx.core.content.res;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

public final class ResourcesCompat {

    private ResourcesCompat() {
    }

    public static int getColor(@NonNull Resources res, int id, @Nullable Resources.Theme theme) {
        return res.getColor(id, theme);
    }

    @Nullable
    public static Drawable getDrawable(@NonNull Resources res, int id, @Nullable Resources.Theme theme) {
        return res.getDrawable(id, theme);
    }

    @Nullable
    public static Typeface getFont(@NonNull Context context, int id) {
        try {
            return context.getResources().getFont(id);
        } catch (Resources.NotFoundException e) {
            return null;
        }
    }
}
