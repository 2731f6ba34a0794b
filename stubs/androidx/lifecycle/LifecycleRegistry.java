// Stand-in for AndroidX Lifecycle's LifecycleRegistry (lifecycle-runtime), which is not served here:
// the Lifecycle that the activity and fragment stand-ins own. It moves its observers one event at a
// time to its state, up in the order they were added and down in reverse, and drops them once
// DESTROYED. Observers of any kind are adapted by lifecycle-common's Lifecycling.
package androidx.lifecycle;

import androidx.annotation.NonNull;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class LifecycleRegistry extends Lifecycle {
    private final WeakReference<LifecycleOwner> owner;
    private final ArrayList<ObserverWithState> observers = new ArrayList<>();
    private State state = State.INITIALIZED;
    private boolean syncing;

    public LifecycleRegistry(@NonNull LifecycleOwner provider) {
        owner = new WeakReference<>(provider);
    }

    @NonNull
    @Override
    public State getCurrentState() {
        return state;
    }

    public void handleLifecycleEvent(@NonNull Event event) {
        State next = event.getTargetState();
        if (next == state) {
            return;
        }
        if (state == State.INITIALIZED && next == State.DESTROYED) {
            throw new IllegalStateException("State must be at least CREATED to move to DESTROYED");
        }
        state = next;
        if (syncing) {
            return;
        }
        sync();
        if (state == State.DESTROYED) {
            observers.clear();
        }
    }

    @Override
    public void addObserver(@NonNull LifecycleObserver observer) {
        if (find(observer) != null) {
            return;
        }
        State initial = state == State.DESTROYED ? State.DESTROYED : State.INITIALIZED;
        ObserverWithState entry = new ObserverWithState(observer, initial);
        observers.add(entry);
        LifecycleOwner lifecycleOwner = owner.get();
        if (lifecycleOwner != null) {
            entry.moveUpTo(lifecycleOwner);
        }
    }

    @Override
    public void removeObserver(@NonNull LifecycleObserver observer) {
        ObserverWithState entry = find(observer);
        if (entry != null) {
            entry.removed = true;
            observers.remove(entry);
        }
    }

    private ObserverWithState find(LifecycleObserver observer) {
        for (ObserverWithState entry : observers) {
            if (entry.observer == observer) {
                return entry;
            }
        }
        return null;
    }

    /** Brings every observer to the current state; an event sent from a callback is caught up in the same loop. */
    private void sync() {
        LifecycleOwner lifecycleOwner = owner.get();
        if (lifecycleOwner == null) {
            return;
        }
        syncing = true;
        try {
            boolean moved;
            do {
                moved = false;
                List<ObserverWithState> snapshot = new ArrayList<>(observers);
                Collections.reverse(snapshot);
                for (ObserverWithState entry : snapshot) {
                    moved |= entry.moveDownTo(lifecycleOwner);
                }
                Collections.reverse(snapshot);
                for (ObserverWithState entry : snapshot) {
                    moved |= entry.moveUpTo(lifecycleOwner);
                }
            } while (moved);
        } finally {
            syncing = false;
        }
    }

    private final class ObserverWithState {
        final LifecycleObserver observer;
        final LifecycleEventObserver target;
        State observed;
        boolean removed;

        ObserverWithState(LifecycleObserver observer, State initial) {
            this.observer = observer;
            this.target = Lifecycling.lifecycleEventObserver(observer);
            this.observed = initial;
        }

        boolean moveUpTo(LifecycleOwner lifecycleOwner) {
            boolean moved = false;
            while (!removed && observed.compareTo(state) < 0) {
                Event event = Event.upFrom(observed);
                if (event == null) {
                    break;
                }
                target.onStateChanged(lifecycleOwner, event);
                observed = event.getTargetState();
                moved = true;
            }
            return moved;
        }

        boolean moveDownTo(LifecycleOwner lifecycleOwner) {
            boolean moved = false;
            while (!removed && observed.compareTo(state) > 0) {
                Event event = Event.downFrom(observed);
                if (event == null) {
                    break;
                }
                target.onStateChanged(lifecycleOwner, event);
                observed = event.getTargetState();
                moved = true;
            }
            return moved;
        }
    }
}
