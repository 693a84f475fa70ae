/*
 * Bundles several unrelated behaviours into one class. The kind field selects the behaviour, and
 * the three untyped slots first, second and third mean different things depending on which
 * constructor built the instance. Depending on kind, an instance merges three Sentry scopes into
 * one combined view, builds and posts a Firebase Cloud Messaging notification, picks a media
 * extractor by sniffing the stream, walks an emoji trie, schedules JobScheduler uploads, publishes
 * merged paging load states or records upload results. Every method casts the slots to whatever
 * its own constructor stored there, so calling it on an instance built for another kind fails at
 * the cast. The companion helpers use no instance state.
 */
package app.dispatch

import a7.g7_2
import a7.g9_2
import a7.l8_2
import a7.u6_2
import a7.u8_2
import a7.w7_2
import a7.y8_2

import android.app.ActivityManager
import android.app.KeyguardManager
import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.app.job.JobInfo
import android.app.job.JobScheduler
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.pm.ApplicationInfo
import android.content.pm.PackageManager
import android.content.res.Resources
import android.database.Cursor
import android.graphics.Bitmap
import android.graphics.Color
import android.graphics.Paint
import android.location.LocationManager
import android.media.LoudnessCodecController
import android.media.MediaCodec
import android.media.RingtoneManager
import android.net.Uri
import android.os.BaseBundle
import android.os.Bundle
import android.os.Handler
import android.os.PersistableBundle
import android.os.SystemClock
import android.text.Editable
import android.text.Selection
import android.text.TextUtils
import android.util.Base64
import android.util.Log
import android.util.SparseArray
import android.view.KeyEvent

import androidx.core.graphics.drawable.IconCompat

import com.google.android.datatransport.runtime.scheduling.jobscheduling.JobInfoSchedulerService
import com.google.firebase.messaging.FirebaseMessagingService

import f7.i4_2
import f7.k3_2
import f7.k4_2
import f7.p2_2
import f7.q4_2
import f7.r2_2
import f7.v2_2
import f7.z3_2

import io.sentry.f5_2
import io.sentry.f6_2
import io.sentry.p6_2
import io.sentry.r3_2
import io.sentry.s3_2
import io.sentry.t3_2
import io.sentry.t6_2
import io.sentry.u3_2
import io.sentry.w4_2
import io.sentry.y3_2

import java.io.EOFException
import java.lang.ref.WeakReference
import java.net.MalformedURLException
import java.net.URL
import java.nio.ByteBuffer
import java.nio.charset.Charset
import java.nio.charset.StandardCharsets
import java.util.ArrayList
import java.util.Arrays
import java.util.Collections
import java.util.HashMap
import java.util.HashSet
import java.util.LinkedHashMap
import java.util.Queue
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.ExecutionException
import java.util.concurrent.ExecutorService
import java.util.concurrent.Future
import java.util.concurrent.ScheduledFuture
import java.util.concurrent.TimeUnit
import java.util.concurrent.TimeoutException
import java.util.concurrent.atomic.AtomicInteger
import java.util.concurrent.atomic.AtomicLong
import java.util.concurrent.atomic.AtomicReference
import java.util.zip.Adler32

import org.json.JSONArray
import org.json.JSONException

/**
 * Implements six interfaces at once, but each group of overrides only works for matching kinds.
 * For example, every io.sentry.z0_2 override needs all three slots to hold scopes, which holds for
 * kinds 27 and 28.
 */
class MultiWrapper : x5.b_2, m9.a_2, r2_2, f7.u0_2, j7.d_2, io.sentry.z0_2 {
    // Selects which of the merged behaviours this instance carries.
    @JvmField
    var kind: Int = 0

    /**
     * For scope merging this is the global scope. For notifications it is the executor, for kind
     * 25 the extractor factory, for kind 0 the key map, for kind 13 the processor array and for
     * kind 17 the codec set.
     */
    @JvmField
    var first: Any? = null

    /**
     * For scope merging this is the isolation scope. For notifications it is the messaging
     * service, for kind 25 the chosen extractor (null until sniffing picks one) and for
     * list-backed kinds the head node.
     */
    @JvmField
    var second: Any? = null

    /**
     * For scope merging this is the current scope. For notifications it is the message params, for
     * kind 25 the most recent input wrapper and for kind 17 the loudness controller (null until
     * resetLoudnessController runs).
     */
    @JvmField
    var third: Any? = null

    companion object {
        @JvmField
        var primaryInstance: MultiWrapper? = null

        @JvmField
        var secondaryInstance: MultiWrapper? = null

        /**
         * Treats each h1.x_2 span as one indivisible unit for deletion. When the cursor is
         * collapsed and no modifier key is held, deleting into or from inside such a span removes
         * the whole span and reports the key as consumed.
         */
        @JvmStatic
        fun handleDeleteKey(editable: Editable, event: KeyEvent, forwardDelete: Boolean): Boolean {
            // With Shift, Ctrl or another modifier held, nothing is intercepted and false is
            // returned.
            if (KeyEvent.metaStateHasNoModifiers(event.metaState)) {
                val selectionStart = Selection.getSelectionStart(editable)
                val selectionEnd = Selection.getSelectionEnd(editable)
                // Selection getters return -1 when there is no selection. A non-empty range is
                // left to the default delete handling.
                if (selectionStart != -1 && selectionEnd != -1 && selectionStart == selectionEnd) {
                    val spans = editable.getSpans(selectionStart, selectionEnd, h1.x_2::class.java)
                    if (spans != null && spans.size > 0) {
                        for (span in spans) {
                            val spanStart = editable.getSpanStart(span)
                            val spanEnd = editable.getSpanEnd(span)
                            // Example with a span covering 4..6. Forward delete with the cursor at
                            // 4 matches on spanStart. Backspace with the cursor at 6 matches on
                            // spanEnd. A cursor at 5 is strictly inside and matches in either
                            // direction. Backspace with the cursor at 4 does not match.
                            if (forwardDelete && spanStart == selectionStart || !forwardDelete && spanEnd == selectionStart
                                || selectionStart > spanStart && selectionStart < spanEnd
                            ) {
                                editable.delete(spanStart, spanEnd)
                                // Only the first matching span is deleted, even if several spans
                                // touch the cursor.
                                return true
                            }
                        }
                    }
                }
            }
            // false hands the key back so the editor deletes a single character as usual.
            return false
        }

        /**
         * Chooses the state for one direction. With no remote state, the source state wins. A
         * previous a4.q0_2 is kept unless both the source refresh and the remote state are
         * a4.r0_2, in which case the remote state replaces it. In every other case the remote
         * state wins.
         */
        @JvmStatic
        fun chooseLoadState(
            previous: a4.s0_2?,
            sourceRefresh: a4.s0_2?,
            sourceState: a4.s0_2?,
            remoteState: a4.s0_2?
        ): a4.s0_2? {
            if (remoteState == null) {
                return sourceState
            }
            if (previous is a4.q0_2) {
                if (sourceRefresh is a4.r0_2 && remoteState is a4.r0_2) {
                    return remoteState
                }
                return previous
            }
            return remoteState
        }

        /**
         * Merges refresh, prepend and append separately through chooseLoadState. A missing
         * previous state, or a null previous, counts as a4.r0_2.c.
         */
        @JvmStatic
        fun mergeLoadStates(previous: a4.m_2?, source: a4.u0_2, remote: a4.u0_2?): a4.m_2 {
            val notLoading: a4.s0_2 = a4.r0_2.c
            val previousRefresh = previous?.a ?: notLoading
            val sourceRefresh = source.a
            // Refresh passes source.a both as the refresh and as the source state, so with no
            // remote state the refresh is simply the source refresh.
            val refresh = chooseLoadState(previousRefresh, sourceRefresh, sourceRefresh, remote?.a)
            val previousPrepend = previous?.b ?: notLoading
            val prepend = chooseLoadState(previousPrepend, sourceRefresh, source.b, remote?.b)
            val previousAppend = previous?.c ?: notLoading
            val append = chooseLoadState(previousAppend, sourceRefresh, source.c, remote?.c)
            // The raw source and remote states are kept next to the three merged values.
            return a4.m_2(refresh, prepend, append, source, remote)
        }
    }

    /**
     * Stores the slots exactly as given. get() uses this to build kind 11, and clone_2 uses it to
     * build kind 27 with three scopes.
     */
    constructor(kind: Int, first: Any?, second: Any?, third: Any?) {
        this.kind = kind
        this.first = first
        this.second = second
        this.third = third
    }

    /**
     * The flag only selects this overload, so all three slots stay null. The kind 6 list nodes and
     * sentinels are built this way.
     */
    constructor(kind: Int, flag: Boolean) {
        this.kind = kind
    }

    /**
     * Same as the four-slot constructor, but the third slot comes first in the argument order.
     */
    constructor(third: Any?, first: Any?, second: Any?, kind: Int, flag: Boolean) {
        this.kind = kind
        this.third = third
        this.first = first
        this.second = second
    }

    /**
     * Kind 19. The third slot starts at -1, which sendThrottledRequest reads as "nothing sent
     * yet".
     */
    constructor(context: Context, measurement: f7.n1_2) {
        kind = 19
        third = AtomicLong(-1L)
        val options = l6.o_2("measurement:api")
        // The client is created with the options labelled "measurement:api", and
        // sendThrottledRequest later sends through it.
        second = n6.c_2(context, n6.c_2.i, options, j6.c_2.b)
        first = measurement
    }

    /**
     * Starts an empty linked list for toString. The head node goes into both second and third, so
     * head and tail begin as the same node.
     */
    constructor(className: String?, kind: Int) {
        this.kind = kind
        when (kind) {
            15 -> {
                // Kind 15 uses a play_billing node as its head. toString walks it from head.b.
                val head = com.google.android.gms.internal.play_billing.l_2()
                second = head
                third = head
                first = className
            }
            else -> {
                // Every other kind uses a kind 6 MultiWrapper as a sentinel head. toString starts
                // from the head's third slot, so the sentinel's own name and value never print.
                val head = MultiWrapper(6, false)
                second = head
                third = head
                first = className
            }
        }
    }

    /**
     * Kind 14. The given event is kept as first and a clone as second, so changing one does not
     * affect the other. Further events collect in the list in third.
     */
    constructor(event: com.google.android.gms.internal.measurement.b_2) {
        kind = 14
        first = event
        second = event.clone()
        third = ArrayList<Any?>()
    }

    /**
     * Builds the slots for kinds that need no arguments. Any kind not listed falls through to the
     * load-state setup at the bottom.
     */
    constructor(kind: Int) {
        this.kind = kind
        when (kind) {
            5 -> {
                // Kind 5 keeps two maps. b() puts a key into the first and removes it from the
                // second, so no key sits in both after b().
                first = HashMap<Any?, Any?>()
                second = HashMap<Any?, Any?>()
                third = a7.k_2.c
            }
            14 -> {
                // Kind 14 default: two fresh events with an empty name and 0L.
                first = com.google.android.gms.internal.measurement.b_2("", 0L, null)
                second = com.google.android.gms.internal.measurement.b_2("", 0L, null)
                third = ArrayList<Any?>()
            }
            17 -> {
                // Kind 17: a set of codecs and a handler. third stays null until
                // resetLoudnessController creates a controller.
                val handler = f2.j_2.a
                first = HashSet<Any?>()
                second = handler
            }
            28 -> {
                // Already set at the top, so the kind stays 28.
                this.kind = 28
                first = io.sentry.protocol.v_2()
                second = t6_2()
                // With no breadcrumb, u8_2.a is called with all nulls, matching the three-argument
                // kind 28 constructor below.
                third = u8_2.a(null as io.sentry.d_2?, null, null, null)
            }
            else -> {
                // Listener collection, a state flow starting at null, and a wrapper built around
                // that same flow. updateLoadStates compares and sets through second and notifies
                // first.
                first = b4.a_2()
                val stateFlow = hc.c0_2.b(null)
                second = stateFlow
                third = hc.x_2(stateFlow)
            }
        }
    }

    /**
     * Kind 16 is used by showNotification. executor runs the image download, service supplies the
     * context and params holds the message keys.
     */
    constructor(service: FirebaseMessagingService, params: z9.c_2, executor: ExecutorService) {
        kind = 16
        first = executor
        second = service
        third = params
    }

    /**
     * Kind 25. second (chosen extractor) and third (input) are filled in later by sniffExtractor.
     */
    constructor(extractorsFactory: o2.p_2) {
        kind = 25
        first = extractorsFactory
    }

    /**
     * Kind 23: context, location manager and a fresh g.n0_2 in third.
     */
    constructor(context: Context, locationManager: LocationManager) {
        kind = 23
        third = g.n0_2()
        first = context
        second = locationManager
    }

    /**
     * Kind 28 with explicit global and isolation values. The third slot is built from the
     * breadcrumb by u8_2.a.
     */
    constructor(eventId: io.sentry.protocol.v_2?, options: t6_2?, breadcrumb: io.sentry.d_2?) {
        kind = 28
        first = eventId
        second = options
        third = u8_2.a(breadcrumb, null, null, null)
    }

    /**
     * Rebuilds from another instance's slots, passing its third slot through as the breadcrumb
     * argument.
     */
    constructor(other: MultiWrapper) : this(
        other.first as io.sentry.protocol.v_2?,
        other.second as t6_2?,
        other.third as io.sentry.d_2?
    ) {
        kind = 28
    }

    /**
     * Kind 24. The slots must be assigned before the loop because findEmojiMatches reads second.d
     * while the constructor is still running.
     */
    constructor(repository: com.google.firebase.messaging.v_2, factory: la.a_2, glyphChecker: h1.d_2, emojiSet: Set<*>) {
        kind = 24
        first = factory
        second = repository
        third = glyphChecker
        // Each code-point array becomes a string and is matched with a limit of one match and
        // replaceAll true, so hasGlyphs is never consulted. Each result goes to a fresh h1.p_2
        // collector.
        if (!emojiSet.isEmpty()) {
            for (codePoints in emojiSet as Set<IntArray>) {
                val emoji = String(codePoints, 0, codePoints.size)
                val collector = h1.p_2(emoji, 0)
                findEmojiMatches(emoji, 0, emoji.length, 1, true, collector)
            }
        }
    }

    /**
     * Kind 13. Two processors are appended after the given ones. Example: 3 input processors give
     * an array of 5, with the c2.r0_2 at index 3 and the u1.o_2 at index 4.
     */
    constructor(processors: Array<u1.i>) {
        kind = 13
        val extraProcessor = c2.r0_2()
        val lastProcessor = u1.o_2()
        // The last processor starts with 1.0f in c and d, and u1.f_2.e in e through h.
        lastProcessor.c = 1.0f
        lastProcessor.d = 1.0f
        val notSet = u1.f_2.e
        lastProcessor.e = notSet
        lastProcessor.f = notSet
        lastProcessor.g = notSet
        lastProcessor.h = notSet
        lastProcessor.k = u1.i.a
        lastProcessor.l = lastProcessor.k
        // b starts at -1, and k and l both start at u1.i.a.
        lastProcessor.b = -1
        val allProcessors = arrayOfNulls<u1.i>(processors.size + 2)
        first = allProcessors
        System.arraycopy(processors, 0, allProcessors, 0, processors.size)
        second = extraProcessor
        third = lastProcessor
        allProcessors[processors.size] = extraProcessor
        allProcessors[processors.size + 1] = lastProcessor
    }

    /**
     * Kind 12. The handler must be stored in first before the callback is built, because the
     * callback is constructed from this instance.
     */
    constructor(trackHolder: c2.d0_2) {
        kind = 12
        third = trackHolder
        first = w1.f0_2.k(null)
        val handler = first as Handler
        val callback = c2.c0_2(this)
        second = callback
        // The callback is registered on trackHolder.a and runs on the handler-backed executor.
        trackHolder.a.registerStreamEventCallback(a2.j0_2(1, handler), callback)
    }

    /**
     * Kind 0. first maps each key to a player id, and release() removes entries from it.
     */
    constructor(loadControl: a2.i, playerId: b2.l_2) {
        kind = 0
        third = loadControl
        first = HashMap<Any?, Any?>()
        second = playerId
    }

    /**
     * Kind 1. The context is held through a WeakReference so this instance does not keep it from
     * being collected.
     */
    constructor(player: a2.k0, context: Context) {
        kind = 1
        third = player
        first = WeakReference(context)
        val listener = a2.i0_2(this)
        second = listener
        val executor = player.v.a(player.t, null)
        // The listener is registered with an executor taken from the player.
        context.registerDeviceIdChangeListener(a2.j0_2(0, executor), listener)
    }

    /**
     * Concatenates global, isolation and current entries in that order into a new list, without
     * deduplication.
     */
    override fun A(): List<io.sentry.protocol.a1_2> {
        val copyOnWriteArrayList = CopyOnWriteArrayList<io.sentry.protocol.a1_2>()
        copyOnWriteArrayList.addAll((first as io.sentry.z0_2).A())
        copyOnWriteArrayList.addAll((second as io.sentry.z0_2).A())
        copyOnWriteArrayList.addAll((third as io.sentry.z0_2).A())
        return copyOnWriteArrayList
    }

    /**
     * Writes only to the global scope.
     */
    override fun B(c2: w4_2) {
        (first as io.sentry.z0_2).B(c2)
    }

    /**
     * Combines the C() results of all three scopes plus the default scope type, all read from the
     * global scope's options.
     */
    override fun C(): io.sentry.protocol.c_2 {
        val global = first as io.sentry.z0_2
        return io.sentry.j_2(
            global.C(),
            (second as io.sentry.z0_2).C(),
            (third as io.sentry.z0_2).C(),
            global.i().getDefaultScopeType()
        )
    }

    /**
     * Kind 21 forwards the arguments it holds in its slots. Every other kind treats the call as
     * the response to one batch upload from the queue.
     */
    override fun D(
        url: String?,
        statusCode: Int,
        error: Throwable?,
        body: ByteArray?,
        responseHeaders: Map<String, List<String>>?
    ) {
        when (kind) {
            21 -> {
                (third as i4_2).y(true, statusCode, error, body, first as String?, second as ArrayList<*>?)
                return
            }
            else -> {
                val rowId = (second as k4_2).a
                val service = third as i4_2
                val appId = first as String?
                service.b().y()
                service.k0()
                try {
                    val bytes = body ?: ByteArray(0)
                    // Success means status 200 or 204 with no exception. A 200 that arrives with
                    // an exception still counts as failure.
                    if ((statusCode == 200 || statusCode == 204) && error == null) {
                        val store: f7.n_2 = service.c
                        i4_2.T(store)
                        // On success, F is called with the row id. On failure, K is called with it
                        // further down.
                        store.F(rowId)
                        service.a().n.c(appId, statusCode, "Successfully uploaded batch from upload queue. appId, status")
                        val network: f7.w0_2 = service.b
                        i4_2.T(network)
                        // If S() and E(appId) both hold, t(appId) is called and N() is skipped.
                        if (network.S()) {
                            val pendingStore: f7.n_2 = service.c
                            i4_2.T(pendingStore)
                            if (pendingStore.E(appId)) {
                                service.t(appId)
                                return
                            }
                        }
                        service.N()
                        return
                    }
                    val responseText = String(bytes, StandardCharsets.UTF_8)
                    // At most 32 characters are logged. A 100-character body logs its first 32,
                    // and an empty body logs "".
                    val preview = responseText.substring(0, Math.min(32, responseText.length))
                    service.a().k.d(
                        appId,
                        statusCode,
                        if (error == null) preview else error,
                        "Network upload failed. Will retry later. appId, status, error"
                    )
                    val store: f7.n_2 = service.c
                    i4_2.T(store)
                    store.K(rowId)
                    service.N()
                } finally {
                    service.u = false
                    service.O()
                }
                return
            }
        }
    }

    /**
     * Delegated to the scope that resolveScope(null) picks.
     */
    override fun E(range: r3_2): MultiWrapper {
        return resolveScope(null).E(range)
    }

    /**
     * The most specific non-null value wins: current first, then isolation, then global.
     */
    override fun F(): String? {
        val release = (third as io.sentry.z0_2).F()
        if (release != null) {
            return release
        }
        val release2 = (second as io.sentry.z0_2).F()
        return if (release2 != null) release2 else (first as io.sentry.z0_2).F()
    }

    /**
     * Writes go only to the default scope chosen by resolveScope.
     */
    override fun G(level: t3_2?) {
        resolveScope(null).G(level)
    }

    /**
     * The same value is written to all three scopes.
     */
    override fun H(v: io.sentry.protocol.v_2?) {
        (first as io.sentry.z0_2).H(v)
        (second as io.sentry.z0_2).H(v)
        (third as io.sentry.z0_2).H(v)
    }

    override fun I(session: io.sentry.k1_2?) {
        resolveScope(null).I(session)
    }

    /**
     * An empty list counts as unset, so the first non-empty list is returned, checking current,
     * then isolation, then global.
     */
    override fun J(): List<String> {
        val list = (third as io.sentry.z0_2).J()
        if (!list.isEmpty()) {
            return list
        }
        val list2 = (second as io.sentry.z0_2).J()
        if (!list2.isEmpty()) {
            return list2
        }
        return (first as io.sentry.z0_2).J()
    }

    /**
     * Follows the same precedence as F(): current, then isolation, then global.
     */
    override fun K(): io.sentry.protocol.i0_2? {
        val user = (third as io.sentry.z0_2).K()
        if (user != null) {
            return user
        }
        val user2 = (second as io.sentry.z0_2).K()
        return if (user2 != null) user2 else (first as io.sentry.z0_2).K()
    }

    /**
     * Follows the same precedence: current, then isolation, then global.
     */
    override fun L(): io.sentry.protocol.p_2? {
        val request = (third as io.sentry.z0_2).L()
        if (request != null) {
            return request
        }
        val request2 = (second as io.sentry.z0_2).L()
        return if (request2 != null) request2 else (first as io.sentry.z0_2).L()
    }

    /**
     * Wraps the merged, sorted z() list through l8_2.a.
     */
    override fun M(): List<*> {
        return l8_2.a(z() as CopyOnWriteArrayList<*>)
    }

    /**
     * Follows the same precedence: current, then isolation, then global.
     */
    override fun N(): String? {
        val aa = (third as io.sentry.z0_2).N()
        if (aa != null) {
            return aa
        }
        val aa2 = (second as io.sentry.z0_2).N()
        return if (aa2 != null) aa2 else (first as io.sentry.z0_2).N()
    }

    /**
     * Maps the load type's ordinal to a slot: 0 to first, 1 to second, 2 to third.
     */
    fun getStateByLoadType(loadType: a4.v0_2): a4.s0_2? {
        val ordinal = loadType.ordinal
        if (ordinal != 0) {
            if (ordinal != 1) {
                if (ordinal != 2) {
                    // Any ordinal above 2 throws a2.t0_2.
                    throw a2.t0_2()
                }
                return third as a4.s0_2?
            }
            return second as a4.s0_2?
        }
        return first as a4.s0_2?
    }

    /**
     * Returns -1 when sniffExtractor has not yet stored an input.
     */
    fun getLength(): Long {
        val input = third as o2.j_2?
        return if (input != null) input.d else -1L
    }

    /**
     * An explicit scope type wins, and COMBINED returns this merged view. A null type falls back
     * to the options' default type. A default of COMBINED, or any unknown type, yields the current
     * scope, so delegating methods never call back into this.
     */
    fun resolveScope(scopeType: y3_2?): io.sentry.z0_2 {
        val isolation = second as io.sentry.z0_2
        val current = third as io.sentry.z0_2
        val global = first as io.sentry.z0_2
        if (scopeType != null) {
            when (scopeType) {
                y3_2.CURRENT -> return current
                y3_2.ISOLATION -> return isolation
                y3_2.GLOBAL -> return global
                y3_2.COMBINED -> return this
                else -> {}
            }
        }
        return when (global.i().getDefaultScopeType()) {
            y3_2.CURRENT -> current
            y3_2.ISOLATION -> isolation
            y3_2.GLOBAL -> global
            else -> current
        }
    }

    /**
     * Returns true when the message is handled, either silently or by posting a notification.
     * Returns false when the app process is in the foreground and should handle the message
     * itself.
     */
    fun showNotification(): Boolean {
        // A message flagged "gcm.n.noui" is treated as handled and nothing is shown.
        if ((third as z9.c_2).c("gcm.n.noui")) {
            return true
        }
        val context: Context = second as FirebaseMessagingService
        // A foreground app handles the message itself
        if (!(context.getSystemService("keyguard") as KeyguardManager).inKeyguardRestrictedInputMode()) {
            val myPid = android.os.Process.myPid()
            val runningAppProcesses = (context.getSystemService("activity") as ActivityManager).runningAppProcesses
            if (runningAppProcesses != null) {
                for (info in runningAppProcesses) {
                    if (info.pid == myPid) {
                        // 100 is ActivityManager's foreground importance level. Only this
                        // process's own entry is checked, and any other importance falls through
                        // to showing the notification.
                        if (info.importance == 100) {
                            return false
                        }
                        break
                    }
                }
            }
        }
        val imageUrl = (third as z9.c_2).m("gcm.n.image")
        val imageDownload: com.google.firebase.messaging.q_2?
        if (!TextUtils.isEmpty(imageUrl)) {
            // A malformed image URL is logged, and the notification is shown without an image.
            imageDownload = try {
                com.google.firebase.messaging.q_2(URL(imageUrl))
            } catch (e: MalformedURLException) {
                Log.w("FirebaseMessaging", "Not downloading image, bad URL: " + imageUrl)
                null
            }
        } else {
            imageDownload = null
        }
        if (imageDownload != null) {
            val executor = first as ExecutorService
            val taskSource = j7.j_2()
            // The download starts on the executor before the notification is built, so it overlaps
            // with the work below. c holds the task that is awaited near the end.
            imageDownload.b = executor.submit(a2.y_2(imageDownload, 14, taskSource))
            imageDownload.c = taskSource.a
        }
        val serviceContext: Context = second as FirebaseMessagingService
        val params = third as z9.c_2
        val requestCodes: AtomicInteger = com.google.firebase.messaging.e_2.a
        val packageManager = serviceContext.packageManager
        val packageName = serviceContext.packageName
        var appMetaData: BaseBundle? = null
        try {
            // Flag 128 is PackageManager.GET_META_DATA, so metaData is filled in when the manifest
            // declares any.
            val applicationInfo: ApplicationInfo? = packageManager.getApplicationInfo(packageName, 128)
            if (applicationInfo != null) {
                appMetaData = applicationInfo.metaData
            }
        } catch (e: PackageManager.NameNotFoundException) {
            Log.w("FirebaseMessaging", "Couldn't get own application info: " + e)
        }
        // Falls back to Bundle.EMPTY, so the manifest lookups below return their defaults instead
        // of failing.
        val metaData: BaseBundle = appMetaData ?: Bundle.EMPTY
        // Picks the channel in order: the one named in the message, then the manifest default,
        // then a fallback channel that is created on demand. Any candidate is skipped unless it
        // already exists.
        var channelId: String? = params.m("gcm.n.android_channel_id")
        run resolveChannel@{
            try {
                // Apps targeting below API 26 get no channel id.
                if (serviceContext.packageManager.getApplicationInfo(serviceContext.packageName, 0).targetSdkVersion < 26) {
                    channelId = null
                    return@resolveChannel
                }
            } catch (e: PackageManager.NameNotFoundException) {
                channelId = null
                return@resolveChannel
            }
            val notificationManager = serviceContext.getSystemService(NotificationManager::class.java)
            if (!TextUtils.isEmpty(channelId)) {
                if (notificationManager.getNotificationChannel(channelId) != null) {
                    return@resolveChannel
                }
                Log.w(
                    "FirebaseMessaging",
                    "Notification Channel requested (" + channelId
                            + ") has not been created by the app. Manifest configuration, or default, value will be used."
                )
            }
            channelId = metaData.getString("com.google.firebase.messaging.default_notification_channel_id")
            if (!TextUtils.isEmpty(channelId)) {
                if (notificationManager.getNotificationChannel(channelId) != null) {
                    return@resolveChannel
                }
                Log.w(
                    "FirebaseMessaging",
                    "Notification Channel set in AndroidManifest.xml has not been created by the app. Default value will be used."
                )
            } else {
                Log.w(
                    "FirebaseMessaging",
                    "Missing Default Notification Channel metadata in AndroidManifest. Default value will be used."
                )
            }
            channelId = "fcm_fallback_notification_channel"
            // The fallback channel is created only once. Later messages find it already present.
            if (notificationManager.getNotificationChannel("fcm_fallback_notification_channel") == null) {
                val labelId = serviceContext.resources
                    .getIdentifier("fcm_fallback_notification_channel_label", "string", serviceContext.packageName)
                val channelName: String
                // getIdentifier returns 0 when the label string is missing, so "Misc" is used as
                // the channel name.
                if (labelId == 0) {
                    Log.e(
                        "FirebaseMessaging",
                        "String resource \"fcm_fallback_notification_channel_label\" is not found. Using default string channel name."
                    )
                    channelName = "Misc"
                } else {
                    channelName = serviceContext.getString(labelId)
                }
                notificationManager.createNotificationChannel(
                    NotificationChannel("fcm_fallback_notification_channel", channelName, 3)
                )
            }
        }
        val packageName1 = serviceContext.packageName
        val resources = serviceContext.resources
        val packageManager1 = serviceContext.packageManager
        val builder = e0.s_2(serviceContext, channelId)
        val title = params.l(resources, packageName1, "gcm.n.title")
        if (!TextUtils.isEmpty(title)) {
            builder.e = e0.s_2.b(title)
        }
        val body = params.l(resources, packageName1, "gcm.n.body")
        if (!TextUtils.isEmpty(body)) {
            // The body also goes into a big-text style, so long text can expand.
            builder.f = e0.s_2.b(body)
            val bigText = e0.q_2()
            bigText.b = e0.s_2.b(body)
            builder.e(bigText)
        }
        val iconName = params.m("gcm.n.icon")
        var iconId = 0
        // Tries the named icon as a drawable, then as a mipmap. After that it tries the manifest
        // default icon, then the app's own icon, and finally the platform default icon. Each
        // candidate must be non-zero and accepted by e_2.a.
        run resolveIcon@{
            if (!TextUtils.isEmpty(iconName)) {
                iconId = resources.getIdentifier(iconName, "drawable", packageName1)
                if (iconId != 0 && com.google.firebase.messaging.e_2.a(resources, iconId)) {
                    return@resolveIcon
                }
                iconId = resources.getIdentifier(iconName, "mipmap", packageName1)
                if (iconId != 0 && com.google.firebase.messaging.e_2.a(resources, iconId)) {
                    return@resolveIcon
                }
                Log.w("FirebaseMessaging", "Icon resource " + iconName + " not found. Notification will use default icon.")
            }
            iconId = metaData.getInt("com.google.firebase.messaging.default_notification_icon", 0)
            if (iconId == 0 || !com.google.firebase.messaging.e_2.a(resources, iconId)) {
                try {
                    iconId = packageManager1.getApplicationInfo(packageName1, 0).icon
                } catch (e: PackageManager.NameNotFoundException) {
                    Log.w("FirebaseMessaging", "Couldn't get own application info: " + e)
                }
            }
            if (iconId == 0 || !com.google.firebase.messaging.e_2.a(resources, iconId)) {
                iconId = android.R.drawable.sym_def_app_icon
            }
        }
        builder.v.icon = iconId
        // "gcm.n.sound2" takes precedence over "gcm.n.sound".
        var soundName = params.m("gcm.n.sound2")
        if (TextUtils.isEmpty(soundName)) {
            soundName = params.m("gcm.n.sound")
        }
        val soundUri: Uri?
        if (TextUtils.isEmpty(soundName)) {
            soundUri = null
        } else if ("default" != soundName && resources.getIdentifier(soundName, "raw", packageName1) != 0) {
            soundUri = Uri.parse("android.resource://" + packageName1 + "/raw/" + soundName)
        } else {
            soundUri = RingtoneManager.getDefaultUri(2)
        }
        if (soundUri != null) {
            val notification: Notification = builder.v
            notification.sound = soundUri
            // Stream type -1 leaves playback to the audio attributes set on the next line.
            notification.audioStreamType = -1
            notification.audioAttributes = e0.r_2.a(e0.r_2.d(e0.r_2.c(e0.r_2.b(), 4), 5))
        }
        val clickAction = params.m("gcm.n.click_action")
        val intent: Intent?
        if (!TextUtils.isEmpty(clickAction)) {
            intent = Intent(clickAction)
            intent.setPackage(packageName1)
            intent.setFlags(268435456)
        } else {
            // "gcm.n.link_android" takes precedence over "gcm.n.link". With neither set, the app's
            // launch intent is used, and if there is none the notification has no content intent.
            var link = params.m("gcm.n.link_android")
            if (TextUtils.isEmpty(link)) {
                link = params.m("gcm.n.link")
            }
            val linkUri: Uri?
            if (!TextUtils.isEmpty(link)) {
                linkUri = Uri.parse(link)
            } else {
                linkUri = null
            }
            if (linkUri != null) {
                intent = Intent("android.intent.action.VIEW")
                intent.setPackage(packageName1)
                intent.setData(linkUri)
            } else {
                intent = packageManager1.getLaunchIntentForPackage(packageName1)
                if (intent == null) {
                    Log.w("FirebaseMessaging", "No activity found to launch app")
                }
            }
        }
        val contentIntent: PendingIntent?
        if (intent == null) {
            contentIntent = null
        } else {
            // 67108864 is Intent.FLAG_ACTIVITY_CLEAR_TOP.
            intent.addFlags(67108864)
            val extras = params.b as Bundle
            val bundle = Bundle(extras)
            // Strip the notification's own keys before handing the extras to the app
            for (key in extras.keySet()) {
                // Keys without one of the three notification prefixes are kept. The loop iterates
                // the original extras while removing from the copy, so no iterator is modified
                // during iteration.
                if (!key.startsWith("google.c.") && !key.startsWith("gcm.n.") && !key.startsWith("gcm.notification.")) {
                    continue
                }
                bundle.remove(key)
            }
            intent.putExtras(bundle)
            if (params.c("google.c.a.e")) {
                intent.putExtra("gcm.n.analytics_data", params.r())
            }
            // The shared counter gives each PendingIntent a distinct request code. 1140850688 is
            // FLAG_ONE_SHOT combined with FLAG_IMMUTABLE.
            contentIntent = PendingIntent.getActivity(serviceContext, requestCodes.incrementAndGet(), intent, 1140850688)
        }
        builder.g = contentIntent
        val deleteIntent: PendingIntent?
        if (!params.c("google.c.a.e")) {
            deleteIntent = null
        } else {
            // The dismiss intent is wrapped in a RECEIVE broadcast addressed to this package.
            val dismissIntent = Intent("com.google.firebase.messaging.NOTIFICATION_DISMISS").putExtras(params.r())
            deleteIntent = PendingIntent.getBroadcast(
                serviceContext, requestCodes.incrementAndGet(),
                Intent("com.google.android.c2dm.intent.RECEIVE").setPackage(serviceContext.packageName)
                    .putExtra("wrapped_intent", dismissIntent), 1140850688
            )
        }
        if (deleteIntent != null) {
            builder.v.deleteIntent = deleteIntent
        }
        val colorString = params.m("gcm.n.color")
        var color: Int? = null
        run resolveColor@{
            // Uses the message color if it parses, otherwise the manifest color resource,
            // otherwise no color. A message color that fails to parse falls through to the
            // manifest value.
            if (!TextUtils.isEmpty(colorString)) {
                try {
                    color = Color.parseColor(colorString)
                    return@resolveColor
                } catch (e: IllegalArgumentException) {
                    Log.w("FirebaseMessaging", "Color is invalid: " + colorString + ". Notification will use default color.")
                }
            }
            val colorRes = metaData.getInt("com.google.firebase.messaging.default_notification_color", 0)
            if (colorRes != 0) {
                color = try {
                    serviceContext.getColor(colorRes)
                } catch (e: Resources.NotFoundException) {
                    Log.w("FirebaseMessaging", "Cannot find the color resource referenced in AndroidManifest.")
                    null
                }
            } else {
                color = null
            }
        }
        val resolvedColor = color
        if (resolvedColor != null) {
            builder.r = resolvedColor
        }
        // 16 is Notification.FLAG_AUTO_CANCEL, and a sticky message passes false for it.
        builder.c(16, !params.c("gcm.n.sticky"))
        builder.p = params.c("gcm.n.local_only")
        val ticker = params.m("gcm.n.ticker")
        if (ticker != null) {
            builder.v.tickerText = e0.s_2.b(ticker)
        }
        var priority: Int? = params.e("gcm.n.notification_priority")
        if (priority != null) {
            // Valid priorities are -2 to 2. A value of 3, for example, is logged and not set.
            if (priority < -2 || priority > 2) {
                Log.w(
                    "FirebaseMessaging",
                    "notificationPriority is invalid " + priority + ". Skipping setting notificationPriority."
                )
                priority = null
            }
        }
        if (priority != null) {
            builder.j = priority
        }
        var visibility: Int? = params.e("gcm.n.visibility")
        if (visibility != null) {
            // Valid visibilities are -1 to 1. Anything else is logged and not set.
            if (visibility < -1 || visibility > 1) {
                Log.w("NotificationParams", "visibility is invalid: " + visibility + ". Skipping setting visibility.")
                visibility = null
            }
        }
        if (visibility != null) {
            builder.s = visibility
        }
        var count: Int? = params.e("gcm.n.notification_count")
        if (count != null) {
            // Zero is accepted. Only negative counts are dropped.
            if (count < 0) {
                Log.w(
                    "FirebaseMessaging",
                    "notificationCount is invalid: " + count + ". Skipping setting notificationCount."
                )
                count = null
            }
        }
        if (count != null) {
            builder.i = count
        }
        val eventTime = params.m("gcm.n.event_time")
        val eventTimeMillis: Long?
        if (!TextUtils.isEmpty(eventTime)) {
            // A non-numeric event time is logged, and the notification keeps its default time.
            eventTimeMillis = try {
                java.lang.Long.parseLong(eventTime)
            } catch (e: NumberFormatException) {
                Log.w(
                    "NotificationParams",
                    "Couldn't parse value of " + z9.c_2.t("gcm.n.event_time") + "(" + eventTime + ") into a long"
                )
                null
            }
        } else {
            eventTimeMillis = null
        }
        if (eventTimeMillis != null) {
            builder.k = true
            builder.v.`when` = eventTimeMillis
        }
        val vibrateArray: JSONArray? = params.i("gcm.n.vibrate_timings")
        var vibrate: LongArray?
        if (vibrateArray != null) {
            try {
                // At least two timings are required. For example, [0, 200] becomes {0, 200}, while
                // [100] is rejected. optLong yields 0 for entries that are not numbers.
                if (vibrateArray.length() <= 1) {
                    throw JSONException("vibrateTimings have invalid length")
                }
                val length = vibrateArray.length()
                val timings = LongArray(length)
                for (index in 0 until length) {
                    timings[index] = vibrateArray.optLong(index)
                }
                vibrate = timings
            } catch (e: JSONException) {
                Log.w(
                    "NotificationParams",
                    "User defined vibrateTimings is invalid: " + vibrateArray + ". Skipping setting vibrateTimings."
                )
                vibrate = null
            } catch (e: NumberFormatException) {
                Log.w(
                    "NotificationParams",
                    "User defined vibrateTimings is invalid: " + vibrateArray + ". Skipping setting vibrateTimings."
                )
                vibrate = null
            }
        } else {
            vibrate = null
        }
        if (vibrate != null) {
            builder.v.vibrate = vibrate
        }
        val lightArray: JSONArray? = params.i("gcm.n.light_settings")
        var lights: IntArray?
        if (lightArray != null) {
            val settings = IntArray(3)
            lights = settings
            try {
                // Exactly three fields are expected: a color string, the on duration in ms and the
                // off duration in ms. An unparseable color throws IllegalArgumentException and is
                // handled by the second catch.
                if (lightArray.length() != 3) {
                    throw JSONException("lightSettings don't have all three fields")
                }
                val parseColor = Color.parseColor(lightArray.optString(0))
                // A parsed color equal to -16777216 is rejected, and the lights are skipped.
                if (parseColor == -16777216) {
                    throw IllegalArgumentException("Transparent color is invalid")
                }
                settings[0] = parseColor
                settings[1] = lightArray.optInt(1)
                settings[2] = lightArray.optInt(2)
            } catch (e: JSONException) {
                Log.w("NotificationParams", "LightSettings is invalid: " + lightArray + ". Skipping setting LightSettings")
                lights = null
            } catch (e: IllegalArgumentException) {
                Log.w(
                    "NotificationParams",
                    "LightSettings is invalid: " + lightArray + ". " + e.message
                            + ". Skipping setting LightSettings"
                )
                lights = null
            }
        } else {
            lights = null
        }
        if (lights != null) {
            val argb = lights[0]
            val onMs = lights[1]
            val offMs = lights[2]
            val notification: Notification = builder.v
            notification.ledARGB = argb
            notification.ledOnMS = onMs
            notification.ledOffMS = offMs
            // Bit 1 is Notification.FLAG_SHOW_LIGHTS. It is set only when both durations are
            // non-zero and cleared otherwise. For example, on 500 with off 0 clears it.
            notification.flags = (if (onMs != 0 && offMs != 0) 1 else 0) or (1.inv() and notification.flags)
        }
        // Defaults combine bits: 1 for sound, 2 for vibration and 4 for lights. Default sound plus
        // default lights gives 5.
        var defaults = if (params.c("gcm.n.default_sound")) 1 else 0
        if (params.c("gcm.n.default_vibrate_timings")) {
            defaults = defaults or 2
        }
        if (params.c("gcm.n.default_light_settings")) {
            defaults = defaults or 4
        }
        val notification: Notification = builder.v
        notification.defaults = defaults
        // Default lights also force FLAG_SHOW_LIGHTS on.
        if ((defaults and 4) != 0) {
            notification.flags = notification.flags or 1
        }
        val tag = params.m("gcm.n.tag")
        // Without a tag, the uptime makes each notification unique. With the same tag and id 0, a
        // new notification replaces the earlier one.
        val notificationTag = if (TextUtils.isEmpty(tag)) "FCM-Notification:" + SystemClock.uptimeMillis() else tag
        if (imageDownload != null) {
            try {
                val imageTask = imageDownload.c
                l6.w_2.g(imageTask)
                // Waits at most 5 seconds for the image. A failure, interruption or timeout still
                // posts the notification, just without the picture.
                val bitmap = y8_2.b(imageTask, 5L, TimeUnit.SECONDS) as Bitmap?
                builder.d(bitmap)
                val bigPicture = e0.p_2()
                val icon: IconCompat?
                if (bitmap == null) {
                    icon = null
                } else {
                    icon = IconCompat(1)
                    icon.b = bitmap
                }
                bigPicture.b = icon
                bigPicture.c = null
                bigPicture.d = true
                builder.e(bigPicture)
            } catch (e: ExecutionException) {
                Log.w("FirebaseMessaging", "Failed to download image: " + e.cause)
            } catch (e: InterruptedException) {
                Log.w("FirebaseMessaging", "Interrupted while downloading image, showing notification without it")
                imageDownload.close()
                // Restores the interrupt flag that was cleared when the exception was caught.
                Thread.currentThread().interrupt()
            } catch (e: TimeoutException) {
                Log.w("FirebaseMessaging", "Failed to download image in time, showing notification without it")
                imageDownload.close()
            }
        }
        if (Log.isLoggable("FirebaseMessaging", 3)) {
            Log.d("FirebaseMessaging", "Showing notification")
        }
        ((second as FirebaseMessagingService).getSystemService("notification") as NotificationManager)
            .notify(notificationTag, 0, builder.a())
        return true
    }

    /**
     * Caches the glyph check in the low two bits of metadata.c: 0 means unchecked, 2 means the
     * font has the glyph and 1 means it does not. Bit 4 is preserved. Example: c = 4 with the
     * glyph present becomes 6, and the method returns true.
     */
    fun hasGlyphs(text: CharSequence, start: Int, end: Int, metadata: h1.w_2): Boolean {
        if ((metadata.c and 3) == 0) {
            val glyphChecker = third as h1.g_2
            val metadataItem = metadata.b()
            val offset = metadataItem.a(8)
            if (offset != 0) {
                (metadataItem.d as ByteBuffer).getShort(offset + metadataItem.a)
            }
            val defaultChecker = glyphChecker as h1.d_2
            // A single builder held by h1.d_2.b is created lazily, cleared, and then refilled with
            // the chars from start up to end.
            val builderHolder = h1.d_2.b
            if (builderHolder.get() == null) {
                builderHolder.set(StringBuilder())
            }
            val builder = builderHolder.get() as StringBuilder
            builder.setLength(0)
            var index = start
            while (index < end) {
                builder.append(text[index])
                index++
            }
            val paint: Paint = defaultChecker.a
            val candidate = builder.toString()
            h0.d_2.a
            val hasGlyph = paint.hasGlyph(candidate)
            val exclusion = metadata.c and 4
            metadata.c = if (hasGlyph) exclusion or 2 else exclusion or 1
        }
        // A cached 1 returns false without checking again.
        return (metadata.c and 3) == 2
    }

    /**
     * Each call wraps the reader in a new input at the given position. Once an extractor has been
     * chosen, later calls only replace the input and skip straight to the return.
     */
    @Throws(h2.i1_2::class)
    fun sniffExtractor(
        dataReader: y1.h,
        uri: Uri,
        responseHeaders: Map<String, List<String>>,
        position: Long,
        length: Long,
        output: h2.t0_2
    ) {
        val input = o2.j_2(dataReader, position, length)
        third = input
        if (second as o2.m_2? != null) {
            return
        }
        val extractors = (first as o2.p_2).f(uri, responseHeaders)
        val count = extractors.size
        w8.g0_2.b
        w8.q_2.c(count, "expectedSize")
        val failures = w8.d0_2(count)
        // A single candidate is used directly without sniffing. Otherwise the candidates are tried
        // in order, and the first one whose d accepts the input wins.
        if (extractors.size != 1) {
            for (extractor in extractors) {
                try {
                    if (extractor.d(input)) {
                        second = extractor
                        input.f = 0
                        break
                    }
                    // Failure details are collected only for extractors that return false. An
                    // extractor that hits EOF is skipped without recording anything.
                    failures.d(extractor.e())
                } catch (e: EOFException) {
                } catch (e: Throwable) {
                    // Before any other exception propagates, this asserts the stream was not
                    // advanced and resets f to 0.
                    u6_2.n(second as o2.m_2? != null || input.d == position)
                    input.f = 0
                    throw e
                }
                // The stream must be back at its start unless an extractor was chosen
                u6_2.n(second as o2.m_2? != null || input.d == position)
                input.f = 0
            }
            if (second as o2.m_2? == null) {
                // The exception message lists every candidate name, joined with ", ".
                val joiner = g7_2(", ")
                val names = w8.q_2.s(w8.g0_2.n(extractors), com.allalin.pdflibrary.CaseFunction(12)).iterator()
                val sb = StringBuilder()
                joiner.a(sb, names)
                val message = "None of the available extractors (" + sb.toString() + ") could read the stream."
                val sniffFailures = failures.g()
                throw h2.i1_2(message, sniffFailures)
            }
        } else {
            second = extractors[0]
        }
        (second as o2.m_2).b(output)
    }

    /**
     * Walks the emoji trie rooted at second.d over code points in [start, end) and reports each
     * match from matchStart to index to the callback. It stops after maxMatches matches, or as
     * soon as the callback returns false. The result comes from callback.a().
     */
    fun findEmojiMatches(
        text: CharSequence,
        start: Int,
        end: Int,
        maxMatches: Int,
        replaceAll: Boolean,
        callback: h1.o_2
    ): Any? {
        val state = h1.q_2((second as com.google.firebase.messaging.v_2).d as h1.t_2)
        var index = start
        var codePoint = Character.codePointAt(text, index)
        var matches = 0
        var keepGoing = true
        outer@ while (true) {
            val matchStart = index
            while (index < end && matches < maxMatches && keepGoing) {
                // A node without children has no successor, so next is null.
                val children: SparseArray<*>? = state.c.a
                val next: h1.t_2?
                if (children == null) {
                    next = null
                } else {
                    next = children.get(codePoint) as h1.t_2?
                }
                // 1: no match, 2: keep walking, 3: match ended
                val action: Int
                // When state.a is not 2, a matching child enters state 2 with length 1. Without a
                // match, the candidate is dropped.
                if (state.a != 2) {
                    if (next == null) {
                        state.a()
                        action = 1
                    } else {
                        state.a = 2
                        state.c = next
                        state.f = 1
                        action = 2
                    }
                } else if (next != null) {
                    state.c = next
                    state.f++
                    action = 2
                } else if (codePoint == 65038) {
                    state.a()
                    action = 1
                } else if (codePoint != 65039) {
                    val current = state.c
                    if (current.b != null) {
                        if (state.f == 1) {
                            if (!state.b()) {
                                state.a()
                                action = 1
                            } else {
                                state.d = state.c
                                state.a()
                                action = 3
                            }
                        } else {
                            state.d = current
                            state.a()
                            action = 3
                        }
                    } else {
                        state.a()
                        action = 1
                    }
                } else {
                    action = 2
                }
                state.e = codePoint
                if (action != 1) {
                    if (action != 2) {
                        if (action != 3) {
                            continue
                        }
                        // Without replaceAll, a sequence the font can already draw is not
                        // reported, and scanning resumes at the code point that ended it.
                        if (!replaceAll && hasGlyphs(text, matchStart, index, state.d.b)) {
                            continue@outer
                        }
                        // The ending code point is not consumed, so the next round starts matching
                        // at it.
                        keepGoing = callback.c(text, matchStart, index, state.d.b)
                        matches++
                        continue@outer
                    }
                    index = Character.charCount(codePoint) + index
                    if (index < end) {
                        codePoint = Character.codePointAt(text, index)
                    }
                    continue
                }
                // After a failed candidate, scanning restarts one code point after matchStart, not
                // after the furthest point reached.
                index = Character.charCount(Character.codePointAt(text, matchStart)) + matchStart
                if (index < end) {
                    codePoint = Character.codePointAt(text, index)
                }
                continue@outer
            }
            // Handles a candidate still open when the text ends, using the same acceptance rules
            // as inside the loop. Example: with maxMatches 1 and a match already reported, matches
            // < maxMatches fails, so nothing more is reported.
            if (state.a == 2 && state.c.b != null && (state.f > 1 || state.b()) && matches < maxMatches && keepGoing
                && (replaceAll || !hasGlyphs(text, matchStart, index, state.c.b))
            ) {
                callback.c(text, matchStart, index, state.c.b)
            }
            return callback.a()
        }
    }

    /**
     * Drops the key's player id and decrements d on that id's loading state while holding the
     * state's monitor.
     */
    fun release(key: k2.a_2) {
        val playerId = (first as HashMap<Any?, Any?>).remove(key) as b2.l_2
        val loadingState = (third as a2.i).p.get(playerId) as a2.h?
        if (loadingState != null) {
            synchronized(loadingState) {
                loadingState.d--
            }
            return
        }
    }

    /**
     * Only codecs still present in the set are detached from the controller, so a second call for
     * the same codec does nothing.
     */
    fun unregisterCodec(codec: MediaCodec) {
        if ((first as HashSet<MediaCodec>).remove(codec)) {
            val controller = third as LoudnessCodecController?
            if (controller != null) {
                controller.removeMediaCodec(codec)
            }
        }
    }

    /**
     * Schedules one JobScheduler job per transport context. The job id is derived from the
     * context, so rescheduling the same context replaces its job instead of adding another.
     */
    fun scheduleUpload(transportContext: v5.i, attemptNumber: Int, force: Boolean) {
        val config = third as b6.b_2
        val context = first as Context
        val componentName = ComponentName(context, JobInfoSchedulerService::class.java)
        val jobScheduler = context.getSystemService("jobscheduler") as JobScheduler
        // The job id is a checksum over the package and the transport context
        val checksum = Adler32()
        checksum.update(context.packageName.toByteArray(Charset.forName("UTF-8")))
        val backendName = transportContext.a
        checksum.update(backendName.toByteArray(Charset.forName("UTF-8")))
        val buffer = ByteBuffer.allocate(4)
        val priority = transportContext.c
        // Priority is added to the checksum as its 4-byte int value.
        checksum.update(buffer.putInt(f6.a_2.a(priority)).array())
        val extras = transportContext.b
        if (extras != null) {
            checksum.update(extras)
        }
        val jobId = checksum.value.toInt()
        // Unless forced, scheduling is skipped when a pending job with the same id already has an
        // attempt number at or above the requested one. A lower scheduled attempt is replaced.
        if (!force) {
            for (info in jobScheduler.allPendingJobs) {
                val scheduledAttempt = info.extras.getInt("attemptNumber")
                if (info.id == jobId) {
                    if (scheduledAttempt >= attemptNumber) {
                        w7_2.b("JobInfoScheduler", "Upload for context %s is already scheduled. Returning...", transportContext)
                        return
                    }
                    break
                }
            }
        }
        val cursor: Cursor = (second as c6.d_2 as c6.h).e()
            .rawQuery(
                "SELECT next_request_ms FROM transport_contexts WHERE backend_name = ? and priority = ?",
                arrayOf(backendName, f6.a_2.a(priority).toString())
            )
        val nextRequestMillis: Long = try {
            // Without a row for this backend and priority, the next request time is 0.
            if (cursor.moveToNext()) {
                cursor.getLong(0)
            } else {
                0L
            }
        } finally {
            cursor.close()
        }
        val builder = JobInfo.Builder(jobId, componentName)
        builder.setMinimumLatency(config.a(priority, nextRequestMillis, attemptNumber))
        val flags = (config.b.get(priority) as b6.c_2).c
        if (flags.contains(b6.d_2.NETWORK_UNMETERED)) {
            // 2 is JobInfo.NETWORK_TYPE_UNMETERED and 1 is NETWORK_TYPE_ANY.
            builder.setRequiredNetworkType(2)
        } else {
            builder.setRequiredNetworkType(1)
        }
        if (flags.contains(b6.d_2.DEVICE_CHARGING)) {
            builder.setRequiresCharging(true)
        }
        if (flags.contains(b6.d_2.DEVICE_IDLE)) {
            builder.setRequiresDeviceIdle(true)
        }
        // Attempt, backend name, priority and Base64 extras are stored on the job, so the context
        // can be rebuilt when the job runs.
        val persistableBundle = PersistableBundle()
        persistableBundle.putInt("attemptNumber", attemptNumber)
        persistableBundle.putString("backendName", backendName)
        persistableBundle.putInt("priority", f6.a_2.a(priority))
        if (extras != null) {
            persistableBundle.putString("extras", Base64.encodeToString(extras, 0))
        }
        builder.setExtras(persistableBundle)
        val args = arrayOf<Any?>(
            transportContext,
            jobId,
            config.a(priority, nextRequestMillis, attemptNumber),
            nextRequestMillis,
            attemptNumber
        )
        val logTag = "TRuntime." + "JobInfoScheduler"
        if (Log.isLoggable(logTag, 3)) {
            Log.d(
                logTag,
                String.format(
                    "Scheduling upload for context %s with jobId=%d in %dms(Backend next call timestamp %d). Attempt %d",
                    *args
                )
            )
        }
        jobScheduler.schedule(builder.build())
    }

    /**
     * Compare-and-set loop: it rereads and remerges whenever another writer changed the flow
     * between the read and f(), so no update is lost.
     */
    fun updateLoadStates(sourceLoadStates: a4.u0_2, remoteLoadStates: a4.u0_2?) {
        val stateFlow = second as hc.g0_2
        var merged: a4.m_2
        do {
            val previous = stateFlow.value
            val previousStates = previous as a4.m_2?
            merged = mergeLoadStates(previousStates, sourceLoadStates, remoteLoadStates)
            // An unchanged merge returns early, and listeners hear nothing.
            if (previousStates == merged) {
                return
            }
        } while (!stateFlow.f(previous, merged))
        // Listeners are notified only after the set succeeds, and they receive exactly the value
        // that was stored.
        for (listener in (first as b4.a_2) as Iterable<ub.l_2>) {
            listener.a(merged)
        }
    }

    /**
     * Records the result of one upload row. 200, 204 and 304 with no exception mean SUCCESS.
     */
    override fun a(statusCode: Int, error: Throwable?, body: ByteArray?) {
        val client = first as p2_2
        client.y()
        val row = third as z3_2
        val status: v2_2
        if ((statusCode == 200 || statusCode == 204 || statusCode == 304) && error == null) {
            val logger = (client.a as f7.n1_2).f
            f7.n1_2.l(logger)
            logger.n.b(row.a, "[sgtm] Upload succeeded for row_id")
            status = v2_2.SUCCESS
        } else {
            val logger = (client.a as f7.n1_2).f
            f7.n1_2.l(logger)
            logger.i.d(row.a, statusCode, error, "[sgtm] Upload failed for row_id. response, exception")
            // The configured value is a comma-separated list of codes. With "429,503", a 503
            // becomes BACKOFF and a 500 becomes FAILURE. A space after the comma ("429, 503")
            // would keep 503 from matching.
            if ((f7.c0_2.u.a(null) as String).split(",").contains(statusCode.toString())) {
                status = v2_2.BACKOFF
            } else {
                status = v2_2.FAILURE
            }
        }
        val statusRef = second as AtomicReference<Any?>
        val service: k3_2 = (client.a as f7.n1_2).o()
        val rowId = row.a
        val result = f7.d_2(status.a, rowId, row.f)
        service.y()
        service.z()
        val target: q4_2 = service.O(true)
        // The status update is handed to the service through M together with the target from
        // O(true).
        service.M(androidx.room.i0_2(8, service, target, result))
        val logger = (client.a as f7.n1_2).f
        f7.n1_2.l(logger)
        logger.n.c(rowId, status, "[sgtm] Updated status for row_id")
        // The status is set and waiting threads are woken under statusRef's monitor, which
        // notifyAll requires.
        synchronized(statusRef) {
            statusRef.set(status)
            (statusRef as Object).notifyAll()
        }
    }

    /**
     * Mirror of getStateByLoadType: ordinal 0 writes first, 1 writes second, 2 writes third, and
     * anything else throws.
     */
    fun setStateByLoadType(loadType: a4.v0_2, state: a4.s0_2?) {
        val ordinal = loadType.ordinal
        if (ordinal != 0) {
            if (ordinal != 1) {
                if (ordinal != 2) {
                    throw a2.t0_2()
                }
                third = state
                return
            }
            second = state
            return
        }
        first = state
    }

    /**
     * Registers a factory for the key and removes the key from the second map. Returns this so
     * calls can be chained.
     */
    override fun b(key: Class<*>, builderFactory: l9.d_2): m9.a_2 {
        (first as HashMap<Any?, Any?>).put(key, builderFactory)
        (second as HashMap<Any?, Any?>).remove(key)
        return this
    }

    /**
     * Any earlier controller is closed before a new one is created for the session.
     */
    fun resetLoudnessController(sessionId: Int) {
        val existing = third as LoudnessCodecController?
        if (existing != null) {
            existing.close()
            third = null
        }
        val controller = com.allalin.pdflibrary.handler.LoudnessCodecs.create(sessionId, f2.i(this))
        third = controller
        val iterator = (first as HashSet<MediaCodec>).iterator()
        while (iterator.hasNext()) {
            // Codecs the new controller rejects are dropped from the set, so the set only holds
            // codecs attached to the current controller.
            if (!controller.addMediaCodec(iterator.next())) {
                iterator.remove()
            }
        }
    }

    /**
     * All three slots must be non-null, or the casts fail.
     */
    fun buildLoadStates(): a4.u0_2 {
        return a4.u0_2(first as a4.s0_2, second as a4.s0_2, third as a4.s0_2)
    }

    /**
     * Clears only the default scope. The other two keep their data.
     */
    override fun clear() {
        resolveScope(null).clear()
    }

    @Throws(CloneNotSupportedException::class)
    fun clone(): Any {
        when (kind) {
            14 -> {
                // The copy's second slot is a clone of the copied first event, not of this
                // instance's second. Each event in third is cloned individually.
                val copy = MultiWrapper((first as com.google.android.gms.internal.measurement.b_2).clone())
                for (event in third as ArrayList<com.google.android.gms.internal.measurement.b_2>) {
                    (copy.third as ArrayList<Any?>).add(event.clone())
                }
                return copy
            }
            // Kind 27 copies through clone_2.
            27 -> return clone_2()
            // Not Cloneable otherwise
            else -> throw CloneNotSupportedException()
        }
    }

    /**
     * Synchronized, so two callers cannot both pass the time check before the timestamp changes.
     */
    @Synchronized
    fun sendThrottledRequest(resultCode: Int, extraValue: Int, startTimeMillis: Long, endTimeMillis: Long) {
        val elapsedRealtime = SystemClock.elapsedRealtime()
        val lastSent = third as AtomicLong
        // At most one report every 30 minutes
        if (lastSent.get() == -1L || elapsedRealtime - lastSent.get() > 1800000L) {
            val task = (second as n6.c_2)
                .a(
                    l6.n_2(
                        Arrays.asList(
                            l6.k_2(36301, resultCode, 0, startTimeMillis, endTimeMillis, null, null, 0, extraValue)
                        ), 0
                    )
                )
            val listener = g9_2(this, elapsedRealtime, 2)
            // The listener receives this instance and the elapsedRealtime of this attempt.
            task.b(j7.k_2.a, listener)
            return
        }
    }

    override fun e(property: String, value: String) {
        resolveScope(null).e(property, value)
    }

    override fun f(breadcrumb: io.sentry.f_2?, hint: io.sentry.i0_2?) {
        resolveScope(null).f(breadcrumb, hint)
    }

    /**
     * Reads from the merged feature flags built by o().
     */
    override fun g(): io.sentry.protocol.h {
        return o().g()
    }

    /**
     * Resolves all three providers on every call and returns a new kind 11 instance each time.
     */
    override fun get(): Any {
        val context = (first as fb.a_2).get() as Context
        val store = (second as fb.a_2).get() as c6.d_2
        val config = (third as la.a_2).get() as b6.b_2
        return MultiWrapper(11, context, store, config)
    }

    /**
     * Later puts overwrite earlier ones, so for the same key current beats isolation, which beats
     * global.
     */
    override fun getExtras(): Map<String, Any> {
        val concurrentHashMap = ConcurrentHashMap<String, Any>()
        concurrentHashMap.putAll((first as io.sentry.z0_2).getExtras())
        concurrentHashMap.putAll((second as io.sentry.z0_2).getExtras())
        concurrentHashMap.putAll((third as io.sentry.z0_2).getExtras())
        return concurrentHashMap
    }

    override fun h(v: io.sentry.protocol.v_2?) {
        resolveScope(null).h(v)
    }

    /**
     * Options always come from the global scope.
     */
    override fun i(): f6_2 {
        return (first as io.sentry.z0_2).i()
    }

    override fun j(): io.sentry.k1_2? {
        val session = (third as io.sentry.z0_2).j()
        if (session != null) {
            return session
        }
        val session2 = (second as io.sentry.z0_2).j()
        return if (session2 != null) session2 else (first as io.sentry.z0_2).j()
    }

    override fun k(): p6_2 {
        return resolveScope(null).k()
    }

    override fun l(): h1.n_2 {
        return resolveScope(null).l()
    }

    override fun m(scopes: MultiWrapper) {
        resolveScope(null).m(scopes)
    }

    override fun n() {
        resolveScope(null).n()
    }

    /**
     * Returns the shared no-op flags when the configured maximum is 0 or below, or when none of
     * the three scopes holds any flags.
     */
    override fun o(): io.sentry.featureflags.b_2 {
        val options = (first as io.sentry.z0_2).i()
        val globalFlags = (first as io.sentry.z0_2).o()
        val isolationFlags = (second as io.sentry.z0_2).o()
        val currentFlags = (third as io.sentry.z0_2).o()
        val noOp = io.sentry.featureflags.c_2.a
        val maxFeatureFlags = options.getMaxFeatureFlags()
        if (maxFeatureFlags > 0) {
            val globalBuffer = if (globalFlags is io.sentry.featureflags.a_2) globalFlags else null
            val isolationBuffer = if (isolationFlags is io.sentry.featureflags.a_2) isolationFlags else null
            val currentBuffer = if (currentFlags is io.sentry.featureflags.a_2) currentFlags else null
            val globalList = globalBuffer?.a
            val isolationList = isolationBuffer?.a
            val currentList = currentBuffer?.a
            var globalIndex = globalList?.size ?: 0
            var isolationIndex = isolationList?.size ?: 0
            var currentIndex = currentList?.size ?: 0
            if (globalIndex != 0 || isolationIndex != 0 || currentIndex != 0) {
                globalIndex--
                isolationIndex--
                currentIndex--
                if (globalList != null && globalIndex >= 0 && globalList.get(globalIndex) != null) {
                    throw ClassCastException()
                }
                if (isolationList != null && isolationIndex >= 0 && isolationList.get(isolationIndex) != null) {
                    throw ClassCastException()
                }
                if (currentList != null && currentIndex >= 0 && currentList.get(currentIndex) != null) {
                    throw ClassCastException()
                }
                val map = LinkedHashMap<Any?, Any?>(maxFeatureFlags)
                map.size
                val values: Collection<Any?> = map.values
                val reversed = ArrayList<Any?>(values)
                Collections.reverse(reversed)
                val flags = CopyOnWriteArrayList<Any?>(reversed)
                val merged = io.sentry.featureflags.a_2()
                io.sentry.util.a_2()
                merged.a = flags
                return merged
            }
        }
        return noOp
    }

    /**
     * Removes the key while holding the registry's lock, then cancels the scheduled future without
     * interrupting it if it is already running.
     */
    override fun onComplete(task: j7.i) {
        val registry = first as h6.b_2
        val key = second as String
        val future: Future<*> = third as ScheduledFuture<*>
        synchronized(registry.a) {
            registry.a.remove(key)
        }
        future.cancel(false)
    }

    override fun p(): io.sentry.i1_2? {
        val span = (third as io.sentry.z0_2).p()
        if (span != null) {
            return span
        }
        val span2 = (second as io.sentry.z0_2).p()
        return if (span2 != null) span2 else (first as io.sentry.z0_2).p()
    }

    override fun q(): p6_2? {
        return (third as io.sentry.z0_2).q() ?: ((second as io.sentry.z0_2).q() ?: (first as io.sentry.z0_2).q())
    }

    /**
     * Breadcrumbs from all three scopes are sorted together and copied into a queue created with
     * the current scope's maximum breadcrumb setting.
     */
    override fun r(): Queue<io.sentry.d_2> {
        val arrayList = ArrayList<io.sentry.d_2>()
        arrayList.addAll((first as io.sentry.z0_2).r())
        arrayList.addAll((second as io.sentry.z0_2).r())
        val current = third as io.sentry.z0_2
        arrayList.addAll(current.r())
        Collections.sort(arrayList)
        val queue = u3_2.a(current.i().getMaxBreadcrumbs())
        queue.addAll(arrayList)
        return queue
    }

    override fun s(): f5_2? {
        val debugMeta = (third as io.sentry.z0_2).s()
        if (debugMeta != null) {
            return debugMeta
        }
        val debugMeta2 = (second as io.sentry.z0_2).s()
        return if (debugMeta2 != null) debugMeta2 else (first as io.sentry.z0_2).s()
    }

    /**
     * v_2.b counts as unset. The global value is returned even when it equals v_2.b.
     */
    override fun t(): io.sentry.protocol.v_2? {
        val current = (third as io.sentry.z0_2).t()
        val empty = io.sentry.protocol.v_2.b
        if (empty != current) {
            return current
        }
        val isolation = (second as io.sentry.z0_2).t()
        if (empty != isolation) {
            return isolation
        }
        return (first as io.sentry.z0_2).t()
    }

    override fun toString(): String {
        when (kind) {
            // Kind 7 prints something like "name{a=1, 2}": entries with a null name print only
            // their value.
            7 -> {
                val sb = StringBuilder(32)
                sb.append(first as String?)
                sb.append('{')
                var holder = (second as MultiWrapper).third as MultiWrapper?
                var separator = ""
                while (holder != null) {
                    val value = holder.second
                    sb.append(separator)
                    val name = holder.first as String?
                    if (name != null) {
                        sb.append(name)
                        sb.append('=')
                    }
                    if (value != null && value.javaClass.isArray) {
                        // Wrapping the value in an array and trimming the outer brackets prints an
                        // int array {1, 2} as "[1, 2]", not as an object reference.
                        val deepToString = Arrays.deepToString(arrayOf(value))
                        sb.append(deepToString, 1, deepToString.length - 1)
                    } else {
                        sb.append(value)
                    }
                    holder = holder.third as MultiWrapper?
                    separator = ", "
                }
                return sb.append('}').toString()
            }
            // Kind 15 prints values only, walking the play_billing nodes from head.b.
            15 -> {
                val sb = StringBuilder(32)
                sb.append(first as String?)
                sb.append('{')
                var node = (second as com.google.android.gms.internal.play_billing.l_2).b
                var separator = ""
                while (node != null) {
                    val value = node.a
                    sb.append(separator)
                    if (value != null && value.javaClass.isArray) {
                        val deepToString = Arrays.deepToString(arrayOf(value))
                        sb.append(deepToString, 1, deepToString.length - 1)
                    } else {
                        sb.append(value)
                    }
                    node = node.b
                    separator = ", "
                }
                return sb.append('}').toString()
            }
            else -> {
                return super.toString()
            }
        }
    }

    override fun u(): MultiWrapper {
        return resolveScope(null).u()
    }

    override fun v(context: s3_2?): p6_2? {
        return resolveScope(null).v(context)
    }

    override fun w(name: String?) {
        resolveScope(null).w(name)
    }

    override fun x(): io.sentry.d1_2? {
        val span = (third as io.sentry.z0_2).x()
        // A result of type io.sentry.v2_2 counts as absent, so the lookup moves on to the next
        // scope out.
        if (span !is io.sentry.v2_2) {
            return span
        }
        val span2 = (second as io.sentry.z0_2).x()
        if (span2 !is io.sentry.v2_2) {
            return span2
        }
        return (first as io.sentry.z0_2).x()
    }

    /**
     * Follows the same override order as getExtras: current wins over isolation, which wins over
     * global.
     */
    override fun y(): Map<String, Any> {
        val concurrentHashMap = ConcurrentHashMap<String, Any>()
        concurrentHashMap.putAll((first as io.sentry.z0_2).y())
        concurrentHashMap.putAll((second as io.sentry.z0_2).y())
        concurrentHashMap.putAll((third as io.sentry.z0_2).y())
        return concurrentHashMap
    }

    /**
     * Concatenates the entries from all three scopes and sorts them. M() wraps this result.
     */
    override fun z(): List<io.sentry.protocol.c1_2> {
        val copyOnWriteArrayList = CopyOnWriteArrayList<io.sentry.protocol.c1_2>()
        copyOnWriteArrayList.addAll((first as io.sentry.z0_2).z())
        copyOnWriteArrayList.addAll((second as io.sentry.z0_2).z())
        copyOnWriteArrayList.addAll((third as io.sentry.z0_2).z())
        Collections.sort(copyOnWriteArrayList)
        return copyOnWriteArrayList
    }

    /**
     * The global scope is shared with the copy, while the isolation and current scopes are cloned,
     * so the copy's local changes stay out of the original.
     */
    override fun clone_2(): io.sentry.z0_2 {
        return MultiWrapper(
            27,
            first as io.sentry.z0_2,
            (second as io.sentry.z0_2).clone_2(),
            (third as io.sentry.z0_2).clone_2()
        )
    }
}
