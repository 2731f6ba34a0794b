// Stand-in for AndroidX Lifecycle's AndroidViewModel, which is Android-only and not served here: a
// ViewModel that holds the application it was made for.
package androidx.lifecycle;

import android.app.Application;
import androidx.annotation.NonNull;

public class AndroidViewModel extends ViewModel {
    private final Application application;

    public AndroidViewModel(@NonNull Application application) {
        this.application = application;
    }

    @SuppressWarnings("unchecked")
    @NonNull
    public <T extends Application> T getApplication() {
        return (T) application;
    }
}
