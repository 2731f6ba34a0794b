// Stand-in for AndroidX RecyclerView, which is not served here: a ViewGroup that keeps one
// ViewHolder per adapter item (nothing is recycled) and lays them all out as one vertical list.
// Holders are created (onCreateViewHolder by getItemViewType) and bound as soon as both an adapter
// and a LayoutManager are set, and again for the items that each notify call names; positions are
// placed on the next layout pass. The scroll is kept as a pixel distance from the edge the list is
// anchored to (the bottom when reverseLayout or stackFromEnd, but not both, else the top), so an
// item inserted at that end shows up there while the list is scrolled to it.
// scrollToPosition brings the item into view on the next layout, scrolling as little as needed;
// scrollBy moves at once; smoothScrollBy and smoothScrollToPosition do the same on the next turn of
// the main looper, with no animation. Scroll listeners get onScrolled(dx, dy) for every scroll that
// moved, and onScrolled(0, 0) after a layout that changed the visible range. Item touch listeners
// are asked whether they take each gesture over the rows, and get the rest of a gesture they took.
package androidx.recyclerview.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class RecyclerView extends ViewGroup {
    public static final int NO_POSITION = -1;

    private Adapter adapter;
    private LayoutManager layout;
    private final ArrayList<ViewHolder> holders = new ArrayList<>();
    private final ArrayList<OnScrollListener> scrollListeners = new ArrayList<>();
    private final ArrayList<OnItemTouchListener> itemTouchListeners = new ArrayList<>();
    private OnItemTouchListener interceptingListener;
    private int scrolled;
    private int contentHeight;
    private int pendingScrollPosition = NO_POSITION;
    private int shownFirst = NO_POSITION;
    private int shownLast = NO_POSITION;
    private boolean binding;
    private boolean inLayout;
    private Runnable smoothScroll;

    public RecyclerView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    /** Has no effect here: every change is laid out again. */
    public void setHasFixedSize(boolean hasFixedSize) {
    }

    public void setLayoutManager(@Nullable LayoutManager layout) {
        if (layout == this.layout) {
            return;
        }
        if (layout != null && layout.recyclerView != null) {
            throw new IllegalArgumentException("LayoutManager " + layout + " is already attached to a RecyclerView");
        }
        if (this.layout != null) {
            this.layout.recyclerView = null;
        }
        this.layout = layout;
        if (layout != null) {
            layout.recyclerView = this;
        }
        rebuild();
    }

    @Nullable
    public LayoutManager getLayoutManager() {
        return layout;
    }

    public void setAdapter(@Nullable Adapter adapter) {
        if (this.adapter != null) {
            this.adapter.recyclerViews.remove(this);
        }
        clearHolders();
        this.adapter = adapter;
        scrolled = 0;
        if (adapter != null) {
            adapter.recyclerViews.add(this);
        }
        rebuild();
    }

    @Nullable
    public Adapter getAdapter() {
        return adapter;
    }

    public void addOnScrollListener(@NonNull OnScrollListener listener) {
        scrollListeners.add(listener);
    }

    public void removeOnScrollListener(@NonNull OnScrollListener listener) {
        scrollListeners.remove(listener);
    }

    public void addOnItemTouchListener(@NonNull OnItemTouchListener listener) {
        itemTouchListeners.add(listener);
    }

    public void removeOnItemTouchListener(@NonNull OnItemTouchListener listener) {
        itemTouchListeners.remove(listener);
        if (interceptingListener == listener) {
            interceptingListener = null;
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent e) {
        interceptingListener = null;
        return dispatchToOnItemTouchListeners(e);
    }

    /** A gesture that no row took: the list keeps it, for its item touch listeners. */
    @Override
    public boolean onTouchEvent(MotionEvent e) {
        // No drag or fling scrolls the list here, unlike AndroidX; the list moves only through the
        // scroll calls.
        dispatchToOnItemTouchListeners(e);
        return true;
    }

    /** Hands the event to the listener that took the gesture, or asks each whether it takes it. */
    private boolean dispatchToOnItemTouchListeners(MotionEvent e) {
        if (interceptingListener == null) {
            for (OnItemTouchListener listener : itemTouchListeners) {
                if (listener.onInterceptTouchEvent(this, e)) {
                    interceptingListener = listener;
                    return true;
                }
            }
            return false;
        }
        interceptingListener.onTouchEvent(this, e);
        int action = e.getActionMasked();
        if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
            interceptingListener = null;
        }
        return true;
    }

    /** The topmost row under the point, in this list's coordinates. */
    @Nullable
    public View findChildViewUnder(float x, float y) {
        for (int i = getChildCount() - 1; i >= 0; i--) {
            View child = getChildAt(i);
            float left = child.getLeft() + child.getTranslationX();
            float top = child.getTop() + child.getTranslationY();
            if (x >= left && x <= left + child.getWidth() && y >= top && y <= top + child.getHeight()) {
                return child;
            }
        }
        return null;
    }

    @Nullable
    public ViewHolder getChildViewHolder(@NonNull View child) {
        // A view that is not a row gives null here; AndroidX throws IllegalArgumentException for a
        // view with another parent.
        for (ViewHolder holder : holders) {
            if (holder.itemView == child) {
                return holder;
            }
        }
        return null;
    }

    @Nullable
    public ViewHolder findViewHolderForAdapterPosition(int position) {
        // Every item has a holder here, so off-screen positions give one too; AndroidX gives null
        // for items not laid out.
        return position >= 0 && position < holders.size() ? holders.get(position) : null;
    }

    /** Brings the item into view on the next layout pass. */
    public void scrollToPosition(int position) {
        pendingScrollPosition = position;
        requestLayout();
    }

    public void smoothScrollToPosition(int position) {
        if (layout == null) {
            return;
        }
        postSmoothScroll(() -> {
            if (!isLaidOut()) {
                scrollToPosition(position);
            } else if (position >= 0 && position < holders.size()) {
                scrollBy(0, distanceToShow(position));
            }
        });
    }

    public void smoothScrollBy(int dx, int dy) {
        postSmoothScroll(() -> scrollBy(dx, dy));
    }

    /** Cancels a smooth scroll that has not run yet. */
    public void stopScroll() {
        if (smoothScroll != null) {
            removeCallbacks(smoothScroll);
            smoothScroll = null;
        }
    }

    /** Scrolls vertically at once, as far as the content allows; dx is ignored. */
    @Override
    public void scrollBy(int x, int y) {
        if (layout == null || !isLaidOut()) {
            return;
        }
        int viewport = viewport();
        int before = windowTop(viewport);
        scrolled = clamp(fromEnd() ? scrolled - y : scrolled + y, viewport);
        int consumed = windowTop(viewport) - before;
        if (consumed == 0) {
            return;
        }
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).offsetTopAndBottom(-consumed);
        }
        dispatchScrolled(0, consumed);
    }

    @Override
    protected void onMeasure(int widthSpec, int heightSpec) {
        // An item count that changed without a notify call is rebuilt here; AndroidX can fail with
        // an inconsistency error instead.
        if (adapter != null && layout != null && holders.size() != adapter.getItemCount()) {
            rebuild();
        }
        int paddingWidth = getPaddingLeft() + getPaddingRight();
        int paddingHeight = getPaddingTop() + getPaddingBottom();
        int heightMode = MeasureSpec.getMode(heightSpec);
        int height = 0;
        int width = 0;
        for (ViewHolder holder : holders) {
            View child = holder.itemView;
            if (child.getVisibility() == GONE) {
                continue;
            }
            MarginLayoutParams lp = (MarginLayoutParams) child.getLayoutParams();
            int childWidthSpec = getChildMeasureSpec(widthSpec, paddingWidth + lp.leftMargin + lp.rightMargin, lp.width);
            int available = Math.max(0, MeasureSpec.getSize(heightSpec) - paddingHeight - lp.topMargin - lp.bottomMargin);
            int childHeightSpec;
            if (lp.height >= 0) {
                childHeightSpec = MeasureSpec.makeMeasureSpec(lp.height, MeasureSpec.EXACTLY);
            } else if (lp.height == LayoutParams.MATCH_PARENT && heightMode != MeasureSpec.UNSPECIFIED) {
                childHeightSpec = MeasureSpec.makeMeasureSpec(available, MeasureSpec.EXACTLY);
            } else {
                childHeightSpec = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
            }
            child.measure(childWidthSpec, childHeightSpec);
            height += child.getMeasuredHeight() + lp.topMargin + lp.bottomMargin;
            width = Math.max(width, child.getMeasuredWidth() + lp.leftMargin + lp.rightMargin);
        }
        contentHeight = height;
        setMeasuredDimension(resolveSize(width + paddingWidth, widthSpec), resolveSize(height + paddingHeight, heightSpec));
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        inLayout = true;
        try {
            layoutItems();
            int first = findVisibleItemPosition(true, false);
            int last = findVisibleItemPosition(false, false);
            if (first != shownFirst || last != shownLast) {
                dispatchScrolled(0, 0);
            }
        } finally {
            inLayout = false;
        }
    }

    private void layoutItems() {
        int viewport = viewport();
        scrolled = clamp(scrolled, viewport);
        if (pendingScrollPosition != NO_POSITION) {
            if (pendingScrollPosition < holders.size()) {
                int target = windowTop(viewport) + distanceToShow(pendingScrollPosition);
                scrolled = fromEnd() ? contentHeight - viewport - target : target;
            }
            pendingScrollPosition = NO_POSITION;
        }
        scrolled = clamp(scrolled, viewport);
        int y = getPaddingTop() - windowTop(viewport);
        for (ViewHolder holder : visualOrder()) {
            View child = holder.itemView;
            if (child.getVisibility() == GONE) {
                continue;
            }
            MarginLayoutParams lp = (MarginLayoutParams) child.getLayoutParams();
            int left = getPaddingLeft() + lp.leftMargin;
            y += lp.topMargin;
            child.layout(left, y, left + child.getMeasuredWidth(), y + child.getMeasuredHeight());
            y += child.getMeasuredHeight() + lp.bottomMargin;
        }
    }

    @Override
    protected LayoutParams generateDefaultLayoutParams() {
        // Plain MarginLayoutParams here; AndroidX uses RecyclerView.LayoutParams, which also carry
        // the holder.
        return new MarginLayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
    }

    @Override
    public LayoutParams generateLayoutParams(AttributeSet attrs) {
        return new MarginLayoutParams(getContext(), attrs);
    }

    @Override
    protected LayoutParams generateLayoutParams(LayoutParams p) {
        return p instanceof MarginLayoutParams ? new MarginLayoutParams((MarginLayoutParams) p) : new MarginLayoutParams(p);
    }

    @Override
    protected boolean checkLayoutParams(LayoutParams p) {
        return p instanceof MarginLayoutParams;
    }

    /**
     * The first or last adapter position whose item is (completely) inside the padded bounds. Before
     * the RecyclerView has been laid out, every item counts as visible.
     */
    int findVisibleItemPosition(boolean first, boolean completely) {
        int count = holders.size();
        if (count == 0) {
            return NO_POSITION;
        }
        if (!isLaidOut() && !inLayout) {
            return first ? 0 : count - 1;
        }
        int start = getPaddingTop();
        int end = getHeight() - getPaddingBottom();
        for (int n = 0; n < count; n++) {
            int position = first ? n : count - 1 - n;
            View child = holders.get(position).itemView;
            if (child.getVisibility() == GONE || !child.isLaidOut()) {
                continue;
            }
            MarginLayoutParams lp = (MarginLayoutParams) child.getLayoutParams();
            int top = child.getTop() - lp.topMargin;
            int bottom = child.getBottom() + lp.bottomMargin;
            boolean visible = completely ? top >= start && bottom <= end : top < end && bottom > start;
            if (visible) {
                return position;
            }
        }
        return NO_POSITION;
    }

    int itemCount() {
        return adapter == null ? 0 : adapter.getItemCount();
    }

    private boolean fromEnd() {
        if (!(layout instanceof LinearLayoutManager)) {
            return false;
        }
        LinearLayoutManager linear = (LinearLayoutManager) layout;
        return linear.getReverseLayout() ^ linear.getStackFromEnd();
    }

    private int viewport() {
        return Math.max(0, getHeight() - getPaddingTop() - getPaddingBottom());
    }

    private int clamp(int distance, int viewport) {
        return Math.max(0, Math.min(distance, Math.max(0, contentHeight - viewport)));
    }

    /** Where the visible window starts, in the content's top-to-bottom coordinates. */
    private int windowTop(int viewport) {
        return fromEnd() ? contentHeight - viewport - scrolled : scrolled;
    }

    /** Item 0 is at the bottom of a reversed list. */
    private List<ViewHolder> visualOrder() {
        List<ViewHolder> order = new ArrayList<>(holders);
        if (layout instanceof LinearLayoutManager && ((LinearLayoutManager) layout).getReverseLayout()) {
            Collections.reverse(order);
        }
        return order;
    }

    /** How far to scroll (down is positive) so the item is fully shown, moving as little as needed. */
    private int distanceToShow(int position) {
        int viewport = viewport();
        int top = 0;
        int bottom = 0;
        for (ViewHolder holder : visualOrder()) {
            View child = holder.itemView;
            if (child.getVisibility() == GONE) {
                continue;
            }
            MarginLayoutParams lp = (MarginLayoutParams) child.getLayoutParams();
            bottom = top + lp.topMargin + child.getMeasuredHeight() + lp.bottomMargin;
            if (holder == holders.get(position)) {
                break;
            }
            top = bottom;
        }
        int windowTop = windowTop(viewport);
        if (top >= windowTop && bottom <= windowTop + viewport) {
            return 0;
        }
        return top < windowTop || bottom - top > viewport ? top - windowTop : bottom - viewport - windowTop;
    }

    private void postSmoothScroll(Runnable scroll) {
        stopScroll();
        smoothScroll = () -> {
            smoothScroll = null;
            scroll.run();
        };
        post(smoothScroll);
    }

    private void dispatchScrolled(int dx, int dy) {
        shownFirst = findVisibleItemPosition(true, false);
        shownLast = findVisibleItemPosition(false, false);
        for (OnScrollListener listener : new ArrayList<>(scrollListeners)) {
            listener.onScrolled(this, dx, dy);
        }
    }

    private void checkNotBinding() {
        if (binding) {
            throw new IllegalStateException("Cannot call this method while RecyclerView is computing a layout or scrolling " + this);
        }
    }

    private void clearHolders() {
        for (ViewHolder holder : holders) {
            holder.position = NO_POSITION;
            holder.owner = null;
            removeView(holder.itemView);
        }
        holders.clear();
    }

    private ViewHolder create(int viewType) {
        binding = true;
        ViewHolder holder;
        try {
            holder = adapter.onCreateViewHolder(this, viewType);
        } finally {
            binding = false;
        }
        if (holder.itemView.getParent() != null) {
            throw new IllegalStateException("ViewHolder views must not be attached when created. Ensure that you are not passing 'true' to the attachToRoot parameter of LayoutInflater.inflate(..., boolean attachToRoot)");
        }
        holder.itemViewType = viewType;
        holder.owner = this;
        return holder;
    }

    @SuppressWarnings("unchecked")
    private void bind(ViewHolder holder, int position, List<Object> payloads) {
        holder.position = position;
        binding = true;
        try {
            adapter.onBindViewHolder(holder, position, payloads);
        } finally {
            binding = false;
        }
    }

    /** Puts a fresh holder at the position when its view type changed; returns the holder there. */
    private ViewHolder holderFor(int position, boolean exists) {
        int viewType = adapter.getItemViewType(position);
        ViewHolder old = exists ? holders.get(position) : null;
        if (old != null && old.itemViewType == viewType) {
            return old;
        }
        ViewHolder holder = create(viewType);
        if (old != null) {
            old.position = NO_POSITION;
            old.owner = null;
            removeView(old.itemView);
            holders.set(position, holder);
        } else {
            holders.add(position, holder);
        }
        addView(holder.itemView, position);
        return holder;
    }

    /** Every item again: holders are kept where the view type still matches, and all are bound. */
    void rebuild() {
        checkNotBinding();
        if (adapter == null || layout == null) {
            clearHolders();
            requestLayout();
            return;
        }
        int count = adapter.getItemCount();
        while (holders.size() > count) {
            ViewHolder holder = holders.remove(holders.size() - 1);
            holder.position = NO_POSITION;
            holder.owner = null;
            removeView(holder.itemView);
        }
        for (int position = 0; position < count; position++) {
            bind(holderFor(position, position < holders.size()), position, new ArrayList<>());
        }
        requestLayout();
    }

    void itemChanged(int position, @Nullable Object payload) {
        checkNotBinding();
        if (adapter == null || layout == null) {
            return;
        }
        if (holders.size() != adapter.getItemCount()) {
            rebuild();
            return;
        }
        if (position < 0 || position >= holders.size()) {
            return;
        }
        ViewHolder old = holders.get(position);
        ViewHolder holder = holderFor(position, true);
        List<Object> payloads = new ArrayList<>();
        if (payload != null && holder == old) {
            payloads.add(payload);
        }
        // This binds at once; AndroidX rebinds on the next layout pass and merges the payloads of
        // several notifications into one bind.
        bind(holder, position, payloads);
        requestLayout();
    }

    /** Makes and binds the item views. */
    public abstract static class Adapter<VH extends ViewHolder> {
        final ArrayList<RecyclerView> recyclerViews = new ArrayList<>();

        @NonNull
        public abstract VH onCreateViewHolder(@NonNull ViewGroup parent, int viewType);

        public abstract void onBindViewHolder(@NonNull VH holder, int position);

        /** Gets the notifyItemChanged payload, if one was given; binds in full by default. */
        public void onBindViewHolder(@NonNull VH holder, int position, @NonNull List<Object> payloads) {
            onBindViewHolder(holder, position);
        }

        public int getItemViewType(int position) {
            return 0;
        }

        public abstract int getItemCount();

        public final void notifyDataSetChanged() {
            for (RecyclerView recyclerView : new ArrayList<>(recyclerViews)) {
                recyclerView.rebuild();
            }
        }

        public final void notifyItemChanged(int position) {
            notifyChanged(position, null);
        }

        public final void notifyItemChanged(int position, @Nullable Object payload) {
            notifyChanged(position, payload);
        }

        private void notifyChanged(int position, @Nullable Object payload) {
            for (RecyclerView recyclerView : new ArrayList<>(recyclerViews)) {
                recyclerView.itemChanged(position, payload);
            }
        }

    }

    /** One item's view and where it is; the positions are NO_POSITION once it is removed. */
    public abstract static class ViewHolder {
        @NonNull
        public final View itemView;
        int position = NO_POSITION;
        int itemViewType = -1;
        RecyclerView owner;

        public ViewHolder(@NonNull View itemView) {
            if (itemView == null) {
                throw new IllegalArgumentException("itemView may not be null");
            }
            this.itemView = itemView;
        }

        /** @deprecated as in AndroidX; the same as getBindingAdapterPosition. */
        @Deprecated
        public final int getAdapterPosition() {
            return getBindingAdapterPosition();
        }

        public final int getBindingAdapterPosition() {
            return owner == null ? NO_POSITION : position;
        }

        public final int getItemViewType() {
            return itemViewType;
        }
    }

    /** Places the items; LinearLayoutManager is the one there is. */
    public abstract static class LayoutManager {
        RecyclerView recyclerView;

        public int getItemCount() {
            return recyclerView == null ? 0 : recyclerView.itemCount();
        }

        public int getChildCount() {
            // Every item's view is a child here, not only the laid-out ones as in AndroidX.
            return recyclerView == null ? 0 : recyclerView.getChildCount();
        }
    }

    /** Watches the gestures over the rows; one that takes a gesture gets the rest of it. */
    public interface OnItemTouchListener {

        boolean onInterceptTouchEvent(@NonNull RecyclerView recyclerView, @NonNull MotionEvent e);

        void onTouchEvent(@NonNull RecyclerView recyclerView, @NonNull MotionEvent e);
    }

    public abstract static class OnScrollListener {

        public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
        }
    }
}
