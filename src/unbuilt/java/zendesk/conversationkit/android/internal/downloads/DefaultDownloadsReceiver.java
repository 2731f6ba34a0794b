/*
 * Turns download broadcasts into values of a shared flow. onReceive reads the download ID from the
 * intent and launches a coroutine on the given scope that emits it into _downloadsCompletions, and
 * readers see each value through downloadsCompletions.
 */
package zendesk.conversationkit.android.internal.downloads;

import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import kotlinx.coroutines.CoroutineScope;
import kotlinx.coroutines.JobKt;
import kotlinx.coroutines.flow.FlowKt;
import kotlinx.coroutines.flow.ReadonlySharedFlow;
import kotlinx.coroutines.flow.SharedFlowImpl;

/**
 * Listens to download broadcasts and emits the ID of each download to {@link #downloadsCompletions}.
 */
public final class DefaultDownloadsReceiver extends BroadcastReceiver {
    public boolean isReceiverRegistered;
    public final CoroutineScope coroutineScope;
    public final SharedFlowImpl _downloadsCompletions;
    public final ReadonlySharedFlow downloadsCompletions;

    public DefaultDownloadsReceiver(CoroutineScope coroutineScope) {
        super();
        this.coroutineScope = coroutineScope;
        _downloadsCompletions = FlowKt.MutableSharedFlow$default(7, null);
        // Wraps the same flow, so every value emitted into _downloadsCompletions shows up here.
        downloadsCompletions = new ReadonlySharedFlow(_downloadsCompletions, null);
    }

    @Override
    public final void onReceive(Context context, Intent intent) {
        if (intent != null) {
            // A broadcast without this extra yields -1, which is still emitted as an ID.
            long downloadId = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1L);
            EmitDownloadIdLambda emission = new EmitDownloadIdLambda(this, downloadId,
                    null, 0);
            // Each broadcast gets its own coroutine on coroutineScope, so onReceive returns
            // without waiting for the emit to finish; a null intent is ignored.
            JobKt.launch$default(coroutineScope, null, emission, 3);
        }
    }
}
