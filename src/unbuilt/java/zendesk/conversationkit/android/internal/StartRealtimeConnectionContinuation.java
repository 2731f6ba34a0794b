/*
 * Stores the paused state of the owner's startRealtimeConnection call. Each resume saves the
 * outcome in result, sets the top bit of label and calls that method again with this object so it
 * continues at its saved step; apart from label and result it keeps no value across a pause.
 */
package zendesk.conversationkit.android.internal;

import com.google.android.material.shape.ShapeAppearanceModel$Builder;

import kotlin.coroutines.jvm.internal.ContinuationImpl;

public final class StartRealtimeConnectionContinuation extends ContinuationImpl {
    public int label;
    public Object result;
    public final ShapeAppearanceModel$Builder owner;

    public StartRealtimeConnectionContinuation(ShapeAppearanceModel$Builder owner,
            ContinuationImpl completion) {
        super(completion);
        this.owner = owner;
    }

    @Override
    public final Object invokeSuspend(Object result) {
        this.result = result;
        // Flags the continuation as resumed before re-entering the state machine
        label = label | Integer.MIN_VALUE;
        return owner.startRealtimeConnection$zendesk_conversationkit_conversationkit_android(this);
    }
}
