/*
 * Runs one of two billing service requests chosen by $r8$classId, each on a service handle copied
 * under the client's zza lock. Case 0 builds an extras Bundle from three client values and calls
 * zzm with a zzbi receiver holding the activity weakly and the zzd listener cast to zzay,
 * reporting failures through the client's zzaM. Any other value calls zzr with the Bundle in zzb
 * and a zzbi wrapping the listener cast to zzax, reporting failures through zzaN. call returns
 * null in every path, so outcomes reach callers through the receiver or the client's report
 * methods.
 */
package com.android.billingclient.api;

import android.app.Activity;
import android.os.Bundle;
import android.os.DeadObjectException;
import android.os.ResultReceiver;

import androidx.compose.runtime.snapshots.Snapshot$Companion$$ExternalSyntheticLambda0;

import com.google.android.gms.internal.play_billing.zzak;
import com.google.android.gms.internal.play_billing.zzam;
import com.google.android.gms.internal.play_billing.zzc;

import java.lang.ref.WeakReference;
import java.util.concurrent.Callable;

/**
 * A callable that runs one of two billing service calls backed by an activity result receiver,
 * selected by {@code $r8$classId}.
 */
public final class zzy implements Callable {

    /**
     * Selects the branch in call(): 0 for the zzm request, any other value for the zzr request.
     */
    public final int $r8$classId;

    public final BillingClientImpl zza;

    /**
     * Holds a Snapshot$Companion$$ExternalSyntheticLambda0 listener when $r8$classId is 0 and a
     * Bundle otherwise; call() casts it without a check.
     */
    public final Object zzb;

    public final Activity zzc_2;

    /**
     * Cast to zzay when $r8$classId is 0 and to zzax otherwise, so it must be created as the
     * matching subtype.
     */
    public final ResultReceiver zzd;

    public zzy(
        BillingClientImpl billingClient,
        Object payload,
        Activity activity,
        ResultReceiver listener,
        int type) {
        this.$r8$classId = type;
        this.zza = billingClient;
        this.zzb = payload;
        this.zzc_2 = activity;
        this.zzd = listener;
    }

    @Override
    public final Object call() {
        switch ($r8$classId) {
            case 0:
                BillingClientImpl billingClient = this.zza;
                Snapshot$Companion$$ExternalSyntheticLambda0 subscriptionPriceChangeListener = (Snapshot$Companion$$ExternalSyntheticLambda0) this.zzb;
                Activity activity = this.zzc_2;
                zzay priceChangeConfirmationCallback = (zzay) this.zzd;

                try {
                    zzam service;
                    synchronized (billingClient.zza) {
                        service = billingClient.zzi;
                    }
                    // With no service, zzaM gets 107 and a null exception, and no request is sent.
                    if (service == null) {
                        billingClient.zzaM(
                            subscriptionPriceChangeListener, zzcj.zzj, 107, null);
                        return null;
                    }
                    String packageName = billingClient.zzg.getPackageName();
                    String firstClientParam = billingClient.zzc_2;
                    String secondClientParam = billingClient.zzd;
                    long numericClientParam = billingClient.zzI;

                    // Filled with the client's values before being sent with the request.
                    Bundle extraParams = new Bundle();
                    zzc.zzc(numericClientParam, extraParams, firstClientParam, secondClientParam);

                    // The WeakReference lets the receiver reach the activity without keeping it
                    // reachable.
                    zzbi resultReceiver = new zzbi(new WeakReference(activity), priceChangeConfirmationCallback);
                    ((zzak) service).zzm(packageName, extraParams, resultReceiver);

                } catch (DeadObjectException e) {
                    // Both catch blocks report 74 with the caught exception and differ only in the
                    // zzcj value; control then reaches break and returns null.
                    billingClient.zzaM(
                        subscriptionPriceChangeListener, zzcj.zzj, 74, e);
                } catch (Exception e) {
                    billingClient.zzaM(
                        subscriptionPriceChangeListener, zzcj.zzh, 74, e);
                }
                break;
            // Any value other than 0 lands here, reusing the locals declared in case 0 with new
            // values.
            default:
                billingClient = this.zza;
                Bundle intent = ((Bundle) this.zzb);
                activity = this.zzc_2;
                zzax inAppMessageReceiver =
                    ((zzax) this.zzd);
                // The result is discarded; the call throws NullPointerException here, before the
                // try, if zza is null.
                billingClient.getClass();
                try {
                    zzam service;
                    synchronized (billingClient.zza) {
                        service = billingClient.zzi;
                    }
                    // Without a service, zzaN receives -1 and 107, and nothing is sent.
                    if (service == null) {
                        billingClient.zzaN(-1, 107, null);
                        return null;
                    } else {
                        String packageName = billingClient.zzg.getPackageName();
                        zzbi activityResultReceiver = new zzbi(new WeakReference(activity), inAppMessageReceiver);
                        ((zzak) service).zzr(packageName, intent, activityResultReceiver);
                    }
                } catch (DeadObjectException e) {
                    // A dead service connection passes -1 to zzaN, while other exceptions pass 6;
                    // both use 106.
                    billingClient.zzaN(-1, 106, e);
                } catch (Exception e) {
                    billingClient.zzaN(6, 106, e);
                }
        }
        // Both branches end here with null, as do the early returns, so the Callable's value
        // carries no result.
        return null;
    }
}
