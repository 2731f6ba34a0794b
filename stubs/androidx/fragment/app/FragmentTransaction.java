// Stand-in for AndroidX Fragment's FragmentTransaction, which is not served here: replace
// operations, run by the FragmentManager on commit() (posted to the main looper) or commitNow()
// (at once). There is no back stack.
package androidx.fragment.app;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import java.util.ArrayList;

public class FragmentTransaction {
    private final FragmentManager manager;
    private final ArrayList<Object[]> replacements = new ArrayList<>();
    private boolean committed;

    FragmentTransaction(FragmentManager manager) {
        this.manager = manager;
    }

    @NonNull
    public FragmentTransaction replace(int containerViewId, @NonNull Fragment fragment) {
        return replace(containerViewId, fragment, null);
    }

    @NonNull
    public FragmentTransaction replace(int containerViewId, @NonNull Fragment fragment, @Nullable String tag) {
        if (containerViewId == 0) {
            throw new IllegalArgumentException("Must use non-zero containerViewId");
        }
        replacements.add(new Object[] {containerViewId, fragment, tag});
        return this;
    }

    /** Returns -1: nothing goes on a back stack. */
    public int commit() {
        markCommitted();
        manager.enqueue(this);
        return -1;
    }

    public void commitNow() {
        markCommitted();
        manager.executeNow(this);
    }

    void run() {
        for (Object[] replacement : replacements) {
            manager.replace((Integer) replacement[0], (Fragment) replacement[1], (String) replacement[2]);
        }
    }

    private void markCommitted() {
        if (committed) {
            throw new IllegalStateException("commit already called");
        }
        committed = true;
    }
}
