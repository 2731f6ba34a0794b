// Stand-in for AndroidX RecyclerView's ItemTouchHelper, which is not served here: holds its Callback
// and the RecyclerView it is attached to. It does not track touches, so no swipe or drag reaches
// the Callback.
package androidx.recyclerview.widget;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

public class ItemTouchHelper {
    public static final int RIGHT = 1 << 3;

    private final Callback callback;
    private RecyclerView recyclerView;

    public ItemTouchHelper(@NonNull Callback callback) {
        this.callback = callback;
    }

    /** Attaches to the RecyclerView, or detaches with null. */
    public void attachToRecyclerView(@Nullable RecyclerView recyclerView) {
        this.recyclerView = recyclerView;
    }

    /** What a subclass says about moves and swipes. */
    public abstract static class Callback {

        public abstract int getMovementFlags(@NonNull RecyclerView recyclerView, @NonNull RecyclerView.ViewHolder viewHolder);

        public abstract boolean onMove(@NonNull RecyclerView recyclerView, @NonNull RecyclerView.ViewHolder viewHolder,
                @NonNull RecyclerView.ViewHolder target);

        public abstract void onSwiped(@NonNull RecyclerView.ViewHolder viewHolder, int direction);
    }
}
