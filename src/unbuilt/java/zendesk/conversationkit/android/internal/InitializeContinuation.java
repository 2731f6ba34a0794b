/*
 * Carries the paused state of the owner's initialize call. Resuming stores the outcome in result,
 * sets the top bit of label and calls initialize again with a null first argument and this object,
 * so the call goes on from its saved step.
 */
package zendesk.conversationkit.android.internal;

import kotlin.coroutines.jvm.internal.ContinuationImpl;

import okhttp3.Request$Builder;

import zendesk.conversationkit.android.model.User;

public final class InitializeContinuation extends ContinuationImpl {
    public User L$1;
    public int label;
    public Object result;
    public final Request$Builder owner;

    public InitializeContinuation(Request$Builder owner, ContinuationImpl completion) {
        super(completion);
        this.owner = owner;
    }

    @Override
    public final Object invokeSuspend(Object result) {
        this.result = result;
        // Flags the continuation as resumed before re-entering the state machine
        label = label | Integer.MIN_VALUE;
        return owner.initialize(null, this);
    }
}
