// Stand-in for AndroidX RecyclerView's LinearLayoutManager, which is not served here: vertical
// lists only. reverseLayout puts item 0 at the bottom; stackFromEnd anchors a short list to the
// bottom (the two together anchor it to the top again, as in AndroidX). The find...VisibleItemPosition
// calls compare the item views' laid-out bounds with the RecyclerView's padded height; before the
// RecyclerView has been laid out every item counts as (completely) visible. They return adapter
// positions, lowest first, whatever the layout order.
package androidx.recyclerview.widget;

import android.content.Context;
import androidx.annotation.NonNull;

public class LinearLayoutManager extends RecyclerView.LayoutManager {
    public static final int VERTICAL = 1;

    private boolean reverseLayout;
    private boolean stackFromEnd;

    public LinearLayoutManager(@NonNull Context context) {
        this(context, VERTICAL, false);
    }

    public LinearLayoutManager(@NonNull Context context, int orientation, boolean reverseLayout) {
        if (orientation != VERTICAL) {
            throw new UnsupportedOperationException("This stand-in lays out vertical lists only");
        }
        this.reverseLayout = reverseLayout;
    }

    public boolean getReverseLayout() {
        return reverseLayout;
    }

    public void setReverseLayout(boolean reverseLayout) {
        this.reverseLayout = reverseLayout;
        requestLayout();
    }

    public boolean getStackFromEnd() {
        return stackFromEnd;
    }

    public void setStackFromEnd(boolean stackFromEnd) {
        this.stackFromEnd = stackFromEnd;
        requestLayout();
    }

    public void scrollToPosition(int position) {
        if (recyclerView != null) {
            recyclerView.scrollToPosition(position);
        }
    }

    public int findFirstVisibleItemPosition() {
        return find(true, false);
    }

    public int findFirstCompletelyVisibleItemPosition() {
        return find(true, true);
    }

    public int findLastVisibleItemPosition() {
        return find(false, false);
    }

    public int findLastCompletelyVisibleItemPosition() {
        return find(false, true);
    }

    private int find(boolean first, boolean completely) {
        // Before layout this gives 0 or the last position; AndroidX has no children then and gives
        // NO_POSITION.
        return recyclerView == null ? RecyclerView.NO_POSITION : recyclerView.findVisibleItemPosition(first, completely);
    }

    private void requestLayout() {
        if (recyclerView != null) {
            recyclerView.requestLayout();
        }
    }
}
