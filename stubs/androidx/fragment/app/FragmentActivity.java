// Stand-in for AndroidX Fragment's FragmentActivity, which is not served here: a ComponentActivity
// with a FragmentManager whose fragments follow this activity's lifecycle. It also starts the
// fragments' registerForActivityResult launches (startActivityForResult, or requestPermissions for
// a permission contract) and hands the results from onActivityResult / onRequestPermissionsResult
// back to them.
package androidx.fragment.app;

import android.app.Activity;
import android.content.Intent;
import androidx.activity.ComponentActivity;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import java.util.HashMap;
import java.util.Map;

public class FragmentActivity extends ComponentActivity {
    // The action and extras that AndroidX's RequestPermission contract sends.
    private static final String ACTION_REQUEST_PERMISSIONS =
            "androidx.activity.result.contract.action.REQUEST_PERMISSIONS";
    private static final String EXTRA_PERMISSIONS = "androidx.activity.result.contract.extra.PERMISSIONS";
    private static final String EXTRA_PERMISSION_GRANT_RESULTS =
            "androidx.activity.result.contract.extra.PERMISSION_GRANT_RESULTS";
    // Request codes above what apps usually pick, as AndroidX's registry does.
    private static final int FIRST_REQUEST_CODE = 0x10000;

    private final FragmentManager fragmentManager = new FragmentManager(this);
    private final Map<Integer, Fragment.ResultLauncher<?, ?>> launches = new HashMap<>();
    private int nextRequestCode = FIRST_REQUEST_CODE;

    public FragmentActivity() {
        getLifecycle().addObserver(fragmentManager);
    }

    @NonNull
    public FragmentManager getSupportFragmentManager() {
        return fragmentManager;
    }

    void startForResult(Fragment.ResultLauncher<?, ?> launcher, Intent intent) {
        // Codes count up one at a time here, while AndroidX's registry picks them at random above
        // this base.
        int requestCode = nextRequestCode++;
        launches.put(requestCode, launcher);
        if (ACTION_REQUEST_PERMISSIONS.equals(intent.getAction())) {
            requestPermissions(intent.getStringArrayExtra(EXTRA_PERMISSIONS), requestCode);
        } else {
            startActivityForResult(intent, requestCode);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        Fragment.ResultLauncher<?, ?> launcher = launches.remove(requestCode);
        if (launcher != null) {
            launcher.deliver(resultCode, data);
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        Fragment.ResultLauncher<?, ?> launcher = launches.remove(requestCode);
        if (launcher != null) {
            launcher.deliver(Activity.RESULT_OK, new Intent()
                    .putExtra(EXTRA_PERMISSIONS, permissions)
                    .putExtra(EXTRA_PERMISSION_GRANT_RESULTS, grantResults));
        } else {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }
}
