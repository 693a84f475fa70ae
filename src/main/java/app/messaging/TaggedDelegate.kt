/*
 * Packs many unrelated roles into one class. The integer kind picks the role, and the delegate
 * field holds the object that role works on, such as a notification Bundle, a consent EnumMap, a
 * value adapter, a layout or a logger. Constructors set kind and build or copy the matching
 * delegate. Each method then casts delegate to the type it needs, so calling a method that belongs
 * to another role fails with ClassCastException. The Bundle getters all go through
 * getStringWithFallback, while executeSuspending collects a flow into this object, whose emit
 * forwards wrapped items to the delegate collector.
 */
package app.messaging

import app.accessibility.ViewCommand
import app.common.EventLoggingTask
import app.convert.BodyConverter
import app.coroutines.Scopes
import app.flow.FlowAbortedException
import app.flow.FlowEvent
import app.flow.FlowSource
import app.flow.GuardedState
import app.http.CharsetAwareReader
import app.http.ContentType
import app.http.HttpBody
import app.inject.ValueFactory
import app.inject.ValueProvider
import app.json.JsonMapper
import app.json.JsonStreamException
import app.json.ValueAdapter
import app.layout.ChildLayoutParams
import app.measurement.ConsentSource
import app.measurement.ConsentType
import app.measurement.EventLogger
import app.measurement.LogChannel
import app.measurement.MeasurementBridge
import app.measurement.MeasurementComponent
import app.measurement.MeasurementService
import app.pager.PagerView
import app.parsing.TokenReader
import app.profile.InstallCallback
import app.stream.Collector
import app.stream.StreamItem
import app.sync.Guard
import app.text.CharsetDefaults
import app.util.Errors
import app.view.WindowInsetsListener
import app.view.WindowInsetsState

import android.content.Context
import android.content.res.Resources
import android.os.Bundle
import android.text.TextUtils
import android.util.Log
import android.view.View

import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.databinding.b0_2
import androidx.databinding.c0_2
import androidx.databinding.p_2
import androidx.drawerlayout.widget.DrawerLayout
import androidx.lifecycle.w_2
import androidx.profileinstaller.ProfileInstallReceiver

import com.google.firebase.messaging.v_2

import java.lang.ref.ReferenceQueue
import java.util.EnumMap
import java.util.HashSet
import java.util.MissingFormatArgumentException
import java.util.UUID
import java.util.concurrent.atomic.AtomicBoolean
import java.util.concurrent.atomic.AtomicReference

import org.json.JSONArray
import org.json.JSONException

/**
 * kind is fixed at construction and delegate is mutable and visible to Java, but every method here
 * reads delegate with a cast that assumes the type set up for its kind.
 */
class TaggedDelegate(
    @JvmField
    val kind: Int,
    @JvmField
    var delegate: Any?,
): p_2,
    WindowInsetsListener,
    InstallCallback,
    ViewCommand,
    EventLogger,
    ValueFactory,
    BodyConverter,
    Collector<StreamItem>
{
    companion object {
        /**
         * Volatile, so a reference written by one thread is seen by readers on other threads;
         * nothing in this class assigns it.
         */
        @JvmField
        @Volatile
        var sharedInstance: TaggedDelegate? = null

        /** Determine if we have a "gcm.n.e" flag in the notification. */
        @JvmStatic
        fun hasNotificationFlag(data: Bundle): Boolean {
            // True when either the short key "gcm.n.e" or its long form "gcm.notification.e" holds
            // exactly "1"; any other value, including "true", or a missing key gives false.
            return "1" == data.getString("gcm.n.e") ||
                    "1" == data.getString("gcm.n.e".replace("gcm.n.", "gcm.notification."))
        }

        @JvmStatic
        fun stripNotificationPrefix(key: String): String {
            // Drops the six-character "gcm.n." prefix for log messages, e.g. "gcm.n.title" becomes
            // "title"; keys without that prefix come back unchanged.
            return if (key.startsWith("gcm.n.")) {
                key.substring(6)
            } else key
        }
    }

    /**
     * The flag is ignored and delegate stays null.
     */
    @Suppress("UNUSED_PARAMETER")
    constructor(kind: Int, flag: Boolean): this(kind, null)

    /**
     * The source map is copied into a fresh EnumMap, so later setConsent calls change this
     * object's map and not the caller's.
     */
    constructor(source: EnumMap<ConsentType, ConsentSource>): this(
        17,
        EnumMap<ConsentType, ConsentSource>(ConsentType::class.java).apply {
            putAll(source)
        }
    )

    /**
     * Only the adapter is kept; readJson later casts delegate back to ValueAdapter, and the mapper
     * is not stored.
     */
    @Suppress("UNUSED_PARAMETER")
    constructor(config: JsonMapper, adapter: ValueAdapter): this(24, adapter)

    /**
     * The primary constructor first sets delegate to null, then this block replaces it by kind;
     * any kind not listed, including unknown ones, gets an empty HashSet.
     */
    constructor(kind: Int): this(kind, null) {
        delegate = when (kind) {
            2 -> {
                v_2(this)
            }
            5 -> {
                AtomicReference<Any?>(null)
            }
            17 -> {
                EnumMap<ConsentType, ConsentSource>(ConsentType::class.java)
            }
            else -> {
                HashSet<Any?>()
            }
        }
    }

    /**
     * Kind 12 stores the flag in an AtomicBoolean; any other kind gets a GuardedState that points
     * back at this object and has its own new Guard.
     */
    constructor(flag: Boolean, kind: Int): this(kind, null) {
        delegate = when (kind) {
            12 -> {
                AtomicBoolean(flag)
            }
            else -> {
                val state = GuardedState()
                state.owner = this
                state.flag = flag
                state.guard = Guard()
                state
            }
        }
    }

    /**
     * Kind 4; the delegate is built from the binding, the field id, this object and the reference
     * queue.
     */
    constructor(binding: b0_2, localFieldId: Int, queue: ReferenceQueue<b0_2>): this(4, null) {
        delegate = c0_2(binding, localFieldId, this, queue)
    }

    /**
     * Kind 11; the Bundle is copied, so the notification getters read a snapshot that later
     * changes to the caller's Bundle do not reach.
     */
    constructor(bundle: Bundle): this(11, Bundle(bundle))

    @Suppress("UNUSED_PARAMETER")
    constructor(uuid: UUID, version: Int, data: ByteArray?, keyIds: Array<UUID>?): this(29, uuid)

    override fun logEvent(origin: String?, eventName: String?, params: Bundle?) {
        val analytics = delegate as MeasurementBridge
        // TextUtils.isEmpty treats both null and "" as empty; with no origin the event is never
        // scheduled, and an error is written only if the bridge has a measurement service.
        if (TextUtils.isEmpty(origin)) {
            val service = analytics.measurementService
            if (service != null) {
                val logger = service.logger
                MeasurementService.checkInitialized(logger)
                logger.error.writeWithArg(eventName, "AppId not known when logging event")
            }
            return
        }
        // The task gets this object and the event fields and runs on the bridge's scheduler, not
        // on the calling thread.
        analytics.scheduler().runTask(EventLoggingTask(this, origin, eventName, params))
    }

    override fun onDiagnosticCompressed() {
        Log.d("ProfileInstaller", "DIAGNOSTIC_PROFILE_IS_COMPRESSED")
    }

    fun getBoolean(key: String): Boolean {
        val value = getStringWithFallback(key)
        // Accepts "1" or any letter case of "true"; a missing key gives null, which parseBoolean
        // treats as false, and "0" or "yes" also give false.
        return "1" == value || java.lang.Boolean.parseBoolean(value)
    }

    override fun readJson(reader: Any?): Any? {
        val jsonReader = reader as HttpBody
        // The body's reader is built once and cached on the body, so a second readJson call on the
        // same body reuses it.
        var jsonDocument =
            jsonReader.cachedReader

        if (jsonDocument == null) {
            val source =
                jsonReader.source()

            val mediaType =
                jsonReader.contentType()

            // The charset comes from the content type when one is present, else from
            // CharsetDefaults.DEFAULT.
            val charset =
                (mediaType?.let { ContentType.charsetOf(it) }) ?: CharsetDefaults.DEFAULT

            jsonDocument = CharsetAwareReader(source, charset)
            jsonReader.cachedReader = jsonDocument
        }

        val jsonReaderAdapter =
            TokenReader(jsonDocument)
                .apply {
                    mode = 2
                }

        // The body is closed in finally, so it is released whether the adapter succeeds, fails, or
        // the trailing check throws.
        return try {
            val json =
                (delegate as ValueAdapter).read(jsonReaderAdapter)

            // After the value is read, the reader must peek token 10; any other token means input
            // is left over, which is rejected instead of silently ignored.
            if (jsonReaderAdapter.peekToken() == 10) json else {
                throw JsonStreamException(
                    "JSON document was not fully consumed."
                )
            }
        } finally {
            jsonReader.close()
        }
    }

    fun getInteger(key: String): Int? {
        val integerString = getStringWithFallback(key)
        // Null or empty gives null with no warning; "12" gives 12, while "1.5" or "abc" logs a
        // warning and also gives null.
        if (!TextUtils.isEmpty(integerString)) {
            try {
                return Integer.parseInt(integerString)
            } catch (e: NumberFormatException) {
                Log.w("NotificationParams", "Couldn't parse value of " + stripNotificationPrefix(key) + "(" + integerString + ") into an int")
            }
        }

        return null
    }

    override fun onInstallResult(resultCode: Int, data: Any?) {
        // Codes 0, 9 and any other unlisted value map to an empty message.
        val result = when (resultCode) {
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

        // Codes 6 to 8 are logged as errors with data as the throwable, so data must be a
        // Throwable or null for them; all other codes are logged at debug level.
        if (resultCode == 6 ||
            resultCode == 7 ||
            resultCode == 8) {
            Log.e("ProfileInstaller", result, data as Throwable?)
        } else {
            Log.d("ProfileInstaller", result)
        }

        (delegate as ProfileInstallReceiver).setResultCode(resultCode)
    }

    /**
     * Has an empty body, so this callback has no effect.
     */
    override fun g(owner: w_2) {
    }

    /**
     * The provider's value must be a Context; its package name is returned, and a null name raises
     * NullPointerException with the message below.
     */
    override fun get(): Any {
        return ((delegate as ValueProvider).get() as Context)
            .packageName
            ?: throw NullPointerException("Cannot return null from a non-@Nullable @Provides method")
    }

    override fun handleViewAction(view: View): Boolean {
        // Kind 15 treats delegate as a DrawerLayout; every other kind expects a PagerView argument
        // and the delegate type used in the else branch.
        return when (kind) {
            15 -> {
                val drawer = delegate as DrawerLayout

                // Returns true only when both checks pass and drawer.c has been called; otherwise
                // it returns false and changes nothing.
                if (DrawerLayout.k(view) && drawer.g(view) != 2) {
                    drawer.c(view)
                    true
                } else false
            }
            else -> {
                val viewPager = view as PagerView

                val toolbar = delegate as v_2

                // The target index comes from the view passed in, one below its current item (item
                // 3 gives 2), and is then applied to the pager taken from the delegate.
                val fragmentSelection =
                    viewPager.currentItem.minus(1)

                val targetFragment =
                    toolbar.e as PagerView

                // The move is animated and happens only while that pager accepts input, but true
                // is returned in both cases.
                if (targetFragment.inputEnabled) {
                    targetFragment.setCurrentItem(fragmentSelection, true)
                }
                true
            }
        }
    }

    fun getJsonArray(key: String): JSONArray? {
        val valueString = getStringWithFallback(key)
        // Null or empty gives null quietly; text that JSONArray cannot parse logs a warning and
        // also gives null.
        if (!TextUtils.isEmpty(valueString)) {
            try {
                return JSONArray(valueString)
            } catch (e: JSONException) {
                Log.w("NotificationParams", "Malformed JSON for key " + stripNotificationPrefix(key) + ": " + valueString + ", falling back to default")
            }
        }

        return null
    }

    override fun j(value: Any?) {
        // Both j and k always throw: j builds its exception through Errors.classCastFailure with
        // the value, and k throws a bare ClassCastException.
        throw Errors.classCastFailure(value)
    }

    override fun k(value: Any?) {
        throw ClassCastException()
    }

    fun getLocalizedString(resources: Resources, packageName: String, key: String): String? {
        // Lookup order: a literal value under key wins; otherwise key_loc_key names a string
        // resource, optionally formatted with the key_loc_args array.
        var localizedString = getStringWithFallback(key)
        if (!TextUtils.isEmpty(localizedString)) {
            return localizedString
        }

        val localizationKey = getStringWithFallback("${key}_loc_key")
        if (TextUtils.isEmpty(localizationKey)) {
            return null
        }

        // Resolves the resource by name in the "string" type of packageName; 0 means no such
        // resource, so null is returned after a warning.
        val resourceId = resources.getIdentifier(localizationKey, "string", packageName)
        if (resourceId == 0) {
            Log.w("NotificationParams", "${StringBuilder().append(stripNotificationPrefix("${key}_loc_key"))} resource not found: " + "$key Default value will be used.")
            return null
        }

        val locArgsJson = getJsonArray("${key}_loc_args")
        // Each JSON element becomes a string through optString, so null or missing items become
        // empty strings instead of failing.
        val locArgs = if (locArgsJson == null) null else Array(locArgsJson.length()) { index ->
            locArgsJson.optString(index)
        }

        // Without a usable args array, the resource text is returned unformatted.
        if (locArgs == null) {
            return resources.getString(resourceId)
        }

        // Example: resource "%1$s new" with args ["3"] gives "3 new"; a format that needs more
        // args than given throws MissingFormatArgumentException, which yields null.
        try {
            localizedString = resources.getString(resourceId, *locArgs)
        } catch (e: MissingFormatArgumentException) {
            Log.w("NotificationParams", "Missing format argument for ${StringBuilder().append(stripNotificationPrefix(key))}: ${locArgs.contentToString()}" + " Default value will be used.", e)
            localizedString = null
        }

        return localizedString
    }

    /** Looks up a "gcm.n." key, falling back to its "gcm.notification." form. */
    fun getStringWithFallback(key: String): String? {
        // Requires the Bundle delegate from the kind 11 constructor.
        val data = delegate as Bundle

        var actualKey = key
        // The exact key is tried first. Only when it is absent and starts with "gcm.n." is the
        // long form tried, e.g. "gcm.n.title" falls back to "gcm.notification.title". If neither
        // is present, or the value is not a String, getString returns null.
        if (!data.containsKey(actualKey) && key.startsWith("gcm.n.")) {
            val fallbackKey = if (!key.startsWith("gcm.n.")) key else key.replace("gcm.n.", "gcm.notification.")
            if (data.containsKey(fallbackKey)) {
                actualKey = fallbackKey
            }
        }

        return data.getString(actualKey)
    }

    @Suppress("UNCHECKED_CAST")
    override suspend fun emit(value: StreamItem) {
        // Each item is wrapped with the fixed second argument 1, so the delegate collector
        // receives FlowEvent values, not raw items.
        FlowEvent(
            value,
            1
        )
            .also {
                (delegate as Collector<FlowEvent>)
                    .emit(it)
            }
    }

    override fun onApplyWindowInsets(view: View, insets: WindowInsetsState): WindowInsetsState {
        // Taken from the incoming insets; its consumed state decides whether the children are
        // offered the insets at all.
        val new =
            insets.impl

        val view =
            delegate as CoordinatorLayout
        var applied = insets
        // When the insets equal the stored ones, nothing is updated, no layout is requested and
        // the insets are returned unchanged.
        if (view.n != insets) {
            view.n = insets

            val hasTopOrBottomInsets =
                insets.topInset() > 0
            // Only the top inset is checked here.
            view.o = hasTopOrBottomInsets

            // Drawing is skipped only when there is no top inset and no background to draw.
            view.setWillNotDraw(
                !hasTopOrBottomInsets && view.background == null
            )

            if (!new.isConsumed()) {
                val childCount = view.childCount
                for (index in 0 until childCount) {
                    val child = view.getChildAt(index)
                    val behavior = (child.layoutParams as ChildLayoutParams).behavior
                    // Each fitting child's behavior gets the insets left by the ones before it.
                    if (child.fitsSystemWindows && behavior != null) {
                        applied = behavior.onApplyWindowInsets(view, child, applied)
                        if (applied.impl.isConsumed()) {
                            break
                        }
                    }
                }
            }

            // A layout pass is requested after any change, whether or not the insets reached the
            // children.
            view.requestLayout()
        }
        // The insets are passed on as the behaviors left them.
        return applied
    }

    fun filterBundle(): Bundle {
        // Requires the Bundle delegate.
        val data = delegate as Bundle
        // Keeps only the "google.c.a." keys and "from".
        val filteredData = Bundle(data)
        // Walks the original's keys while removing from the copy, so the loop never modifies the
        // set it iterates. Example: keys "google.c.a.e", "from" and "gcm.n.title" leave only the
        // first two.
        for (key in data.keySet()) {
            if (!key.startsWith("google.c.a.") && key != "from") {
                filteredData.remove(key)
            }
        }
        return filteredData
    }

    suspend fun executeSuspending(input: FlowSource) {
        try {
            // Each collected item goes through emit above; collection runs inside the
            // Scopes.runScoped block until the source completes or throws.
            Scopes.runScoped {
                input.collect(this@TaggedDelegate)
            }
        } catch (e: FlowAbortedException) {
            // Only an abort raised for this collector is swallowed.
            if (e.owner !== this) {
                throw e
            }
        }
    }

    @Suppress("UNCHECKED_CAST")
    override fun toString(): String {
        return when (kind) {
            17 -> {
                // Builds "1" followed by one code per ConsentType in enum order, using UNSET's
                // code for types never set; with two types both unset, the result is "1" plus
                // UNSET's code twice.
                val purposeConsents = StringBuilder("1")
                for (purpose in ConsentType.values()) {
                    val status =
                        (delegate as EnumMap<ConsentType, ConsentSource>)[purpose] ?: ConsentSource.UNSET
                    purposeConsents.append(status.code)
                }

                purposeConsents.toString()
            }
            else -> {
                // Other kinds use the default Object representation.
                super.toString()
            }
        }
    }

    fun logMessage(
        priority: Int,
        tag: String?,
        args: List<Any?>,
        firstRun: Boolean,
        secondRun: Boolean,
    ) {
        // Requires the MeasurementComponent delegate; each branch checks that the service's logger
        // is initialized before it picks a channel.
        val logger = delegate as MeasurementComponent

        val processor: LogChannel =
            when (priority - 1) {
                0 -> {
                    (logger.service as MeasurementService).logger.let {
                        MeasurementService.checkInitialized(it)
                        return@let it.verbose
                    }
                }
                1 -> {
                    // For error and warning, firstRun true picks the monitored channel; otherwise
                    // secondRun false picks the not-monitored one and secondRun true the plain
                    // one. Example: priority 5 with firstRun false and secondRun true writes to
                    // warning.
                    when (firstRun) {
                        true -> {
                            (logger.service as MeasurementService).logger.let {
                                MeasurementService.checkInitialized(it)
                                return@let it.errorMonitored
                            }
                        }
                        else -> when (secondRun) {
                            false -> {
                                (logger.service as MeasurementService).logger.let {
                                    MeasurementService.checkInitialized(it)
                                    return@let it.errorNotMonitored
                                }
                            }
                            else -> {
                                (logger.service as MeasurementService).logger.let {
                                    MeasurementService.checkInitialized(it)
                                    return@let it.error
                                }
                            }
                        }
                    }
                }
                3 -> {
                    (logger.service as MeasurementService).logger.let {
                        MeasurementService.checkInitialized(it)
                        return@let it.debug
                    }
                }
                4 -> when (firstRun) {
                    true -> {
                        (logger.service as MeasurementService).logger.let {
                            MeasurementService.checkInitialized(it)
                            return@let it.warningMonitored
                        }
                    }
                    else -> when (secondRun) {
                        false -> {
                            (logger.service as MeasurementService).logger.let {
                                MeasurementService.checkInitialized(it)
                                return@let it.warningNotMonitored
                            }
                        }
                        else -> {
                            (logger.service as MeasurementService).logger.let {
                                MeasurementService.checkInitialized(it)
                                return@let it.warning
                            }
                        }
                    }
                }
                else -> {
                    (logger.service as MeasurementService).logger.let {
                        MeasurementService.checkInitialized(it)
                        return@let it.info
                    }
                }
            }

        // One to three args are written with the tag; an empty list, or one with more than three
        // args, writes only the tag and the args are not logged.
        when (args.size) {
            1 -> processor.writeWithArg(
                args[0], tag
            )
            2 -> processor.writeWithTwoArgs(
                args[0], args[1], tag
            )
            3 -> processor.writeWithThreeArgs(
                args[0], args[1], args[2], tag
            )
            else -> processor.write(
                tag
            )
        }
    }

    @Suppress("UNCHECKED_CAST")
    fun setConsentFromCode(purpose: ConsentType, errorCode: Int) {
        // Example: -30 gives TCF, both -20 and 0 give API, and 10 or any other unlisted code gives
        // UNSET; the result replaces any earlier value for the purpose.
        val consent =
            when (errorCode) {
                -30 -> {
                    ConsentSource.TCF
                }
                -20 -> {
                    ConsentSource.API
                }
                -10 -> {
                    ConsentSource.MANIFEST
                }
                0 -> {
                    ConsentSource.API
                }
                30 -> {
                    ConsentSource.INITIALIZATION
                }
                else -> {
                    ConsentSource.UNSET
                }
            }

        (delegate as EnumMap<ConsentType, ConsentSource>).put(purpose, consent)
    }

    /**
     * Stores the given source directly, replacing any earlier value for that purpose; like
     * setConsentFromCode, it requires the EnumMap delegate of kind 17.
     */
    @Suppress("UNCHECKED_CAST")
    fun setConsent(purpose: ConsentType, consent: ConsentSource) {
        (delegate as EnumMap<ConsentType, ConsentSource>).put(purpose, consent)
    }

}
