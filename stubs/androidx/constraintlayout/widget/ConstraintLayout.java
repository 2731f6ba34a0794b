// Stand-in for AndroidX ConstraintLayout, which is not served here: a FrameLayout, so children are
// placed by android:layout_gravity and margins; layout_constraint... XML attributes are not read.
// A 0dp (match constraint) width fills the layout, and a 0dp height takes
// matchConstraintPercentHeight of it (1 by default, so it fills too). A START constraint set
// through ConstraintSet moves the child's left edge to the start or end of the target.
package androidx.constraintlayout.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import java.util.HashMap;
import java.util.Map;

public class ConstraintLayout extends FrameLayout {

    public ConstraintLayout(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void measureChildWithMargins(View child, int parentWidthMeasureSpec, int widthUsed,
            int parentHeightMeasureSpec, int heightUsed) {
        LayoutParams lp = (LayoutParams) child.getLayoutParams();
        int width = lp.width == 0 ? LayoutParams.MATCH_PARENT : lp.width;
        int childWidthSpec = getChildMeasureSpec(parentWidthMeasureSpec,
                getPaddingLeft() + getPaddingRight() + lp.leftMargin + lp.rightMargin + widthUsed, width);
        int childHeightSpec;
        // Any 0dp height takes the percent here; ConstraintLayout applies
        // matchConstraintPercentHeight only when the height default is percent.
        if (lp.height == 0 && MeasureSpec.getMode(parentHeightMeasureSpec) != MeasureSpec.UNSPECIFIED) {
            int inner = MeasureSpec.getSize(parentHeightMeasureSpec) - getPaddingTop() - getPaddingBottom();
            int height = Math.max(0, (int) (inner * lp.matchConstraintPercentHeight) - lp.topMargin - lp.bottomMargin);
            childHeightSpec = MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY);
        } else {
            childHeightSpec = getChildMeasureSpec(parentHeightMeasureSpec,
                    getPaddingTop() + getPaddingBottom() + lp.topMargin + lp.bottomMargin + heightUsed, lp.height);
        }
        child.measure(childWidthSpec, childHeightSpec);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            int[] start = ((LayoutParams) child.getLayoutParams()).connections.get(ConstraintSet.START);
            if (start == null) {
                continue;
            }
            Integer anchor = anchorX(start[0], start[1]);
            if (anchor != null) {
                int x = anchor + ((LayoutParams) child.getLayoutParams()).getMarginStart();
                child.layout(x, child.getTop(), x + child.getMeasuredWidth(), child.getBottom());
            }
        }
    }

    /** The x of the target's side: the parent for id 0, else the child with that id. */
    private Integer anchorX(int targetId, int side) {
        if (targetId == 0) {
            return side == ConstraintSet.END ? getWidth() - getPaddingRight() : getPaddingLeft();
        }
        for (int i = 0; i < getChildCount(); i++) {
            View target = getChildAt(i);
            if (target.getId() == targetId) {
                return side == ConstraintSet.END ? target.getRight() : target.getLeft();
            }
        }
        return null;
    }

    @Override
    protected LayoutParams generateDefaultLayoutParams() {
        return new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
    }

    @Override
    public LayoutParams generateLayoutParams(AttributeSet attrs) {
        return new LayoutParams(getContext(), attrs);
    }

    @Override
    protected ViewGroup.LayoutParams generateLayoutParams(ViewGroup.LayoutParams p) {
        return new LayoutParams(p);
    }

    @Override
    protected boolean checkLayoutParams(ViewGroup.LayoutParams p) {
        return p instanceof LayoutParams;
    }

    /** FrameLayout's parameters with the percent height and the constraints ConstraintSet applied. */
    public static class LayoutParams extends FrameLayout.LayoutParams {
        public float matchConstraintPercentHeight = 1;
        final Map<Integer, int[]> connections = new HashMap<>();

        public LayoutParams(@NonNull Context c, @Nullable AttributeSet attrs) {
            super(c, attrs);
        }

        public LayoutParams(int width, int height) {
            super(width, height);
        }

        public LayoutParams(@NonNull ViewGroup.LayoutParams source) {
            super(source);
        }
    }
}
