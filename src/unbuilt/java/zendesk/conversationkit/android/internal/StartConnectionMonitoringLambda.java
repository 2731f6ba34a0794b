/*
 * Runs one of two suspending jobs on a shared owner, chosen by kind. Kind 0 combines two state
 * flows taken from the owner, drops repeated values and hands each change to a collector built on
 * the owner, suspending for as long as collection lasts. Any other kind runs execute on the Share
 * held in the owner's topRightCornerSize, then sets the owner's leftEdge flag back to false
 * whether execute returned or threw. create copies owner and kind, so each invoke starts a fresh
 * instance at label 0.
 */
package zendesk.conversationkit.android.internal;

import androidx.datastore.preferences.SharedPreferencesMigrationKt$getMigrationFunction$1;

import com.azhon.appupdate.service.DownloadService$download$1$1;
import com.google.android.material.shape.ShapeAppearanceModel$Builder;

import dev.sytetia.plus.share.Share;

import java.util.concurrent.atomic.AtomicBoolean;

import kotlin.ResultKt;
import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.intrinsics.CoroutineSingletons;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.jvm.functions.Function2;

import kotlinx.coroutines.flow.Flow;
import kotlinx.coroutines.flow.FlowKt;
import kotlinx.coroutines.flow.FlowKt__ZipKt$combine$$inlined$unsafeFlow$1;
import kotlinx.coroutines.flow.StateFlowImpl;

import zendesk.conversationkit.android.internal.faye.DefaultSunCoFayeClient;
import zendesk.logger.Logger;

public final class StartConnectionMonitoringLambda extends SuspendLambda implements Function2 {
    public int label;
    /**
     * Selects the job: 0 for connection monitoring, any other value for the execute job; create
     * passes it on unchanged.
     */
    public final int kind;
    public final ShapeAppearanceModel$Builder owner;

    public StartConnectionMonitoringLambda(ShapeAppearanceModel$Builder owner,
            Continuation completion, int kind) {
        super(2, completion);
        this.kind = kind;
        this.owner = owner;
    }

    @Override
    public final Continuation create(Object value, Continuation completion) {
        return new StartConnectionMonitoringLambda(owner, completion, kind);
    }

    @Override
    public final Object invoke(Object scope, Object completion) {
        return ((StartConnectionMonitoringLambda) create(scope, (Continuation) completion))
                .invokeSuspend(Unit.INSTANCE);
    }

    @Override
    public final Object invokeSuspend(Object result) {
        Object unit = Unit.INSTANCE;
        CoroutineSingletons suspended = CoroutineSingletons.COROUTINE_SUSPENDED;
        if (kind == 0) {
            // Collects each distinct change of the combined connection state
            if (label == 0) {
                ResultKt.throwOnFailure(result);
                // Both inputs are state flows, which always hold a value, so combine can produce
                // its first result as soon as it is collected.
                StateFlowImpl manager = (StateFlowImpl) ((Share) owner.topRightCorner).manager;
                StateFlowImpl connectionStatus = ((DefaultSunCoFayeClient) owner.bottomLeftCorner).connectionStatus;
                SharedPreferencesMigrationKt$getMigrationFunction$1 transform = new SharedPreferencesMigrationKt$getMigrationFunction$1(3,
                        null, 1);
                // combine feeds the latest value of each flow through transform;
                // distinctUntilChanged then compares results with equals, so two equal results in
                // a row reach the collector once.
                Flow flow = FlowKt.distinctUntilChanged(new FlowKt__ZipKt$combine$$inlined$unsafeFlow$1(manager,
                        connectionStatus, transform, 0));
                DownloadService$download$1$1 collector = new DownloadService$download$1$1(8, owner);
                // label is set to 1 before collect so that a resume after suspension goes to the
                // branch that only rethrows a failure.
                label = 1;
                // State flows never complete, so this collect stays suspended until the coroutine
                // is cancelled or the collector throws.
                if (flow.collect(collector, this) == suspended) {
                    return suspended;
                }
            } else if (label == 1) {
                ResultKt.throwOnFailure(result);
            } else {
                // Any label other than 0 or 1 means this object was resumed without having been
                // started.
                throw new IllegalStateException("call to 'resume' before 'invoke' with coroutine");
            }
            return unit;
        }
        // Runs the effect and clears the flag once it has finished or failed
        AtomicBoolean leftEdge = (AtomicBoolean) owner.leftEdge;
        // Label 1 means execute suspended earlier and its outcome now arrives as result.
        if (label != 0) {
            if (label != 1) {
                throw new IllegalStateException("call to 'resume' before 'invoke' with coroutine");
            }
            try {
                // A failed outcome is rethrown only after the flag is cleared, so a failing
                // execute does not leave leftEdge at true.
                ResultKt.throwOnFailure(result);
            } catch (Throwable e) {
                leftEdge.set(false);
                throw e;
            }
        } else {
            ResultKt.throwOnFailure(result);
            try {
                int loggerInit = Logger.$r8$clinit;
                Share share = (Share) owner.topRightCornerSize;
                // label must be 1 before execute is called, since execute may suspend and later
                // resume this object at the next step.
                label = 1;
                result = share.execute(this);
                if (result == suspended) {
                    // While suspended the flag stays set; it is cleared only once this coroutine
                    // is resumed.
                    return suspended;
                }
            } catch (Throwable e) {
                leftEdge.set(false);
                throw e;
            }
        }
        try {
            // A result that is not an Effect throws ClassCastException, which also clears the flag
            // before propagating.
            Effect effect = (Effect) result;
        } catch (Throwable e) {
            leftEdge.set(false);
            throw e;
        }
        // Reached after a successful Effect, whether execute returned at once or after a resume.
        leftEdge.set(false);
        return unit;
    }
}
