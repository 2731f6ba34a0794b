/*
 * Gathers many unrelated single-purpose callbacks, factories and helpers into one class. Which one
 * an instance acts as depends on the constructor used and on the object it leaves in job. classId
 * is fixed at construction; get() and toString() branch on it, while most other members cast job
 * straight to the one type they expect and fail at that cast if the instance was built for another
 * role. Roles include a Coil target, a coroutine-job disposable, a task-outcome latch, a
 * Crashlytics breadcrumb receiver, a bottom-sheet insets listener, a billing result callback, a
 * Play services connection bridge and a zzjk-to-zzam map, so each member must be paired with an
 * instance constructed for it.
 */
package coil.request

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.drawable.Drawable
import android.os.Bundle
import android.os.ResultReceiver
import android.text.TextUtils
import android.util.Log
import android.view.View
import androidx.activity.result.ActivityResult
import androidx.activity.result.ActivityResultCallback
import androidx.core.view.OnApplyWindowInsetsListener
import androidx.core.view.WindowInsetsCompat
import androidx.window.core.ConsumerAdapter
import androidx.window.core.`ConsumerAdapter$createSubscription$1`
import androidx.window.layout.adapter.extensions.`ExtensionWindowBackendApi1$registerLayoutChangeCallback$1$2$disposableToken$1`
import coil.compose.AsyncImagePainter
import coil.disk.DiskLruCache
import coil.disk.DiskLruCache.Editor
import coil.disk.DiskLruCache.Entry
import coil.disk.RealDiskCache.RealSnapshot
import coil.network.EmptyNetworkObserver
import coil.target.Target
import com.android.billingclient.api.ProxyBillingActivityV2
import com.drake.channel.ChannelEvent
import com.google.android.datatransport.runtime.dagger.internal.Factory
import com.google.android.gms.common.ConnectionResult
import com.google.android.gms.common.api.GoogleApiClient
import com.google.android.gms.common.internal.BaseGmsClient
import com.google.android.gms.common.internal.BaseGmsClient.BaseConnectionCallbacks
import com.google.android.gms.common.internal.BaseGmsClient.BaseOnConnectionFailedListener
import com.google.android.gms.common.internal.BaseGmsClient.ConnectionProgressReportCallbacks
import com.google.android.gms.internal.play_billing.zzbt
import com.google.android.gms.internal.play_billing.zzc
import com.google.android.gms.measurement.internal.zzam
import com.google.android.gms.measurement.internal.zzgs
import com.google.android.gms.measurement.internal.zzgu
import com.google.android.gms.measurement.internal.zzht
import com.google.android.gms.measurement.internal.zzic
import com.google.android.gms.measurement.internal.zzj
import com.google.android.gms.measurement.internal.zzje
import com.google.android.gms.measurement.internal.zzjk
import com.google.android.gms.measurement.internal.zzpg
import com.google.android.gms.measurement.internal.zzpo
import com.google.android.gms.tasks.OnCanceledListener
import com.google.android.gms.tasks.OnFailureListener
import com.google.android.gms.tasks.OnSuccessListener
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.google.android.material.bottomsheet.BottomSheetDialog.EdgeToEdgeCallback
import com.google.firebase.crashlytics.internal.analytics.AnalyticsEventReceiver
import com.google.firebase.crashlytics.internal.breadcrumbs.BreadcrumbSource
import com.google.firebase.crashlytics.internal.common.CrashlyticsCore
import com.google.firebase.crashlytics.internal.common.`CrashlyticsCore$$ExternalSyntheticLambda4`
import com.google.firebase.crashlytics.internal.common.`CrashlyticsCore$$ExternalSyntheticLambda7`
import com.google.firebase.encoders.json.JsonDataEncoderBuilder
import com.google.firebase.encoders.json.JsonValueObjectEncoderContext
import com.google.firebase.sessions.SessionsActivityLifecycleCallbacks
import com.google.firebase.sessions.SharedSessionRepositoryImpl
import dagger.internal.InstanceFactory
import io.flutter.embedding.engine.`FlutterJNI$$ExternalSyntheticLambda0`
import java.io.IOException
import java.io.StringWriter
import java.lang.reflect.Method
import java.lang.reflect.Proxy
import java.util.EnumMap
import java.util.concurrent.CountDownLatch
import javax.inject.Provider
import kotlin.jvm.internal.ClassReference
import kotlinx.coroutines.Job
import org.json.JSONException
import org.json.JSONObject

/**
 * Several small implementations sharing one class; [classId] selects which one
 * a multi-purpose member acts as, and [job] holds that implementation's state.
 */
class OneShotDisposable : Target, Disposable, ActivityResultCallback<Any?>, Factory<Any?>,
    ConnectionProgressReportCallbacks, BaseConnectionCallbacks, zzpo, OnSuccessListener<Any?>,
    OnFailureListener, OnCanceledListener, OnApplyWindowInsetsListener, AnalyticsEventReceiver, BreadcrumbSource,
    com.google.firebase.sessions.dagger.internal.Factory<Any?> {

    /**
     * Set once by a constructor and never changed; the primary constructor, get() and toString()
     * read it.
     */
    @JvmField
    val classId: Int

    /**
     * Role-specific state whose runtime type the constructor decides; registerBreadcrumbHandler is
     * the only member that replaces it later.
     */
    @JvmField
    var job: Any? = null

    constructor(classId: Int) {
        this.classId = classId
        // Id 19 gets a latch of count 1, so the first of onSuccess, onFailure or onCanceled
        // releases waiters and later calls change nothing. Id 25 leaves job null, and onEvent does
        // nothing until registerBreadcrumbHandler fills it. Every id not listed, 14 included, gets
        // an empty EnumMap that zzb, zzc and toString use.
        when (classId) {
            18 -> job = Parameters.Builder(28)
            19 -> job = CountDownLatch(1)
            25 -> {}
            else -> job = EnumMap<zzjk, zzam>(zzjk::class.java)
        }
    }

    constructor(builder: Parameters.Builder) {
        classId = 6
        job = builder.entries as zzbt
    }

    /**
     * Stores the value as given; nothing checks that its type matches the role the id selects, so
     * a mismatch only shows when a member casts job.
     */
    constructor(classId: Int, value: Any?) {
        this.classId = classId
        job = value
    }

    /**
     * Id 11 is the role onReportServiceBinding expects, with the client held in job.
     */
    constructor(client: BaseGmsClient<*>) {
        classId = 11
        this.job = client
    }

    /**
     * Copies into a new EnumMap, so later zzb or zzc writes never alter the caller's map.
     */
    constructor(map: EnumMap<zzjk, zzam>) {
        classId = 14
        val copy = EnumMap<zzjk, zzam>(zzjk::class.java)
        job = copy
        copy.putAll(map)
    }

    /**
     * Expects a DiskLruCache Editor in job. Committing and reading back under the cache's own lock
     * keeps other cache operations from running between the two steps. Returns null when get finds
     * no readable snapshot for the entry's key.
     */
    fun commitAndOpenSnapshot(): RealSnapshot? {
        val editor = job as Editor
        val cache = editor.`this$0` as DiskLruCache
        val snapshot = synchronized(cache) {
            editor.complete(true)
            cache.get((editor.entry as Entry).key)
        }
        return if (snapshot != null) RealSnapshot(snapshot) else null
    }

    fun createSubscription(
        extension: Any,
        reference: ClassReference,
        activity: Activity,
        callback: `ExtensionWindowBackendApi1$registerLayoutChangeCallback$1$2$disposableToken$1`,
    ): `ConsumerAdapter$createSubscription$1` {
        val handler = ConsumerAdapter.ConsumerHandler(reference, callback)
        // job must be the class loader that loaded the extension. Loading Consumer through it
        // keeps the proxy's interface and the reflected parameter type identical to the ones in
        // the extension's method signatures; a Consumer class from another loader would not match
        // in getMethod.
        val classLoader = job as ClassLoader
        // The listener is a dynamic proxy of java.util.function.Consumer loaded through the extension's class loader.
        val listener = Proxy.newProxyInstance(
            classLoader,
            arrayOf<Class<*>>(classLoader.loadClass("java.util.function.Consumer")),
            handler,
        )
        extension.javaClass
            .getMethod(
                "addWindowLayoutInfoListener",
                Activity::class.java,
                classLoader.loadClass("java.util.function.Consumer"),
            )
            .invoke(extension, activity, listener)
        // The removal method is looked up right away. The returned subscription keeps it together
        // with the extension and this exact proxy so that same listener can be unregistered later.
        // Reflection errors from either lookup propagate to the caller.
        val removeMethod: Method = extension.javaClass
            .getMethod("removeWindowLayoutInfoListener", classLoader.loadClass("java.util.function.Consumer"))
        return `ConsumerAdapter$createSubscription$1`(removeMethod, extension, listener)
    }

    /**
     * True once the Job is no longer active, whether it completed, failed or was cancelled.
     */
    override val isDisposed: Boolean
        get() = !(job as Job).isActive

    /**
     * Already-finished jobs are not cancelled again, so repeated calls are harmless.
     */
    override fun dispose() {
        if (this.isDisposed) return
        (job as Job).cancel(null)
    }

    /**
     * Builds a fresh encoder context per call from the builder held in job, writing into a local
     * StringWriter. If an IOException occurs, whatever text already reached the writer is
     * returned, possibly an empty string.
     */
    fun encode(value: Any?): String {
        val writer = StringWriter()
        try {
            val builder = job as JsonDataEncoderBuilder
            val context = JsonValueObjectEncoderContext(
                writer,
                builder.objectEncoders,
                builder.valueEncoders,
                builder.fallbackEncoder,
                builder.ignoreNullValues,
            )
            context.add(value)
            context.maybeUnNest()
            context.jsonWriter.flush()
        } catch (e: IOException) {
            // Writing into a StringWriter is not expected to fail.
        }
        return writer.toString()
    }

    /**
     * Id 8 builds a new RequestService from the Context inside an InstanceFactory. Id 9 returns
     * the package name of the provided Context. Any other id treats job as a sessions Provider and
     * wraps the repository it supplies, creating a new callbacks object on each call.
     */
    override fun get(): Any? {
        return when (classId) {
            8 -> {
                val context = (job as InstanceFactory<*>).instance as Context
                val event = ChannelEvent(18)
                val observer = EmptyNetworkObserver(17)
                RequestService(context, event, observer, 28)
            }
            9 -> {
                val packageName: String? = ((job as Provider<*>).get() as Context).packageName
                if (packageName == null) {
                    // A null package name is handed to this helper with the Dagger-style message
                    // instead of being checked further here.
                    `FlutterJNI$$ExternalSyntheticLambda0`.m("Cannot return null from a non-@Nullable @Provides method")
                }
                packageName
            }
            else -> {
                val repository =
                    (job as com.google.firebase.sessions.dagger.internal.Provider<*>).get() as SharedSessionRepositoryImpl
                SessionsActivityLifecycleCallbacks(repository)
            }
        }
    }

    /**
     * Forwards the billing response code and the intent's extras to the activity's receiver, if
     * one is set. It logs whenever the result code is not RESULT_OK or the response code is
     * non-zero; for example, RESULT_CANCELED with response code 0 still logs. The activity is
     * finished in every case.
     */
    override fun onActivityResult(result: Any?) {
        val activity = job as ProxyBillingActivityV2
        val activityResult = result as ActivityResult
        val data: Intent? = activityResult.data
        val responseCode = zzc.zzh(data, "ProxyBillingActivityV2").zza
        val receiver: ResultReceiver? = activity.zze
        // A result with no intent sends null extras.
        receiver?.send(responseCode, data?.extras)
        val resultCode = activityResult.resultCode
        if (resultCode != Activity.RESULT_OK || responseCode != 0) {
            zzc.zzn(
                "ProxyBillingActivityV2",
                "External offer dialog finished with resultCode: " + resultCode + " and billing's responseCode: " +
                    responseCode,
            )
        }
        activity.finish()
    }

    /**
     * Repeated inset dispatches replace the earlier EdgeToEdgeCallback, so the behavior never
     * keeps a stale one built from old insets. The insets are returned unchanged, not consumed.
     */
    override fun onApplyWindowInsets(view: View, insets: WindowInsetsCompat): WindowInsetsCompat {
        val dialog = job as BottomSheetDialog
        val previousCallback: EdgeToEdgeCallback? = dialog.edgeToEdgeCallback
        if (previousCallback != null) {
            dialog.behavior.callbacks.remove(previousCallback)
        }
        val edgeToEdgeCallback = EdgeToEdgeCallback(dialog.bottomSheet, insets)
        dialog.edgeToEdgeCallback = edgeToEdgeCallback
        edgeToEdgeCallback.setWindow(dialog.window)
        val behavior: BottomSheetBehavior<*> = dialog.behavior
        val currentCallback = dialog.edgeToEdgeCallback
        val callbacks = behavior.callbacks
        // Guards against registering the same callback twice on the behavior.
        if (!callbacks.contains(currentCallback)) {
            callbacks.add(currentCallback)
        }
        return insets
    }

    /**
     * onCanceled, onFailure and onSuccess all count down the same latch, so a waiter is released
     * whatever way the task ends.
     */
    override fun onCanceled() {
        (job as CountDownLatch).countDown()
    }

    /**
     * Both connection callbacks forward unchanged to the GoogleApiClient callbacks held in job.
     */
    override fun onConnected() {
        (job as GoogleApiClient.ConnectionCallbacks).onConnected()
    }

    override fun onConnectionSuspended(cause: Int) {
        (job as GoogleApiClient.ConnectionCallbacks).onConnectionSuspended(cause)
    }

    /**
     * Errors and, further down, successful drawables are ignored; onStart is the only Target
     * callback that updates the painter.
     */
    override fun onError(error: Drawable?) {}

    /**
     * Does nothing until a handler is registered. Each event is serialized to JSON, prefixed, and
     * queued on the Crashlytics common worker, stamped relative to the core's start time; a start
     * time of 1000 and a current time of 4500 give 3500. Events that fail to serialize are logged
     * and dropped.
     */
    override fun onEvent(name: String, params: Bundle) {
        val handler = job as `CrashlyticsCore$$ExternalSyntheticLambda7`?
        if (handler != null) {
            try {
                val breadcrumb = "\$A\$:" + serializeEvent(name, params)
                val core: CrashlyticsCore = handler.`f$0`
                val timestamp = System.currentTimeMillis() - core.startTime
                core.crashlyticsWorkers.common.submitTask(`CrashlyticsCore$$ExternalSyntheticLambda4`(core, timestamp, breadcrumb))
            } catch (e: JSONException) {
                Log.w("FirebaseCrashlytics", "Unable to serialize Firebase Analytics event to breadcrumb.", null)
            }
        }
    }

    override fun onFailure(e: Exception) {
        (job as CountDownLatch).countDown()
    }

    /**
     * A zzb of 0 counts as success and requests the remote service with the client's scopes.
     * Otherwise the result goes to the client's failure listener, if one is set.
     */
    override fun onReportServiceBinding(result: ConnectionResult) {
        val success = result.zzb == 0
        val client = job as BaseGmsClient<*>
        if (success) {
            client.getRemoteService(null, client.scopes)
            return
        }
        val failedListener: BaseOnConnectionFailedListener? = client.zzx
        failedListener?.onConnectionFailed(result)
    }

    /**
     * Moves the painter into Loading; the state carries the placeholder converted to a painter, or
     * null when there is no placeholder.
     */
    override fun onStart(placeholder: Drawable?) {
        val painter = job as AsyncImagePainter
        painter.updateState(
            AsyncImagePainter.State.Loading(if (placeholder != null) painter.toPainter(placeholder) else null),
        )
    }

    override fun onSuccess(result: Any?) {
        (job as CountDownLatch).countDown()
    }

    /**
     * Overwrites job with the handler that onEvent later uses. The debug message appears only when
     * that tag is loggable at DEBUG.
     */
    override fun registerBreadcrumbHandler(handler: `CrashlyticsCore$$ExternalSyntheticLambda7`) {
        this.job = handler
        if (Log.isLoggable("FirebaseCrashlytics", Log.DEBUG)) {
            Log.d("FirebaseCrashlytics", "Registered Firebase Analytics event receiver for breadcrumbs", null)
        }
    }

    /**
     * For id 14, builds "1" followed by each zzjk value's zzk in declaration order, with missing
     * entries counted as UNSET. Other ids use the default Object string.
     */
    override fun toString(): String {
        return when (classId) {
            14 -> {
                val builder = StringBuilder("1")
                for (type in zzjk.values()) {
                    val source = (job as EnumMap<*, *>)[type] as zzam? ?: zzam.UNSET
                    builder.append(source.zzk)
                }
                builder.toString()
            }
            else -> super.toString()
        }
    }

    /**
     * The logger is chosen by level: 1 gives zzk, 4 gives zzl, 3 and any unlisted level give zzj.
     * Levels 2 and 5 choose by the flags: primaryFlag first, then whether secondaryFlag is unset.
     * One to three args use the matching overload; zero or more than three pass only the format
     * and drop the args.
     */
    fun zza(level: Int, format: String, args: List<*>, primaryFlag: Boolean, secondaryFlag: Boolean) {
        val service: zzje = job as zzht
        val log: zzgu = (service.zzu as zzic).zzi
        zzic.zzP(log)
        val logger: zzgs = when (level - 1) {
            0 -> log.zzk
            1 -> if (primaryFlag) log.zze else if (!secondaryFlag) log.zzf else log.zzd
            3 -> log.zzl
            4 -> if (primaryFlag) log.zzh else if (!secondaryFlag) log.zzi else log.zzg
            else -> log.zzj
        }
        when (args.size) {
            1 -> logger.zzb(args[0], format)
            2 -> logger.zzc(args[0], args[1], format)
            3 -> logger.zzd(format, args[0], args[1], args[2])
            else -> logger.zza(format)
        }
    }

    /**
     * Maps a numeric code to a zzam and stores it, replacing any earlier value for that type. Both
     * -20 and 0 map to API, and any unlisted code, such as 10, maps to UNSET.
     */
    fun zzb(type: zzjk, code: Int) {
        val source = when (code) {
            -30 -> zzam.TCF
            -20 -> zzam.API
            -10 -> zzam.MANIFEST
            0 -> zzam.API
            30 -> zzam.INITIALIZATION
            else -> zzam.UNSET
        }
        @Suppress("UNCHECKED_CAST")
        (job as EnumMap<zzjk, zzam>).put(type, source)
    }

    /**
     * Stores the given source directly, replacing any earlier value for that type.
     */
    fun zzc(type: zzjk, source: zzam) {
        @Suppress("UNCHECKED_CAST")
        (job as EnumMap<zzjk, zzam>).put(type, source)
    }

    override fun onSuccess(result: Drawable) {}

    /**
     * TextUtils.isEmpty treats null and "" alike. Such events are only logged, by name, when the
     * scheduler's zzn is present, and are never queued. Other events are queued on zzaX() as a zzj
     * built from this instance and the arguments.
     */
    override fun zza(appId: String?, name: String?, params: Bundle?) {
        val empty = TextUtils.isEmpty(appId)
        val scheduler = job as zzpg
        if (empty) {
            val measurement: zzic? = scheduler.zzn
            if (measurement != null) {
                val log: zzgu = measurement.zzi
                zzic.zzP(log)
                log.zzd.zzb(name, "AppId not known when logging event")
            }
            return
        }
        scheduler.zzaX().zzj(zzj(this, appId, name, params))
    }

    companion object {
        @JvmStatic
        @Throws(JSONException::class)
        fun serializeEvent(name: String, params: Bundle): String {
            val event = JSONObject()
            val parameters = JSONObject()
            for (key in params.keySet()) {
                parameters.put(key, params.get(key))
            }
            event.put("name", name)
            event.put("parameters", parameters)
            return event.toString()
        }
    }
}
