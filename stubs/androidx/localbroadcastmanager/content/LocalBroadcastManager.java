// Stand-in for AndroidX LocalBroadcastManager, which is not served here: receivers registered in
// this process get the broadcasts whose intent their IntentFilter matches. sendBroadcast posts the
// delivery to the main looper, as the real one does; a receiver unregistered before then is
// skipped. There is one manager per application context (a new one when the application changes,
// as between Robolectric tests).
package androidx.localbroadcastmanager.content;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.Looper;
import androidx.annotation.NonNull;
import java.util.ArrayList;
import java.util.List;

public final class LocalBroadcastManager {
    private static final Object LOCK = new Object();
    private static LocalBroadcastManager instance;

    private final Context appContext;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final ArrayList<Registration> registrations = new ArrayList<>();

    private LocalBroadcastManager(Context appContext) {
        this.appContext = appContext;
    }

    @NonNull
    public static LocalBroadcastManager getInstance(@NonNull Context context) {
        synchronized (LOCK) {
            Context appContext = context.getApplicationContext();
            // AndroidX keeps its first instance for good; here a new application context gets a
            // new manager.
            if (instance == null || instance.appContext != appContext) {
                instance = new LocalBroadcastManager(appContext);
            }
            return instance;
        }
    }

    public void registerReceiver(@NonNull BroadcastReceiver receiver, @NonNull IntentFilter filter) {
        synchronized (registrations) {
            registrations.add(new Registration(receiver, filter));
        }
    }

    public void unregisterReceiver(@NonNull BroadcastReceiver receiver) {
        synchronized (registrations) {
            for (int i = registrations.size() - 1; i >= 0; i--) {
                Registration registration = registrations.get(i);
                if (registration.receiver == receiver) {
                    registration.dead = true;
                    registrations.remove(i);
                }
            }
        }
    }

    /** Returns whether any receiver matched. */
    public boolean sendBroadcast(@NonNull Intent intent) {
        String type = intent.resolveTypeIfNeeded(appContext.getContentResolver());
        List<Registration> matched = new ArrayList<>();
        synchronized (registrations) {
            for (Registration registration : registrations) {
                if (registration.filter.match(intent.getAction(), type, intent.getScheme(), intent.getData(),
                        intent.getCategories(), "LocalBroadcastManager") >= 0) {
                    matched.add(registration);
                }
            }
        }
        if (matched.isEmpty()) {
            return false;
        }
        mainHandler.post(() -> {
            for (Registration registration : matched) {
                if (!registration.dead) {
                    registration.receiver.onReceive(appContext, intent);
                }
            }
        });
        return true;
    }

    private static final class Registration {
        final BroadcastReceiver receiver;
        final IntentFilter filter;
        volatile boolean dead;

        Registration(BroadcastReceiver receiver, IntentFilter filter) {
            this.receiver = receiver;
            this.filter = filter;
        }
    }
}
