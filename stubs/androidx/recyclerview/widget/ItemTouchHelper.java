// Stand-in for AndroidX RecyclerView's ItemTouchHelper, which is not served here: attached to a
// RecyclerView, it watches the gestures over its rows. A horizontal swipe across a row, in a
// direction that the Callback's movement flags allow for that row, goes to the Callback's onSwiped
// once it has covered half the row's width. The row does not follow the finger, and nothing is
// dragged.
package androidx.recyclerview.widget;

import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

public class ItemTouchHelper implements RecyclerView.OnItemTouchListener {
    public static final int RIGHT = 1 << 3;
    /**
     * LEFT is private here, though AndroidX makes it public.
     */
    private static final int LEFT = 1 << 2;

    /** Where the swipe directions stand in the movement flags. */
    private static final int SWIPE_FLAGS_SHIFT = 8;

    private final Callback callback;
    private RecyclerView recyclerView;
    private RecyclerView.ViewHolder touched;
    private float downX;
    private float downY;

    public ItemTouchHelper(@NonNull Callback callback) {
        this.callback = callback;
    }

    /** Attaches to the RecyclerView, or detaches with null. */
    public void attachToRecyclerView(@Nullable RecyclerView recyclerView) {
        if (this.recyclerView == recyclerView) {
            return;
        }
        if (this.recyclerView != null) {
            this.recyclerView.removeOnItemTouchListener(this);
        }
        this.recyclerView = recyclerView;
        touched = null;
        if (recyclerView != null) {
            recyclerView.addOnItemTouchListener(this);
        }
    }

    /** Takes the gesture over once it moves sideways past the touch slop, in an allowed direction. */
    @Override
    public boolean onInterceptTouchEvent(@NonNull RecyclerView recyclerView, @NonNull MotionEvent e) {
        switch (e.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                View child = recyclerView.findChildViewUnder(e.getX(), e.getY());
                touched = child == null ? null : recyclerView.getChildViewHolder(child);
                downX = e.getX();
                downY = e.getY();
                return false;
            case MotionEvent.ACTION_MOVE:
                float dx = e.getX() - downX;
                int slop = ViewConfiguration.get(recyclerView.getContext()).getScaledTouchSlop();
                return touched != null && Math.abs(dx) > slop && Math.abs(dx) > Math.abs(e.getY() - downY) && allows(dx);
            default:
                touched = null;
                return false;
        }
    }

    /** The swipe ends where the finger lifts: far enough, the row is swiped. */
    @Override
    public void onTouchEvent(@NonNull RecyclerView recyclerView, @NonNull MotionEvent e) {
        int action = e.getActionMasked();
        if (action == MotionEvent.ACTION_UP && touched != null) {
            float dx = e.getX() - downX;
            // Only the distance counts here; AndroidX also swipes a row on a fast enough fling.
            if (Math.abs(dx) >= touched.itemView.getWidth() / 2f && allows(dx)) {
                callback.onSwiped(touched, dx > 0 ? RIGHT : LEFT);
            }
        }
        if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
            touched = null;
        }
    }

    private boolean allows(float dx) {
        int swipeFlags = callback.getMovementFlags(recyclerView, touched) >> SWIPE_FLAGS_SHIFT;
        return (swipeFlags & (dx > 0 ? RIGHT : LEFT)) != 0;
    }

    /** What a subclass says about moves and swipes. */
    public abstract static class Callback {

        public abstract int getMovementFlags(@NonNull RecyclerView recyclerView, @NonNull RecyclerView.ViewHolder viewHolder);

        public abstract boolean onMove(@NonNull RecyclerView recyclerView, @NonNull RecyclerView.ViewHolder viewHolder,
                @NonNull RecyclerView.ViewHolder target);

        public abstract void onSwiped(@NonNull RecyclerView.ViewHolder viewHolder, int direction);
    }
}
