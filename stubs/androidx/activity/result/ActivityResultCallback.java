// Stand-in for AndroidX Activity's ActivityResultCallback, which is not served here: receives the
// parsed result of a launch.
package androidx.activity.result;

public interface ActivityResultCallback<O> {
    void onActivityResult(O result);
}
