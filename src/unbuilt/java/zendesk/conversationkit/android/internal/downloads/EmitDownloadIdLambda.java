/*
 * One suspending lambda class serves three unrelated jobs, all keyed on kind, with the long field
 * downloadId and the untyped owner read differently for each kind. DefaultDownloadsReceiver
 * launches kind 0 once per broadcast, kind 1 drives an Animatable, and kind 2 is built by its own
 * constructor for a pointer event handler coroutine. create always rebuilds through the
 * four-argument constructor, which keeps kind, so a copy of a kind 2 instance stays kind 2.
 */
package zendesk.conversationkit.android.internal.downloads;

import androidx.compose.animation.core.Animatable;
import androidx.compose.animation.core.SpringSpec;
import androidx.compose.foundation.text.selection.SelectionMagnifierKt;
import androidx.compose.ui.geometry.Offset;
import androidx.compose.ui.input.pointer.PointerEventTimeoutCancellationException;
import androidx.compose.ui.input.pointer.SuspendingPointerInputModifierNodeImpl$PointerEventHandlerCoroutine;

import kotlin.Result$Failure;
import kotlin.ResultKt;
import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.intrinsics.CoroutineSingletons;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.jvm.functions.Function2;

import kotlinx.coroutines.CancellableContinuationImpl;
import kotlinx.coroutines.JobKt;
import kotlinx.coroutines.flow.SharedFlowImpl;

/**
 * Kind 0 emits a download ID to the receiver's flow, kind 1 animates a magnifier to a packed offset,
 * kind 2 fails a pending pointer event wait once the given timeout has passed.
 */
public final class EmitDownloadIdLambda extends SuspendLambda implements Function2 {
    /**
     * Resume step: 0 before the first run, 1 after the first suspension; kind 2 also uses 2 for
     * its second delay.
     */
    public int label;
    public final int kind;
    /**
     * Holds a download ID for kind 0, a packed Offset for kind 1 and a timeout in milliseconds for
     * kind 2.
     */
    public final long downloadId;
    /**
     * Cast on use to DefaultDownloadsReceiver, Animatable or the pointer event handler coroutine,
     * by kind; a wrong pairing fails with ClassCastException inside invokeSuspend.
     */
    public final Object owner;

    /**
     * Builds a kind 2 instance, with downloadId used as the timeout.
     */
    public EmitDownloadIdLambda(long downloadId,
            SuspendingPointerInputModifierNodeImpl$PointerEventHandlerCoroutine owner, Continuation completion) {
        super(2, completion);
        kind = 2;
        this.downloadId = downloadId;
        this.owner = owner;
    }

    /**
     * General constructor used for kinds 0 and 1 and by create for every kind.
     */
    public EmitDownloadIdLambda(Object owner, long downloadId, Continuation completion, int kind) {
        super(2, completion);
        this.kind = kind;
        this.owner = owner;
        this.downloadId = downloadId;
    }

    @Override
    public final Continuation create(Object value, Continuation completion) {
        return new EmitDownloadIdLambda(owner, downloadId, completion, kind);
    }

    @Override
    public final Object invoke(Object scope, Object completion) {
        return ((EmitDownloadIdLambda) create(scope, (Continuation) completion))
                .invokeSuspend(Unit.INSTANCE);
    }

    @Override
    public final Object invokeSuspend(Object result) {
        switch (kind) {
            case 0: {
                if (label == 0) {
                    ResultKt.throwOnFailure(result);
                    SharedFlowImpl completions = ((DefaultDownloadsReceiver) owner)._downloadsCompletions;
                    Long id = Long.valueOf(downloadId);
                    // label is set before emit because emit may suspend, and the resume must land
                    // in the label 1 branch.
                    label = 1;
                    Object emitted = completions.emit(id, this);
                    if (emitted == CoroutineSingletons.COROUTINE_SUSPENDED) {
                        return CoroutineSingletons.COROUTINE_SUSPENDED;
                    }
                } else if (label == 1) {
                    ResultKt.throwOnFailure(result);
                } else {
                    // Any label beyond 1 means resume arrived before invoke.
                    throw new IllegalStateException("call to 'resume' before 'invoke' with coroutine");
                }
                return Unit.INSTANCE;
            }
            case 1: {
                if (label == 0) {
                    ResultKt.throwOnFailure(result);
                    Animatable animatable = (Animatable) owner;
                    // Offset wraps the long as its packed x and y, so downloadId here is a
                    // position rather than an ID.
                    Offset offset = new Offset(downloadId);
                    SpringSpec spec = SelectionMagnifierKt.MagnifierSpringSpec;
                    label = 1;
                    // Suspends until the spring with MagnifierSpringSpec reaches the target, then
                    // resumes at label 1.
                    Object animated = Animatable.animateTo$default(animatable, offset, spec, null, this, 12);
                    if (animated == CoroutineSingletons.COROUTINE_SUSPENDED) {
                        return CoroutineSingletons.COROUTINE_SUSPENDED;
                    }
                } else if (label == 1) {
                    ResultKt.throwOnFailure(result);
                } else {
                    throw new IllegalStateException("call to 'resume' before 'invoke' with coroutine");
                }
                return Unit.INSTANCE;
            }
            default: {
                Object suspended = CoroutineSingletons.COROUTINE_SUSPENDED;
                waiting: {
                    // Label 1 resumes after the first delay and falls through to the second; label
                    // 2 resumes after the second and breaks out to the timeout step.
                    if (label != 0) {
                        if (label != 1) {
                            if (label == 2) {
                                ResultKt.throwOnFailure(result);
                                break waiting;
                            }
                            throw new IllegalStateException("call to 'resume' before 'invoke' with coroutine");
                        }
                        ResultKt.throwOnFailure(result);
                    } else {
                        ResultKt.throwOnFailure(result);
                        label = 1;
                        // The wait is split into the timeout minus 8 ms, then 8 more, so the total
                        // equals the timeout: for 500 this is 492 then 8. A timeout under 8 makes
                        // the first delay negative, which returns at once, so the wait is 8 ms in
                        // total.
                        if (JobKt.delay(downloadId - 8L, this) == suspended) {
                            return suspended;
                        }
                    }
                    label = 2;
                    if (JobKt.delay(8L, this) == suspended) {
                        return suspended;
                    }
                }
                // When no pointer event is being awaited, pointerAwaiter is null and nothing
                // happens.
                CancellableContinuationImpl pointerAwaiter = ((SuspendingPointerInputModifierNodeImpl$PointerEventHandlerCoroutine) owner).pointerAwaiter;
                if (pointerAwaiter != null) {
                    PointerEventTimeoutCancellationException e = new PointerEventTimeoutCancellationException(downloadId);
                    // Resuming with a failure makes the suspended awaiter throw the timeout
                    // exception, which carries the same timeout value, at its suspension point.
                    pointerAwaiter.resumeWith(new Result$Failure(e));
                }
                return Unit.INSTANCE;
            }
        }
    }
}
