// Stand-in for AndroidX Fragment, which is not served here: a fragment that its FragmentManager
// moves through its lifecycle with the hosting FragmentActivity's: onAttach, onCreate,
// onCreateView (the view is added to the container view of the transaction), onViewCreated,
// onStart, onResume and back down through onPause, onStop, onDestroyView, onDestroy, onDetach.
// It is a LifecycleOwner, and so is its view (viewLifecycleOwner). registerForActivityResult
// launches through the host activity. savedInstanceState is always null: nothing is saved.
package androidx.fragment.app;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContract;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.LifecycleRegistry;
import java.util.ArrayList;

public class Fragment implements LifecycleOwner {
    static final int INITIALIZING = 0;
    static final int CREATED = 1;
    static final int VIEW_CREATED = 2;
    static final int STARTED = 3;
    static final int RESUMED = 4;

    int state = INITIALIZING;
    FragmentManager manager;
    FragmentActivity host;
    boolean added;
    int containerId;

    private LifecycleRegistry lifecycleRegistry = new LifecycleRegistry(this);
    private ViewLifecycleOwner viewLifecycleOwner;
    private ViewGroup container;
    private View view;
    private Bundle arguments;
    private final ArrayList<ResultLauncher<?, ?>> launchers = new ArrayList<>();

    public Fragment() {
    }

    @NonNull
    @Override
    public Lifecycle getLifecycle() {
        return lifecycleRegistry;
    }

    /** The view's lifecycle: from onViewCreated to onDestroyView. */
    @NonNull
    public LifecycleOwner getViewLifecycleOwner() {
        if (viewLifecycleOwner == null) {
            throw new IllegalStateException("Can't access the Fragment View's LifecycleOwner for " + this
                    + " when getView() is null i.e., before onCreateView() or after onDestroyView()");
        }
        return viewLifecycleOwner;
    }

    public void setArguments(@Nullable Bundle args) {
        arguments = args;
    }

    @Nullable
    public final Bundle getArguments() {
        return arguments;
    }

    public final boolean isAdded() {
        return host != null && added;
    }

    @Nullable
    public final FragmentActivity getActivity() {
        return host;
    }

    @NonNull
    public final FragmentActivity requireActivity() {
        if (host == null) {
            throw new IllegalStateException("Fragment " + this + " not attached to an activity.");
        }
        return host;
    }

    @Nullable
    public Context getContext() {
        return host;
    }

    @NonNull
    public final Context requireContext() {
        Context context = getContext();
        if (context == null) {
            throw new IllegalStateException("Fragment " + this + " not attached to a context.");
        }
        return context;
    }

    @Nullable
    public View getView() {
        return view;
    }

    /** The host activity's inflater. */
    @NonNull
    public final LayoutInflater getLayoutInflater() {
        if (host == null) {
            throw new IllegalStateException("onGetLayoutInflater() cannot be executed until the Fragment is attached to the FragmentManager.");
        }
        // This is the activity's own inflater; AndroidX gives a clone made through
        // onGetLayoutInflater, so a factory set on it here also changes the activity's.
        return host.getLayoutInflater();
    }

    @NonNull
    public final Resources getResources() {
        return requireContext().getResources();
    }

    @NonNull
    public final String getString(int resId) {
        return getResources().getString(resId);
    }

    @NonNull
    public final String getString(int resId, @Nullable Object... formatArgs) {
        return getResources().getString(resId, formatArgs);
    }

    public boolean shouldShowRequestPermissionRationale(@NonNull String permission) {
        return host != null && host.shouldShowRequestPermissionRationale(permission);
    }

    /**
     * The launcher starts the contract's intent from the host activity (Activity.startActivityForResult,
     * or Activity.requestPermissions for a permission); the result comes back through the activity's
     * onActivityResult / onRequestPermissionsResult and reaches the callback once this fragment is
     * started.
     */
    @NonNull
    public final <I, O> ActivityResultLauncher<I> registerForActivityResult(
            @NonNull ActivityResultContract<I, O> contract, @NonNull ActivityResultCallback<O> callback) {
        // There is no check of the fragment's state here; AndroidX throws IllegalStateException
        // when this is called after the fragment has been created.
        ResultLauncher<I, O> launcher = new ResultLauncher<>(this, contract, callback);
        launchers.add(launcher);
        return launcher;
    }

    /** A result of an activity that the fragment started (or a request code that a screen passes on). */
    @Deprecated
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
    }

    /**
     * Overrides of these callbacks need not call super here; AndroidX throws
     * SuperNotCalledException when an override of onAttach, onCreate, onStart, onResume, onPause,
     * onStop, onDestroyView, onDestroy or onDetach skips it.
     */
    public void onAttach(@NonNull Context context) {
    }

    public void onCreate(@Nullable Bundle savedInstanceState) {
    }

    @Nullable
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return null;
    }

    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
    }

    public void onStart() {
    }

    public void onResume() {
    }

    public void onPause() {
    }

    public void onStop() {
    }

    public void onDestroyView() {
    }

    public void onDestroy() {
    }

    public void onDetach() {
    }

    /** One step at a time, as the manager asks: up with the callback before the lifecycle event, down after. */
    void moveToState(int target) {
        while (state < target) {
            switch (state) {
                case INITIALIZING:
                    attachAndCreate();
                    break;
                case CREATED:
                    createView();
                    break;
                case VIEW_CREATED:
                    state = STARTED;
                    onStart();
                    lifecycleRegistry.handleLifecycleEvent(Lifecycle.Event.ON_START);
                    if (viewLifecycleOwner != null) {
                        viewLifecycleOwner.registry.handleLifecycleEvent(Lifecycle.Event.ON_START);
                    }
                    for (ResultLauncher<?, ?> launcher : new ArrayList<>(launchers)) {
                        launcher.deliverParked();
                    }
                    break;
                default:
                    state = RESUMED;
                    onResume();
                    lifecycleRegistry.handleLifecycleEvent(Lifecycle.Event.ON_RESUME);
                    if (viewLifecycleOwner != null) {
                        viewLifecycleOwner.registry.handleLifecycleEvent(Lifecycle.Event.ON_RESUME);
                    }
                    break;
            }
        }
        while (state > target) {
            switch (state) {
                case RESUMED:
                    if (viewLifecycleOwner != null) {
                        viewLifecycleOwner.registry.handleLifecycleEvent(Lifecycle.Event.ON_PAUSE);
                    }
                    lifecycleRegistry.handleLifecycleEvent(Lifecycle.Event.ON_PAUSE);
                    state = STARTED;
                    onPause();
                    break;
                case STARTED:
                    if (viewLifecycleOwner != null) {
                        viewLifecycleOwner.registry.handleLifecycleEvent(Lifecycle.Event.ON_STOP);
                    }
                    lifecycleRegistry.handleLifecycleEvent(Lifecycle.Event.ON_STOP);
                    state = VIEW_CREATED;
                    onStop();
                    break;
                case VIEW_CREATED:
                    destroyView();
                    break;
                default:
                    lifecycleRegistry.handleLifecycleEvent(Lifecycle.Event.ON_DESTROY);
                    state = INITIALIZING;
                    onDestroy();
                    onDetach();
                    host = null;
                    break;
            }
        }
    }

    private void attachAndCreate() {
        if (lifecycleRegistry.getCurrentState() == Lifecycle.State.DESTROYED) {
            lifecycleRegistry = new LifecycleRegistry(this);
        }
        host = manager.host;
        onAttach(host);
        state = CREATED;
        onCreate(null);
        lifecycleRegistry.handleLifecycleEvent(Lifecycle.Event.ON_CREATE);
    }

    private void createView() {
        ViewGroup parent = null;
        if (containerId != 0) {
            View found = host.findViewById(containerId);
            if (!(found instanceof ViewGroup)) {
                throw new IllegalArgumentException("No view found for id 0x" + Integer.toHexString(containerId) + " for fragment " + this);
            }
            parent = (ViewGroup) found;
        }
        viewLifecycleOwner = new ViewLifecycleOwner();
        state = VIEW_CREATED;
        View created = onCreateView(getLayoutInflater(), parent, null);
        if (created == null) {
            viewLifecycleOwner = null;
            return;
        }
        // Nothing is set on the view tree here; AndroidX sets the view lifecycle owner on the
        // created view, so ViewTreeLifecycleOwner.get on this view gives null here but that owner
        // in AndroidX.
        view = created;
        container = parent;
        if (parent != null) {
            parent.addView(created);
        }
        onViewCreated(created, null);
        viewLifecycleOwner.registry.handleLifecycleEvent(Lifecycle.Event.ON_CREATE);
    }

    private void destroyView() {
        if (viewLifecycleOwner != null) {
            viewLifecycleOwner.registry.handleLifecycleEvent(Lifecycle.Event.ON_DESTROY);
        }
        state = CREATED;
        onDestroyView();
        if (container != null && view != null) {
            container.removeView(view);
        }
        container = null;
        view = null;
        viewLifecycleOwner = null;
    }

    /** The lifecycle of the fragment's view. */
    private final class ViewLifecycleOwner implements LifecycleOwner {
        final LifecycleRegistry registry = new LifecycleRegistry(this);

        @NonNull
        @Override
        public Lifecycle getLifecycle() {
            return registry;
        }
    }

    /** A registered contract; a result that arrives while the fragment is not started waits for onStart. */
    static final class ResultLauncher<I, O> extends ActivityResultLauncher<I> {
        private final Fragment fragment;
        private final ActivityResultContract<I, O> contract;
        private final ActivityResultCallback<O> callback;
        private boolean parked;
        private O parkedResult;

        ResultLauncher(Fragment fragment, ActivityResultContract<I, O> contract, ActivityResultCallback<O> callback) {
            this.fragment = fragment;
            this.contract = contract;
            this.callback = callback;
        }

        @Override
        public void launch(I input) {
            FragmentActivity activity = fragment.host;
            if (activity == null) {
                throw new IllegalStateException("Fragment " + fragment + " is not attached to an activity; it cannot launch for a result.");
            }
            ActivityResultContract.SynchronousResult<O> synchronousResult = contract.getSynchronousResult(activity, input);
            if (synchronousResult != null) {
                new Handler(Looper.getMainLooper()).post(() -> dispatch(synchronousResult.getValue()));
                return;
            }
            activity.startForResult(this, contract.createIntent(activity, input));
        }

        void deliver(int resultCode, @Nullable Intent data) {
            dispatch(contract.parseResult(resultCode, data));
        }

        void dispatch(O result) {
            if (fragment.getLifecycle().getCurrentState().isAtLeast(Lifecycle.State.STARTED)) {
                callback.onActivityResult(result);
            } else {
                parked = true;
                parkedResult = result;
            }
        }

        void deliverParked() {
            if (parked) {
                O result = parkedResult;
                parked = false;
                parkedResult = null;
                callback.onActivityResult(result);
            }
        }
    }
}
