// Stand-in for AndroidX ConstraintLayout's ConstraintSet, which is not served here: copies the
// children's constraints, changes them with connect, and writes them back with applyTo. Of what it
// holds, the layout stand-in honours START constraints.
package androidx.constraintlayout.widget;

import android.view.View;
import androidx.annotation.NonNull;
import java.util.HashMap;
import java.util.Map;

public class ConstraintSet {
    public static final int START = 6;
    public static final int END = 7;

    private final Map<Integer, Map<Integer, int[]>> constraints = new HashMap<>();

    public void clone(@NonNull ConstraintLayout constraintLayout) {
        constraints.clear();
        for (int i = 0; i < constraintLayout.getChildCount(); i++) {
            View child = constraintLayout.getChildAt(i);
            if (child.getId() == View.NO_ID) {
                throw new RuntimeException("All children of ConstraintLayout must have ids to use ConstraintSet");
            }
            ConstraintLayout.LayoutParams lp = (ConstraintLayout.LayoutParams) child.getLayoutParams();
            constraints.put(child.getId(), new HashMap<>(lp.connections));
        }
    }

    /** Ties the side of the first view to the side of the second (id 0 is the parent). */
    public void connect(int startID, int startSide, int endID, int endSide) {
        constraints.computeIfAbsent(startID, id -> new HashMap<>()).put(startSide, new int[] {endID, endSide});
    }

    public void applyTo(@NonNull ConstraintLayout constraintLayout) {
        for (int i = 0; i < constraintLayout.getChildCount(); i++) {
            View child = constraintLayout.getChildAt(i);
            Map<Integer, int[]> connections = constraints.get(child.getId());
            if (connections != null) {
                ConstraintLayout.LayoutParams lp = (ConstraintLayout.LayoutParams) child.getLayoutParams();
                lp.connections.clear();
                lp.connections.putAll(connections);
                child.setLayoutParams(lp);
            }
        }
    }
}
