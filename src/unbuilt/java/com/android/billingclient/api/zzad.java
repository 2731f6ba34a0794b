/*
 * Runs one of several unrelated tasks from call(), chosen by classId, with its two inputs held in
 * zza and zzb and cast to whatever that task expects. Three tasks query a billing service through
 * the client's current service handle and report each failure to a listener through one of the
 * client's error helpers. Three read values from a measurement service, and the remaining one
 * loads the Flutter native library and returns the app's file and code-cache paths. The
 * constructors disagree on which argument lands in which field, so each task's casts depend on the
 * constructor that built it.
 */
package com.android.billingclient.api;

import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.os.DeadObjectException;
import android.os.Trace;

import androidx.compose.runtime.snapshots.Snapshot$Companion$$ExternalSyntheticLambda0;
import androidx.fragment.app.Fragment$$ExternalSyntheticLambda0;

import com.google.android.gms.common.internal.zzae;
import com.google.android.gms.internal.play_billing.zzak;
import com.google.android.gms.internal.play_billing.zzam;
import com.google.android.gms.internal.play_billing.zzc;
import com.google.android.gms.measurement.internal.zzao;
import com.google.android.gms.measurement.internal.zzaw;
import com.google.android.gms.measurement.internal.zzjd;
import com.google.android.gms.measurement.internal.zzjk;
import com.google.android.gms.measurement.internal.zzjl;
import com.google.android.gms.measurement.internal.zzpg;
import com.google.android.gms.measurement.internal.zzr;

import io.flutter.embedding.engine.FlutterJNI;
import io.flutter.embedding.engine.loader.FlutterLoader;
import io.flutter.embedding.engine.loader.FlutterLoader$InitResult;
import io.flutter.util.TraceSection;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Objects;
import java.util.concurrent.Callable;

public final class zzad implements Callable {

    // Selects which of the merged tasks call() runs.
    public final int classId;
    /**
     * First input: the billing client in tasks 0 to 2, a String key in task 3, a zzr app record in
     * tasks 4 and 5, or a Context in the Flutter task.
     */
    public final Object zza;
    /**
     * Second input: the listener in tasks 0 to 2, a zzjd in tasks 3 and 4, a zzpg in task 5, or
     * the FlutterLoader in the Flutter task.
     */
    public final Object zzb;

    /**
     * Stores the client in zza and the listener in zzb, which is the order tasks 0 to 2 read them
     * in.
     */
    public zzad(BillingClientImpl billingClient, Object args, int type) {
        this.classId = type;
        this.zza = billingClient;
        this.zzb = args;
    }

    @Override
    public final Object call() {
        int type = this.classId;
        Object second = this.zzb;
        Object first = this.zza;
        switch (type) {
            case 0:
                Snapshot$Companion$$ExternalSyntheticLambda0 listener = (Snapshot$Companion$$ExternalSyntheticLambda0) second;
                BillingClientImpl billingClientImpl = (BillingClientImpl) first;
                // getClass() throws NullPointerException here if no client was supplied, before
                // any listener callback can run.
                billingClientImpl.getClass();
                try {
                    // A false zzaX is logged as a disconnected service; the client records it
                    // through zzbd with 2 and 13, and the listener receives zzcj.zzj directly.
                    if (billingClientImpl.zzaX()) {
                        // zzv gates this request; without it, zzbd records 32 and 13 and the
                        // listener gets zzcj.zzy.
                        if (billingClientImpl.zzv) {
                            zzam service;
                            // The handle is copied inside the lock on zza, and only that local
                            // copy is null-checked and called, so a later change to zzi cannot
                            // swap it between the check and the call.
                            synchronized (billingClientImpl.zza) {
                                service = billingClientImpl.zzi;
                            }
                            if (service == null) {
                                // With no handle, the failure goes through zzaL with zzcj.zzj and
                                // code 107 instead of a remote call.
                                billingClientImpl.zzaL(listener, zzcj.zzj, 107, null);
                            } else {
                                String packageName = billingClientImpl.zzg.getPackageName();
                                String primaryValue = billingClientImpl.zzc_2;
                                String secondaryValue = billingClientImpl.zzd;
                                long longValue = billingClientImpl.zzI;
                                int ignored = zzc.zza;
                                Bundle bundle = new Bundle();
                                // The request bundle is filled from zzI, zzc_2 and zzd and sent
                                // with the package name; zzbg carries the listener together with
                                // the client's zzh and zzm into the remote call.
                                zzc.zzc(longValue, bundle, primaryValue, secondaryValue);
                                ((zzak) service).zzn(packageName, bundle, new zzbg(listener, billingClientImpl.zzh, billingClientImpl.zzm, (byte) 0));
                            }
                        } else {
                            zzc.zzn("BillingClient", "Current client doesn't support get billing config.");
                            BillingResult billingResult = zzcj.zzy;
                            billingClientImpl.zzbd(32, 13, billingResult);
                            listener.onBillingConfigResponse(billingResult);
                        }
                    } else {
                        zzc.zzn("BillingClient", "Service disconnected.");
                        BillingResult billingResult2 = zzcj.zzj;
                        billingClientImpl.zzbd(2, 13, billingResult2);
                        listener.onBillingConfigResponse(billingResult2);
                    }
                } catch (DeadObjectException e) {
                    // A DeadObjectException maps to zzcj.zzj and any other exception maps to
                    // zzcj.zzh, both reported with code 62.
                    billingClientImpl.zzaL(listener, zzcj.zzj, 62, e);
                } catch (Exception e) {
                    billingClientImpl.zzaL(listener, zzcj.zzh, 62, e);
                }
                return null;
            case 1:
                Snapshot$Companion$$ExternalSyntheticLambda0 listener2 = (Snapshot$Companion$$ExternalSyntheticLambda0) second;
                BillingClientImpl billingClientImpl2 = (BillingClientImpl) first;
                billingClientImpl2.getClass();
                try {
                    if (false) {
                        throw (DeadObjectException) null;
                    }
                    // Task 1 follows task 0's shape but uses its own helper zzaH and its own
                    // codes: 2 when zzaX is false, 66 with zzcj.zzD when zzy is off, 107 without a
                    // handle, and 70 on exceptions.
                    if (!billingClientImpl2.zzaX()) {
                        billingClientImpl2.zzaH(listener2, zzcj.zzj, 2, null);
                    } else if (!billingClientImpl2.zzy) {
                        zzc.zzn("BillingClient", "Current client doesn't support alternative billing only.");
                        billingClientImpl2.zzaH(listener2, zzcj.zzD, 66, null);
                    } else {
                        zzam service;
                        synchronized (billingClientImpl2.zza) {
                            service = billingClientImpl2.zzi;
                        }
                        if (service == null) {
                            billingClientImpl2.zzaH(listener2, zzcj.zzj, 107, null);
                        } else {
                            String packageName2 = billingClientImpl2.zzg.getPackageName();
                            String primaryValue = billingClientImpl2.zzc_2;
                            String secondaryValue = billingClientImpl2.zzd;
                            long longValue = billingClientImpl2.zzI;
                            int ignored = zzc.zza;
                            Bundle bundle2 = new Bundle();
                            // Here the remote call is zzk rather than zzn.
                            zzc.zzc(longValue, bundle2, primaryValue, secondaryValue);
                            ((zzak) service).zzk(packageName2, bundle2, new zzbg(listener2, billingClientImpl2.zzh, billingClientImpl2.zzm));
                        }
                    }
                } catch (DeadObjectException e) {
                    billingClientImpl2.zzaH(listener2, zzcj.zzj, 70, e);
                } catch (Exception e) {
                    billingClientImpl2.zzaH(listener2, zzcj.zzh, 70, e);
                }
                return null;
            case 2:
                Snapshot$Companion$$ExternalSyntheticLambda0 listener3 = (Snapshot$Companion$$ExternalSyntheticLambda0) second;
                BillingClientImpl billingClientImpl3 = (BillingClientImpl) first;
                billingClientImpl3.getClass();
                try {
                    if (false) {
                        throw (DeadObjectException) null;
                    }
                    // Task 2 repeats task 1's zzy gate but reports through zzaF, sends zzp, and
                    // uses code 69 for exceptions.
                    if (!billingClientImpl3.zzaX()) {
                        billingClientImpl3.zzaF(listener3, zzcj.zzj, 2, null);
                    } else if (!billingClientImpl3.zzy) {
                        zzc.zzn("BillingClient", "Current client doesn't support alternative billing only.");
                        billingClientImpl3.zzaF(listener3, zzcj.zzD, 66, null);
                    } else {
                        zzam service;
                        synchronized (billingClientImpl3.zza) {
                            service = billingClientImpl3.zzi;
                        }
                        if (service == null) {
                            billingClientImpl3.zzaF(listener3, zzcj.zzj, 107, null);
                        } else {
                            String packageName3 = billingClientImpl3.zzg.getPackageName();
                            String primaryValue = billingClientImpl3.zzc_2;
                            String secondaryValue = billingClientImpl3.zzd;
                            long longValue = billingClientImpl3.zzI;
                            int ignored = zzc.zza;
                            Bundle bundle3 = new Bundle();
                            zzc.zzc(longValue, bundle3, primaryValue, secondaryValue);
                            ((zzak) service).zzp(packageName3, bundle3, new zzbg(listener3, billingClientImpl3.zzh, billingClientImpl3.zzm, '\0'));
                        }
                    }
                } catch (DeadObjectException e) {
                    billingClientImpl3.zzaF(listener3, zzcj.zzj, 69, e);
                } catch (Exception e) {
                    billingClientImpl3.zzaF(listener3, zzcj.zzh, 69, e);
                }
                return null;
            case 3:
                zzjd serviceImpl = (zzjd) second;
                // zzaa$1 is called on the service's zza before its zze store is read; zzaT
                // receives the store before zzn looks up the String key held in zza.
                serviceImpl.zza.zzaa$1();
                zzaw store = serviceImpl.zza.zze;
                zzpg.zzaT(store);
                return store.zzn((String) first);
            case 4:
                zzjd serviceImpl2 = (zzjd) second;
                serviceImpl2.zza.zzaa$1();
                // The bundle comes from zzy, keyed by the app record's zza, and is returned
                // wrapped in a zzao.
                Bundle resultBundle = serviceImpl2.zza.zzy(((zzr) first).zza);
                return new zzao(resultBundle);
            case 5:
                zzr appInfo = (zzr) first;
                String appId = appInfo.zza;
                // checkNotNull throws if the record carries no app id, before any lookup happens.
                zzae.checkNotNull(appId);
                zzpg measurementService = (zzpg) second;
                // Both consents must allow ANALYTICS_STORAGE: the one zzB holds for this app id,
                // and the one zzjl.zzf parses from the record's zzs with 100. If either refuses,
                // the denial is logged and null is returned.
                if (measurementService.zzB(appId).zzo(zzjk.ANALYTICS_STORAGE) && zzjl.zzf(100, appInfo.zzs).zzo(zzjk.ANALYTICS_STORAGE)) {
                    return measurementService.zzap(appInfo).zzd();
                }
                measurementService.zzaW().zzl.zza("Analytics storage consent denied. Returning null app instance id");
                return null;
            default:
                FlutterLoader flutterLoader = (FlutterLoader) second;
                Context context = (Context) first;
                // scoped opens a trace section that every exit must close: the normal path ends it
                // just before returning, and the catch below ends it before rethrowing.
                TraceSection.scoped("FlutterLoader initTask");
                FlutterLoader$InitResult initResult;
                try {
                    FlutterJNI flutterJNI;
                    try {
                        flutterJNI = flutterLoader.flutterJNI;
                        // Only the two missing-libflutter messages are turned into a diagnostic;
                        // any other UnsatisfiedLinkError is rethrown unchanged.
                        flutterJNI.loadLibrary(context);
                    } catch (UnsatisfiedLinkError e) {
                        if (!e.toString().contains("couldn't find \"libflutter.so\"") && !e.toString().contains("dlopen failed: library \"libflutter.so\" not found")) {
                            throw e;
                        }
                        String cpuArchitecture = System.getProperty("os.arch");
                        // The directory named in the diagnostic is the String held in
                        // flutterApplicationInfo.executorService. list() yields null if it is not
                        // a readable directory, which Arrays.toString prints as null, and the
                        // message also says whether the directory exists.
                        File file = new File((String) flutterLoader.flutterApplicationInfo.executorService);
                        String[] fileNames = file.list();
                        ArrayList libPaths = new ArrayList();
                        // For each supported ABI, this gathers in-APK paths, one per split APK and
                        // one for the base APK; for example, abi arm64-v8a and sourceDir base.apk
                        // give base.apk!/lib/arm64-v8a with the platform separator.
                        for (String abi : Build.SUPPORTED_ABIS) {
                            String separator = File.separator;
                            String abiLibPath = "!" + separator + "lib" + separator + abi;
                            String[] splitSourceDirs = context.getApplicationInfo().splitSourceDirs;
                            ArrayList splitLibPaths = new ArrayList();
                            // splitSourceDirs is null when there are no split APKs, and an empty
                            // or null sourceDir is skipped, so the list can stay empty.
                            if (splitSourceDirs != null) {
                                for (String splitSourceDir : splitSourceDirs) {
                                    splitLibPaths.add(splitSourceDir + abiLibPath);
                                }
                                libPaths.addAll(splitLibPaths);
                            }
                            String sourceDir = context.getApplicationInfo().sourceDir;
                            if (sourceDir != null && !sourceDir.isEmpty()) {
                                libPaths.add(sourceDir + abiLibPath);
                            }
                        }
                        StringBuilder sb = new StringBuilder();
                        sb.append("Could not load libflutter.so this is possibly because the application is running on an architecture that Flutter Android does not support (e.g. x86) see https://docs.flutter.dev/deployment/android#what-are-the-supported-target-architectures for more detail.");
                        sb.append("\nApp is using cpu architecture: ");
                        sb.append(cpuArchitecture);
                        sb.append(", and the native libraries directory (with path ");
                        sb.append(file.getAbsolutePath());
                        sb.append(") ");
                        String directoryDescription;
                        if (file.exists()) {
                            directoryDescription = "contains the following files: " + Arrays.toString(fileNames);
                        } else {
                            directoryDescription = "does not exist";
                        }
                        sb.append(directoryDescription);
                        // The path clause appears only when at least one candidate path was
                        // collected.
                        sb.append(libPaths.isEmpty() ? "" : ", and the split and source libraries directory (with path(s) " + libPaths + ")");
                        sb.append(".");
                        // The original link error is kept as the cause.
                        throw new UnsupportedOperationException(sb.toString(), e);
                    }
                    flutterJNI.updateRefreshRate();
                    // Once the library is loaded, a task built from this callable is handed to the
                    // loader's executor and runs apart from the rest of this method.
                    flutterLoader.executorService.execute(new Fragment$$ExternalSyntheticLambda0(21, this));
                    File filesDir = context.getFilesDir();
                    // Each directory falls back when the Context returns null: files falls back to
                    // <dataDir>/files; the code cache falls back first to the cache dir and then
                    // to <dataDir>/cache; the flutter dir falls back to <dataDir>/app_flutter.
                    if (filesDir == null) {
                        filesDir = new File(context.getDataDir().getPath(), "files");
                    }
                    String path = filesDir.getPath();
                    File codeCacheDir = context.getCodeCacheDir();
                    if (codeCacheDir == null) {
                        codeCacheDir = context.getCacheDir();
                    }
                    if (codeCacheDir == null) {
                        codeCacheDir = new File(context.getDataDir().getPath(), "cache");
                    }
                    String path2 = codeCacheDir.getPath();
                    File dir = context.getDir("flutter", 0);
                    if (dir == null) {
                        dir = new File(context.getDataDir().getPath(), "app_flutter");
                    }
                    dir.getPath();
                    // The result holds the files path and the code-cache path.
                    initResult = new FlutterLoader$InitResult(path, path2);
                } catch (Throwable th) {
                    // Closes the trace section on failure; an error from endSection is attached as
                    // suppressed so the original throwable still propagates.
                    try {
                        Trace.endSection();
                    } catch (Throwable th2) {
                        th.addSuppressed(th2);
                    }
                    throw th;
                }
                Trace.endSection();
                return initResult;
        }
    }

    /**
     * Task 5: the app record goes in zza and the non-null service goes in zzb.
     */
    public zzad(zzpg measurementService, zzr appInfo) {
        this.classId = 5;
        this.zza = appInfo;
        Objects.requireNonNull(measurementService);
        this.zzb = measurementService;
    }

    /**
     * Unlike the first constructor, this one puts the receiver in zzb and the argument in zza,
     * matching the casts in tasks 3 and 4 and the Flutter task.
     */
    public zzad(Object receiver, int type, Object argument) {
        this.classId = type;
        this.zza = argument;
        this.zzb = receiver;
    }

}
