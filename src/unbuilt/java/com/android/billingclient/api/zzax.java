/*
 * Receives one result through a ResultReceiver callback and acts on it according to classId.
 * Variant 0 turns the bundle into an in-app message result and answers the Flutter reply held by
 * the listener, while variant 1 completes a TaskCompletionSource with null. The Handler given to
 * each constructor goes to the superclass, which uses it to decide the thread this callback runs
 * on.
 */
package com.android.billingclient.api;

import android.os.Bundle;
import android.os.Handler;
import android.os.ResultReceiver;

import androidx.compose.runtime.snapshots.Snapshot$Companion$$ExternalSyntheticLambda0;

import com.google.android.gms.internal.play_billing.zzc;
import com.google.android.gms.tasks.TaskCompletionSource;

import io.flutter.plugins.inapppurchase.InAppPurchaseApi$Companion$$ExternalSyntheticLambda18;
import io.flutter.plugins.inapppurchase.PlatformInAppMessageResponse;
import io.flutter.plugins.inapppurchase.PlatformInAppMessageResult;
import io.flutter.plugins.inapppurchase.ResultCompat;

import java.util.Objects;

public final class zzax extends ResultReceiver {

    public final Object zza;
    // 0: in-app message listener, 1: task completion source
    public final int classId;

    public zzax(BillingClientImpl billingClientImpl, Handler handler, Snapshot$Companion$$ExternalSyntheticLambda0 listener) {
        super(handler);
        this.classId = 0;
        this.zza = listener;
        // The client is only null-checked and is not kept.
        Objects.requireNonNull(billingClientImpl);
    }

    public zzax(Handler handler, TaskCompletionSource taskCompletionSource) {
        super(handler);

        this.classId = 1;
        this.zza = taskCompletionSource;

    }

    @Override
    public final void onReceiveResult(int resultCode, Bundle bundle) {
        switch (this.classId) {
            case 0: {
                InAppMessageResult inAppMessageResult;
                Snapshot$Companion$$ExternalSyntheticLambda0 listener = (Snapshot$Companion$$ExternalSyntheticLambda0) this.zza;
                int ignored = zzc.zza;
                // A null bundle reads as code 0 with no token, and missing keys default the same
                // way.
                if (bundle == null) {
                    inAppMessageResult = new InAppMessageResult(0, null);
                } else {
                    inAppMessageResult = new InAppMessageResult(bundle.getInt("IN_APP_MESSAGE_RESPONSE_CODE", 0), bundle.getString("IN_APP_MESSAGE_PURCHASE_TOKEN"));
                }
                // f$0 on the listener holds the reply callback.
                InAppPurchaseApi$Companion$$ExternalSyntheticLambda18 reply = (InAppPurchaseApi$Companion$$ExternalSyntheticLambda18) listener.f$0;
                int responseCode = inAppMessageResult.zza;
                PlatformInAppMessageResponse platformInAppMessageResponse = PlatformInAppMessageResponse.NO_ACTION_NEEDED;
                // Code 1 maps to SUBSCRIPTION_STATUS_UPDATED; 0 and every other code stay
                // NO_ACTION_NEEDED.
                if (responseCode != 0) {
                    if (responseCode == 1) {
                        platformInAppMessageResponse = PlatformInAppMessageResponse.SUBSCRIPTION_STATUS_UPDATED;
                    }
                }

                // The purchase token passes through unchanged and may be null.
                ResultCompat.success(new PlatformInAppMessageResult(platformInAppMessageResponse, inAppMessageResult.zzb), reply);
                return;
            }
            // resultCode and bundle are ignored; trySetResult leaves an already completed task as
            // it is instead of throwing.
            default: {
                ((TaskCompletionSource) this.zza).trySetResult(null);
                return;
            }
        }

    }


}
