/*
 * Keeps the paused state of the owner's emit call for a ConnectionStatus so that call can go on
 * later. Each resume stores the outcome in result, sets the top bit of label and calls emit again
 * with a null status and this object as its continuation.
 */
package zendesk.conversationkit.android.internal;

import com.azhon.appupdate.service.DownloadService$download$1$1;

import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.ContinuationImpl;

import zendesk.conversationkit.android.ConnectionStatus;

public final class ConnectionStatusEmitContinuation extends ContinuationImpl {
    public ConnectionStatus L$0;
    public int label;
    public Object result;
    public final DownloadService$download$1$1 owner;

    public ConnectionStatusEmitContinuation(DownloadService$download$1$1 owner,
            Continuation completion) {
        super(completion);
        this.owner = owner;
    }

    @Override
    public final Object invokeSuspend(Object result) {
        this.result = result;
        // Flags the continuation as resumed before re-entering the state machine
        label = label | Integer.MIN_VALUE;
        return owner.emit((ConnectionStatus) null, this);
    }
}
