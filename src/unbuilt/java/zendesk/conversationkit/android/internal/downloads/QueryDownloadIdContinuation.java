/*
 * Saves the paused state of the owner's queryDownloadId call. A resume records the outcome in
 * result, sets the top bit of label and calls queryDownloadId again with 0L and this object, so it
 * continues from its saved step.
 */
package zendesk.conversationkit.android.internal.downloads;

import kotlin.coroutines.jvm.internal.ContinuationImpl;

import okhttp3.MultipartBody$Builder;

public final class QueryDownloadIdContinuation extends ContinuationImpl {
    public int label;
    public Object result;
    public final MultipartBody$Builder owner;

    public QueryDownloadIdContinuation(MultipartBody$Builder owner, ContinuationImpl completion) {
        super(completion);
        this.owner = owner;
    }

    @Override
    public final Object invokeSuspend(Object result) {
        this.result = result;
        // Flags the continuation as resumed before re-entering the state machine
        label = label | Integer.MIN_VALUE;
        return owner.queryDownloadId(0L, this);
    }
}
