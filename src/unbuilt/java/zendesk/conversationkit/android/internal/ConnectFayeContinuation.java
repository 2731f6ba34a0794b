/*
 * Lets the suspending connectFaye call on its owner pause and later go on. Each resume stores the
 * outcome in result, sets the top bit of label and calls connectFaye again, passing this same
 * object so it continues from its saved step.
 */
package zendesk.conversationkit.android.internal;

import com.google.android.material.shape.ShapeAppearanceModel$Builder;

import kotlin.coroutines.jvm.internal.ContinuationImpl;

public final class ConnectFayeContinuation extends ContinuationImpl {
    public Object L$1;
    public int label;
    public Object result;
    public final ShapeAppearanceModel$Builder owner;

    public ConnectFayeContinuation(ShapeAppearanceModel$Builder owner, ContinuationImpl completion) {
        super(completion);
        this.owner = owner;
    }

    @Override
    public final Object invokeSuspend(Object result) {
        this.result = result;
        // Flags the continuation as resumed before re-entering the state machine
        label = label | Integer.MIN_VALUE;
        return owner.connectFaye(this);
    }
}
