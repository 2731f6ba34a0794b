// Stand-in for AndroidX ConstraintLayout's Group, which is not served here: a view of no size whose
// visibility is given to the views it references, the ids listed in its constraint_referenced_ids
// XML attribute (by name, comma-separated; the attribute must be declared in the app's resources).
package androidx.constraintlayout.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

public class Group extends View {
    private int[] referencedIds = new int[0];

    public Group(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        if (attrs == null) {
            return;
        }
        for (int i = 0; i < attrs.getAttributeCount(); i++) {
            if ("constraint_referenced_ids".equals(attrs.getAttributeName(i))) {
                String[] names = attrs.getAttributeValue(i).split(",");
                int[] ids = new int[names.length];
                for (int n = 0; n < names.length; n++) {
                    ids[n] = getResources().getIdentifier(names[n].trim(), "id", context.getPackageName());
                }
                referencedIds = ids;
            }
        }
    }

    @Override
    public void setVisibility(int visibility) {
        super.setVisibility(visibility);
        applyVisibility();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        applyVisibility();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        setMeasuredDimension(0, 0);
    }

    private void applyVisibility() {
        if (referencedIds == null || !(getParent() instanceof ViewGroup)) {
            return;
        }
        ViewGroup parent = (ViewGroup) getParent();
        for (int id : referencedIds) {
            View view = id == 0 ? null : parent.findViewById(id);
            if (view != null) {
                view.setVisibility(getVisibility());
            }
        }
    }
}
