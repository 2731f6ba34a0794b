/*
 * Wraps one request to the connected billing service as a Callable. It copies the service handle
 * under the client's zza lock and calls zzg on it with the API version, the package name from the
 * client's zzg, the SKU type, the SKU and the extras, then returns the resulting Bundle. With no
 * service set it returns a bundle from zzc.zzd built with 107. An exception from the call yields a
 * bundle built with 5, plus optional log details.
 */
package com.android.billingclient.api;

import android.os.Bundle;
import android.os.DeadObjectException;

import com.google.android.gms.internal.play_billing.zzak;
import com.google.android.gms.internal.play_billing.zzam;
import com.google.android.gms.internal.play_billing.zzc;

import java.util.concurrent.Callable;

/**
 * A Callable to wrap the communication for service request.
 */
public final class zzw implements Callable {

    /**
     * All fields are final and set once in the constructor, so each instance stands for one fixed
     * request.
     */
    public final int zzb;
    public final String zzc_2;
    public final String zzd;
    public final Bundle zzf;
    public final BillingClientImpl zza;

    public zzw(BillingClientImpl billingClient, int apiVersion, String skuType,
        String sku, BillingFlowParams params, Bundle extras) {
        this.zza = billingClient;
        this.zzb = apiVersion;
        this.zzc_2 = skuType;
        this.zzd = sku;
        this.zzf = extras;
    }

    /**
     * Sends the request to the billing service and returns its raw response.
     *
     * @return a {@link Bundle} with the raw service response, or an error bundle if the service
     *     is not connected or the call fails.
     */
    @Override
    public final Object call() {
        BillingClientImpl billingClient = this.zza;
        int apiVersion = this.zzb;
        String sku = this.zzd;
        String skuType = this.zzc_2;
        Bundle extras = this.zzf;

        Bundle result;
        try {
            final zzam service;
            String packageName;

            // The handle is copied while holding zza and used after the lock is released, so the
            // service call itself runs without the lock.
            synchronized (billingClient.zza) {
                service = billingClient.zzi;
            }
            // When the client holds no service, nothing is sent and 107 goes into the returned
            // bundle.
            if (service == null) {
                return zzc.zzd(
                    107, zzcj.zzj);
            }
            packageName = billingClient.zzg.getPackageName();
            result = ((zzak) service).zzg(apiVersion, packageName, skuType, sku, extras);
        } catch (DeadObjectException e) {
            // Both catch blocks use code 5 but pass different zzcj values; the text from zzcg.zza
            // is added only when it is non-null.
            final String errorMessage = zzcg.zza(e);
            result = zzc.zzd(
                5, zzcj.zzj
            );

            if (errorMessage != null) {
                result.putString("ADDITIONAL_LOG_DETAILS", errorMessage);
            }
        } catch (Exception e) {
            final String errorMessage = zzcg.zza(e);
            result = zzc.zzd(
                5, zzcj.zzh
            );

            if (errorMessage != null) {
                result.putString("ADDITIONAL_LOG_DETAILS", errorMessage);
            }
        }
        return result;
    }
}
