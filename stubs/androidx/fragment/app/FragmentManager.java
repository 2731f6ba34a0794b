// Stand-in for AndroidX Fragment's FragmentManager, which is not served here: keeps the fragments
// that transactions added and moves them with the host activity's lifecycle (created with
// ON_CREATE; view created and started with ON_START; resumed with ON_RESUME; and back down). A
// fragment added later is brought straight to the host's state. commit() runs the transaction on
// the main looper (or when the host next moves up, whichever comes first); commitNow() runs it at
// once.
package androidx.fragment.app;

import android.os.Handler;
import android.os.Looper;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleEventObserver;
import androidx.lifecycle.LifecycleOwner;
import java.util.ArrayList;

public class FragmentManager implements LifecycleEventObserver {
    final FragmentActivity host;
    private final ArrayList<Fragment> added = new ArrayList<>();
    private final ArrayList<FragmentTransaction> pending = new ArrayList<>();
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Runnable executePending = this::executePendingTransactions;
    private int hostState = Fragment.INITIALIZING;
    private boolean destroyed;

    FragmentManager(FragmentActivity host) {
        this.host = host;
    }

    @NonNull
    public FragmentTransaction beginTransaction() {
        return new FragmentTransaction(this);
    }

    /** The most recently added fragment in the container with this id. */
    @Nullable
    public Fragment findFragmentById(int id) {
        for (int i = added.size() - 1; i >= 0; i--) {
            if (added.get(i).containerId == id) {
                return added.get(i);
            }
        }
        return null;
    }

    void enqueue(FragmentTransaction transaction) {
        pending.add(transaction);
        handler.removeCallbacks(executePending);
        handler.post(executePending);
    }

    void executeNow(FragmentTransaction transaction) {
        transaction.run();
    }

    private void executePendingTransactions() {
        handler.removeCallbacks(executePending);
        while (!pending.isEmpty()) {
            pending.remove(0).run();
        }
    }

    /** Removes the fragments in the container, then adds this one and brings it to the host's state. */
    void replace(int containerId, Fragment fragment, @Nullable String tag) {
        if (destroyed) {
            return;
        }
        for (Fragment old : new ArrayList<>(added)) {
            if (old.containerId == containerId && old != fragment) {
                old.moveToState(Fragment.INITIALIZING);
                old.added = false;
                old.manager = null;
                added.remove(old);
            }
        }
        if (!added.contains(fragment)) {
            if (fragment.manager != null && fragment.manager != this) {
                throw new IllegalStateException("Fragment " + fragment + " is already added to another FragmentManager.");
            }
            fragment.manager = this;
            // The tag is not kept here, while AndroidX keeps it for findFragmentByTag.
            fragment.containerId = containerId;
            fragment.added = true;
            added.add(fragment);
        }
        fragment.moveToState(hostState);
    }

    @Override
    public void onStateChanged(@NonNull LifecycleOwner source, @NonNull Lifecycle.Event event) {
        switch (event) {
            case ON_CREATE:
                moveTo(Fragment.CREATED);
                break;
            case ON_START:
            case ON_PAUSE:
                moveTo(Fragment.STARTED);
                break;
            case ON_RESUME:
                moveTo(Fragment.RESUMED);
                break;
            case ON_STOP:
                moveTo(Fragment.VIEW_CREATED);
                break;
            case ON_DESTROY:
                moveTo(Fragment.INITIALIZING);
                destroyed = true;
                handler.removeCallbacks(executePending);
                pending.clear();
                for (Fragment fragment : added) {
                    fragment.added = false;
                    fragment.manager = null;
                }
                added.clear();
                break;
            default:
                break;
        }
    }

    private void moveTo(int state) {
        boolean up = state > hostState;
        hostState = state;
        if (up) {
            executePendingTransactions();
        }
        for (Fragment fragment : new ArrayList<>(added)) {
            fragment.moveToState(state);
        }
    }
}
