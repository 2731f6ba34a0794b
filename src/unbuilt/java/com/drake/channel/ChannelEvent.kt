/*
 * One class provides many small Android and library callbacks: typeface creation, a view-model
 * factory, a clock, Dynamite module version selection, ProfileInstaller logging and a preference
 * summary. Most methods ignore instance state, but zza() picks its branch from the classId fixed
 * at construction. The companion holds ready-made instances with ids 21 to 29 and a lazily created
 * instance with id 1. Typeface requests flow from createDefault and createNamed into
 * createAndroidTypefaceUsingTypefaceStyle. selectModule combines the two version queries that zzb
 * and zza pass on to DynamiteModule.
 */
package com.drake.channel

import android.content.Context
import android.content.pm.PackageManager
import android.content.pm.Signature
import android.graphics.Typeface
import android.text.TextUtils
import android.util.Log
import androidx.appcompat.view.menu.MenuBuilder
import androidx.appcompat.view.menu.MenuPresenter
import androidx.collection.EmptyGroup
import androidx.collection.LruCache
import androidx.collection.MutableScatterMap
import androidx.compose.ui.text.font.FontStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.font.GenericFontFamily
import androidx.compose.ui.text.font.PlatformTypefaces
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.viewmodel.CreationExtras
import androidx.preference.EditTextPreference
import androidx.preference.Preference
import androidx.profileinstaller.ProfileInstaller
import coil.util._Collections
import coil.util._GifUtils
import com.google.android.datatransport.Transformer
import com.google.android.datatransport.runtime.dagger.internal.Factory
import com.google.android.datatransport.runtime.time.Clock
import com.google.android.gms.dynamite.DynamiteModule
import com.google.android.gms.internal.measurement.zzaha
import com.google.android.gms.internal.measurement.zzagu
import com.google.android.gms.internal.measurement.zzagy
import com.google.android.gms.internal.measurement.zzags
import com.google.android.gms.internal.measurement.zzahe
import com.google.android.gms.internal.measurement.zzahg
import com.google.android.gms.internal.measurement.zzahh
import com.google.android.gms.internal.measurement.zzahj
import com.google.android.gms.internal.measurement.zzwo
import com.google.android.gms.internal.play_billing.zzji
import com.google.android.gms.measurement.internal.zzbo
import com.google.android.gms.measurement.internal.zzfy
import com.google.android.gms.tasks.zzu
import com.velrolin.app.R
import java.util.concurrent.Executors
import kotlin.reflect.KClass

class ChannelEvent : MenuPresenter.Callback, PlatformTypefaces, ViewModelProvider.Factory,
    Preference.SummaryProvider<Preference>, ProfileInstaller.DiagnosticsCallback,
    Transformer<Any?, Any?>, Factory<Any?>, Clock, DynamiteModule.VersionPolicy.IVersions,
    DynamiteModule.VersionPolicy, zzbo {
    /**
     * The no-argument constructor fixes classId at 5, which has no branch of its own in zza() and
     * so reaches the final else branch.
     */
    constructor() {
        this.classId = 5
        LruCache<Any, Any>(16)
        val ls = EmptyGroup
        MutableScatterMap<Any, Any>()
    }
    /**
     * Values 21 to 28 each select their own branch in zza(), and any other value runs the else
     * branch.
     */
    constructor(classId: Int) {
        this.classId = classId
    }

    /**
     * The numbered instances are created eagerly when the companion initialises, and each one
     * fixes a single zza() branch; instance29 lands in the else branch.
     */
    companion object {
        @JvmField
        var _instance: ChannelEvent? = null
        @JvmField
        val instance21 = ChannelEvent(21)
        @JvmField
        val instance22 = ChannelEvent(22)
        @JvmField
        val instance23 = ChannelEvent(23)
        @JvmField
        val instance24 = ChannelEvent(24)
        @JvmField
        val instance25 = ChannelEvent(25)
        @JvmField
        val instance26 = ChannelEvent(26)
        @JvmField
        val instance27 = ChannelEvent(27)
        @JvmField
        val instance28 = ChannelEvent(28)
        @JvmField
        val instance29 = ChannelEvent(29)

        @JvmField
        var sSimpleSummaryProvider: ChannelEvent? = null
        // 单例
        // 使用@JvmStatic，我们可以把getInstance()方法声明为静态方法
        // 也就是能用ClassName.getInstance()方式调用
        @JvmField
        var sInstance: ChannelEvent? = null
        @Synchronized
        @JvmStatic
        fun getInstance(): ChannelEvent {
            if (sInstance == null) {
                sInstance = ChannelEvent(1)
            }
            return sInstance!!
        }

        /**
         * Creates a [Typeface] with the specified [fontWeight] and [fontStyle].
         *
         * If [familyName] is null or empty, uses the default font family appropriate for the platform.
         */
        @JvmStatic
        fun createAndroidTypefaceUsingTypefaceStyle(
            familyName: String?,
            fontWeight: FontWeight,
            fontStyle: FontStyle
        ): Typeface {
            // For normal weight, normal style and no family name, this returns Typeface.DEFAULT
            // directly without computing a style value.
            if (
                fontStyle == FontStyle.Normal &&
                fontWeight == FontWeight.Normal &&
                (familyName == null || familyName.isEmpty())
            ) {
                return Typeface.DEFAULT
            }

            // The weight and style are collapsed into one Android style value, and both branches
            // below pass that value on.
            val typefaceStyle = _Collections.getAndroidTypefaceStyle(fontWeight, fontStyle)

            // Null and "" are treated the same way, so an empty family name gets the platform
            // default family in the computed style.
            return if (familyName == null || familyName.isEmpty()) {
                Typeface.defaultFromStyle(typefaceStyle)
            } else {
                Typeface.create(familyName, typefaceStyle)
            }
        }
    }

    /**
     * Set by either constructor and never changed afterwards, so an instance always answers zza()
     * the same way.
     */
    @JvmField
    val classId: Int;
    /**
     * The cast requires a zzji; null or any other type makes it throw.
     */
    override public fun apply(value: Any?): Any? {
        return (value as zzji).zzM()
    }

    override public fun <T : ViewModel> create(
        reference: KClass<T>,
        extras: CreationExtras
    ): T {
        // Forwards to the Class overload, which ignores the extras and ends in
        // _GifUtils.createViewModel.
        return create(reference.java, extras)
    }

    /**
     * A null family name sends this through the default-family path, so Normal/Normal returns
     * Typeface.DEFAULT.
     */
    override public fun createDefault(fontWeight: FontWeight, fontStyle: FontStyle): Typeface {
        return createAndroidTypefaceUsingTypefaceStyle(
            familyName = null, fontWeight, fontStyle
        )
    }

    override public fun createNamed(
        name: GenericFontFamily,
        fontWeight: FontWeight,
        fontStyle: FontStyle
    ): Typeface {
        // Try to load a font based on the family name + weight + italic
        var familyName = name.name
        // Compose weights run from 1 to 1000, so this is 0 to 10. For example, 300 gives 3 and the
        // suffix "-light", 500 gives "-medium", 700 gives 7 with no suffix, and 900 gives
        // "-black".
        val weight = fontWeight.weight / 100
        familyName += when (weight) {
            0, in 1..1 -> "-thin"
            in 2..3 -> "-light"
            4 -> ""
            5 -> "-medium"
            in 6..7 -> ""
            in 8..10 -> "-black"
            else -> ""
        }

        // The name can only be empty here when name.name is empty and the weight adds no suffix.
        val typefaceFromName = if (familyName.isEmpty()) {
            null
        } else {
            // Create a Typeface with the specified family name and weight + italic
            createAndroidTypefaceUsingTypefaceStyle(familyName, fontWeight, fontStyle)
        }

        // This comparison is against the same properties of the default Typeface
        // If the properties are the same, don't commit the result, as we haven't found anything
        // specific for the given name + style
        return if (
            typefaceFromName != null &&
            typefaceFromName != Typeface.create(
                Typeface.DEFAULT,
                _Collections.getAndroidTypefaceStyle(fontWeight, fontStyle)
            ) &&
            typefaceFromName != createAndroidTypefaceUsingTypefaceStyle(
                familyName = null,
                fontWeight,
                fontStyle
            )
        ) {
            // For example, sans-serif at weight 300 tries "sans-serif-light". If that result
            // matches either default typeface, the else branch instead uses the unsuffixed name
            // with the same weight and style.
            typefaceFromName
        } else {
            // Create a Typeface with just the specified family name, and default properties
            createAndroidTypefaceUsingTypefaceStyle(
                familyName = name.name,
                fontWeight,
                fontStyle
            )
        }
    }

    /**
     * Each call builds a new zzu together with a new single-thread executor, so nothing is shared
     * between calls.
     */
    override public fun get(): Any? {
        return zzu(
            1,
            Executors.newSingleThreadExecutor(),
        )
    }

    @Suppress("Deprecation")
    @Throws(PackageManager.NameNotFoundException::class)
    fun getSigningSignatures(
        manager: PackageManager,
        packageName: String
    ): Array<out Signature>? {
        // Throws NameNotFoundException when the package is not installed, and the returned array
        // can be null.
        return manager.getPackageInfo(packageName, PackageManager.GET_SIGNATURES).signatures
    }

    /**
     * Wall-clock time, so consecutive readings can go backwards if the system clock is changed.
     */
    override public fun getTime(): Long {
        return System.currentTimeMillis()
    }

    /**
     * Returns false for every input.
     */
    public fun isPrecomputedText(text: CharSequence): Boolean {
        return false
    }

    /**
     * Nothing needs to happen when the menu closes.
     */
    override public fun onCloseMenu(menu: MenuBuilder, allMenusAreClosing: Boolean) {}

    /**
     * Always logs the same debug message.
     */
    override public fun onDiagnosticReceived() {
        Log.d("ProfileInstaller", "DIAGNOSTIC_PROFILE_IS_COMPRESSED")
    }

    /**
     * Returning false tells the menu presenter that the submenu was not handled here.
     */
    override public fun onOpenSubMenu(subMenu: MenuBuilder): Boolean {
        return false
    }

    /**
     * Codes outside the table, including 9, map to "" and are logged at debug level with an empty
     * message.
     */
    override public fun onResultReceived(resultCode: Int, resultObj: Any?) {
        val message: String = when (resultCode) {
            1 -> "RESULT_INSTALL_SUCCESS"
            2 -> "RESULT_ALREADY_INSTALLED"
            3 -> "RESULT_UNSUPPORTED_ART_VERSION"
            4 -> "RESULT_NOT_WRITABLE"
            5 -> "RESULT_DESIRED_FORMAT_UNSUPPORTED"
            6 -> "RESULT_BASELINE_PROFILE_NOT_FOUND"
            7 -> "RESULT_IO_EXCEPTION"
            8 -> "RESULT_PARSE_EXCEPTION"
            10 -> "RESULT_INSTALL_SKIP_FILE_SUCCESS"
            11 -> "RESULT_DELETE_SKIP_FILE_SUCCESS"
            else -> ""
        }
        when (resultCode) {
            // For codes 6 to 8, resultObj is cast to Throwable, so a non-Throwable object throws
            // ClassCastException. For example, code 7 logs "RESULT_IO_EXCEPTION" as an error with
            // its stack trace.
            6, 7, 8 -> Log.e(
                "ProfileInstaller",
                message,
                resultObj as Throwable?
            )

            else -> Log.d("ProfileInstaller", message)
        }
    }

    override fun provideSummary(preference: Preference): CharSequence? {
        // Works only with EditTextPreference; any other Preference throws ClassCastException.
        val editTextPreference = preference as EditTextPreference
        // An empty text shows the "not set" string; otherwise the stored text is the summary.
        return if (TextUtils.isEmpty(editTextPreference.text)) {
            // The !! throws if the preference has no context.
            editTextPreference.context!!.getString(R.string.not_set)
        } else {
            editTextPreference.text
        }
    }

    override fun selectModule(
        context: Context,
        moduleId: String,
        versions: DynamiteModule.VersionPolicy.IVersions
    ): zzwo {
        // result.zza holds the local version and result.zzb the version from zza(). The local
        // version chooses the flag: false when it is non-zero, true when it is 0.
        var localVersion: Int
        val result = zzwo()
        result.zza = versions.zzb(context, moduleId)
        result.zzb = if (result.zza != 0) {
            versions.zza(context, moduleId, false)
        } else {
            versions.zza(context, moduleId, true)
        }
        localVersion = result.zza
        if (localVersion == 0) {
            if (result.zzb == 0) {
                result.zzc = 0
                return result
            }
            localVersion = 0
        }
        // If both versions are 0, zzc is 0. If the local version is at least the other one, zzc is
        // -1; otherwise it is 1. For example, 3 and 5 give 1, 5 and 5 give -1, and 0 and 2 give 1.
        result.zzc = if (localVersion >= result.zzb) -1 else 1
        return result
    }

    /**
     * The result type depends on classId. Ids 21 and 22 return Boolean, 23, 24 and 27 return
     * String, 25 and 26 return Int, and 28 and every other id return Long. Every branch casts the
     * value it reads, so a value of another type throws ClassCastException.
     */
    override fun zza(): Any? {
        return when (classId) {
            21 -> {
                val instance = zzagy.zza.zzb.instance as zzaha
                // Boxes the Boolean with java.lang.Boolean.valueOf so callers receive a Java
                // Boolean.
                java.lang.Boolean.valueOf(zzaha.zza.get() as Boolean)
            }

            22 -> {
                val instance = zzahh.zza.zzb.instance as zzahj
                java.lang.Boolean.valueOf(zzahj.zza.get() as Boolean)
            }

            23 -> {
                val flags = zzfy.zzbk
                zzags.zza.get()
                // The value returned by get() is cast to String. A mismatch throws instead of
                // falling back to the passed default.
                zzagu.zza.zzd(
                    "measurement.gbraid_campaign.campaign_params_triggering_info_update",
                    4,
                    "gclid,gbraid,gad_campaignid"
                ).get() as String
            }

            24 -> {
                val flags = zzfy.zzbk
                val instance = zzahe.zza.zzb.instance as zzahg
                zzahg.zzb.get() as String
            }

            25 -> {
                val flags = zzfy.zzbk
                zzags.zza.get()
                (zzagu.zza.zzb(72, "measurement.upload.max_public_events_per_day", 50000L)
                    .get() as Long).toInt()
            }

            26 -> {
                val flags = zzfy.zzbk
                zzags.zza.get()
                (zzagu.zza.zzb(20, "measurement.store.max_stored_events_per_app", 100000L)
                    .get() as Long).toInt()
            }

            27 -> {
                val flags = zzfy.zzbk
                zzags.zza.get()
                zzagu.zza.zzd("measurement.sgtm.service_upload_apps_list", 44, "").get() as String
            }

            28 -> {
                val flags = zzfy.zzbk
                zzags.zza.get()
                zzagu.zza.zzb(29, "measurement.monitoring.sample_period_millis", 86400000L).get() as Long
            }

            else -> {
                val flags = zzfy.zzbk
                zzags.zza.get()
                zzagu.zza.zzb(43, "measurement.sgtm.batch.retry_max_wait", 21600000L).get() as Long
            }
        }
    }

    /**
     * selectModule queries this first, and 0 means no local version was found.
     */
    override fun zzb(context: Context, moduleId: String): Int {
        return DynamiteModule.getLocalVersion(
            context,
            moduleId
        )
    }

    override fun <T : ViewModel> create(c: Class<T>): T {
        // Whichever create overload a caller uses, the view model is always built here.
        return _GifUtils.createViewModel(c)
    }

    override fun <T : ViewModel> create(c: Class<T>, extras: CreationExtras): T {
        return create(c)
    }

    override fun zza(context: Context, moduleId: String, flag: Boolean): Int {
        // The flag is passed through unchanged; selectModule sets it to true only when the local
        // version is 0.
        return DynamiteModule.zza(context, moduleId, flag)
    }
}
