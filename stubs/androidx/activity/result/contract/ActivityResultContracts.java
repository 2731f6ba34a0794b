// Stand-in for AndroidX Activity's ActivityResultContracts, which is not served here: the two
// contracts that the chat screen registers. A permission request is sent as an intent with
// AndroidX's action and extras; the fragment host turns it into Activity.requestPermissions.
package androidx.activity.result.contract;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import androidx.activity.result.ActivityResult;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

public final class ActivityResultContracts {
    // The same names as AndroidX's RequestMultiplePermissions uses.
    private static final String ACTION_REQUEST_PERMISSIONS =
            "androidx.activity.result.contract.action.REQUEST_PERMISSIONS";
    private static final String EXTRA_PERMISSIONS = "androidx.activity.result.contract.extra.PERMISSIONS";
    private static final String EXTRA_PERMISSION_GRANT_RESULTS =
            "androidx.activity.result.contract.extra.PERMISSION_GRANT_RESULTS";

    private ActivityResultContracts() {
    }

    /** Starts the given intent; the output is the result code and data. */
    public static final class StartActivityForResult extends ActivityResultContract<Intent, ActivityResult> {

        @NonNull
        @Override
        public Intent createIntent(@NonNull Context context, @NonNull Intent input) {
            return input;
        }

        @NonNull
        @Override
        public ActivityResult parseResult(int resultCode, @Nullable Intent intent) {
            return new ActivityResult(resultCode, intent);
        }
    }

    /** Asks for one permission; the output tells whether it was granted, at once if it already is. */
    public static final class RequestPermission extends ActivityResultContract<String, Boolean> {

        @NonNull
        @Override
        public Intent createIntent(@NonNull Context context, @NonNull String input) {
            return new Intent(ACTION_REQUEST_PERMISSIONS).putExtra(EXTRA_PERMISSIONS, new String[] {input});
        }

        @NonNull
        @Override
        public Boolean parseResult(int resultCode, @Nullable Intent intent) {
            if (intent == null || resultCode != Activity.RESULT_OK) {
                return false;
            }
            int[] grantResults = intent.getIntArrayExtra(EXTRA_PERMISSION_GRANT_RESULTS);
            if (grantResults != null) {
                for (int grantResult : grantResults) {
                    if (grantResult == PackageManager.PERMISSION_GRANTED) {
                        return true;
                    }
                }
            }
            return false;
        }

        @Nullable
        @Override
        public SynchronousResult<Boolean> getSynchronousResult(@NonNull Context context, @NonNull String input) {
            if (ContextCompat.checkSelfPermission(context, input) == PackageManager.PERMISSION_GRANTED) {
                return new SynchronousResult<>(true);
            }
            return null;
        }
    }
}
