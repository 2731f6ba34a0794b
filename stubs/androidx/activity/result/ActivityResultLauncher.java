// Stand-in for AndroidX Activity's ActivityResultLauncher, which is not served here: what
// registerForActivityResult returns; launch starts the contract's intent.
package androidx.activity.result;

public abstract class ActivityResultLauncher<I> {

    public abstract void launch(I input);
}
