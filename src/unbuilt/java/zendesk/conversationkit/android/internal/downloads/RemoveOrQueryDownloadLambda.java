/*
 * Runs one DownloadManager call for a single download ID inside a suspending lambda, taking the
 * manager from the owner's boundary field. The two constructors differ only in argument order, and
 * that order picks the kind; create keeps the same order, so copies keep their kind. Neither kind
 * suspends, so invokeSuspend returns its answer on the first run.
 */
package zendesk.conversationkit.android.internal.downloads;

import android.app.DownloadManager;

import kotlin.ResultKt;
import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.jvm.functions.Function2;

import okhttp3.MultipartBody$Builder;

/**
 * Kind 0 removes the download, any other kind queries it.
 */
public final class RemoveOrQueryDownloadLambda extends SuspendLambda implements Function2 {
    /**
     * Set by whichever constructor is chosen, never passed in as an argument.
     */
    public final int kind;
    public final long downloadId;
    public final MultipartBody$Builder owner;

    /**
     * ID first builds a query lambda.
     */
    public RemoveOrQueryDownloadLambda(long downloadId, MultipartBody$Builder owner, Continuation completion) {
        super(2, completion);
        kind = 1;
        this.downloadId = downloadId;
        this.owner = owner;
    }

    /**
     * Owner first builds a remove lambda.
     */
    public RemoveOrQueryDownloadLambda(MultipartBody$Builder owner, long downloadId, Continuation completion) {
        super(2, completion);
        kind = 0;
        this.owner = owner;
        this.downloadId = downloadId;
    }

    @Override
    public final Continuation create(Object value, Continuation completion) {
        switch (kind) {
            case 0:
                return new RemoveOrQueryDownloadLambda(owner, downloadId, completion);
            default:
                return new RemoveOrQueryDownloadLambda(downloadId, owner, completion);
        }
    }

    @Override
    public final Object invoke(Object scope, Object completion) {
        return ((RemoveOrQueryDownloadLambda) create(scope, (Continuation) completion))
                .invokeSuspend(Unit.INSTANCE);
    }

    @Override
    public final Object invokeSuspend(Object result) {
        if (kind == 0) {
            ResultKt.throwOnFailure(result);
            DownloadManager manager = (DownloadManager) owner.boundary;
            // remove returns how many downloads it removed, boxed as Integer; 0 when no download
            // has this ID.
            return Integer.valueOf(manager.remove(downloadId));
        } else {
            ResultKt.throwOnFailure(result);
            DownloadManager manager = (DownloadManager) owner.boundary;
            DownloadManager.Query query = new DownloadManager.Query().setFilterById(downloadId);
            // Returns the Cursor from a query filtered to this one ID, handed back to the caller
            // as an Object.
            return manager.query(query);
        }
    }
}
