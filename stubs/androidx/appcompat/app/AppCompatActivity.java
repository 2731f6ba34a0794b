// Stand-in for AndroidX AppCompat's AppCompatActivity, which is not served here: a FragmentActivity
// (so it has supportFragmentManager and a lifecycle); no support action bar or AppCompat theming.
package androidx.appcompat.app;

import androidx.fragment.app.FragmentActivity;

public class AppCompatActivity extends FragmentActivity {
}
