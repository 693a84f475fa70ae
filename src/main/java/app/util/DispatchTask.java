/*
 * Packs a kind code, a target and an argument into one Runnable so that many small deferred
 * actions can share a single class. run() casts target and argument to the types that kind expects
 * and performs that one action. Each case reads only its own pair of values, so a caller must pair
 * a kind with a target and an argument of matching types, or run() fails with ClassCastException.
 * The cases cover result futures, provider wiring, thread setup, Sentry envelope sending, native
 * scope updates, scope cache writes and media callbacks.
 */
package app.util;

import app.dispatch.SessionEvent;
import app.dispatch.SessionState;
import app.messaging.TaggedDelegate;
import com.allalin.pdflibrary.SwitchDelegate;
import components.DeferredProvider;
import components.LazySet;
import content.ContentHandler;
import envelopes.Envelope;
import events.PlaybackEvent;
import executors.PriorityThreadFactory;
import executors.ResultFuture;
import fonts.FontCallback;
import futures.SettableFuture;
import helpers.DateHelper;
import helpers.FileHelper;
import inject.Provider;
import media.VideoSize;
import model.ContentItem;
import playback.PlaybackHandler;
import rendering.VideoOutput;
import session.SessionHandler;
import support.Util;
import support.ValueConsumer;
import video.EventDispatcher;

import android.graphics.Typeface;
import android.os.StrictMode;
import android.view.Choreographer;

import androidx.room.v0_2;

import io.sentry.ILogger;
import io.sentry.SentryLevel;
import io.sentry.SentryOptions;
import io.sentry.SpotlightIntegration;
import io.sentry.android.core.ActivityLifecycleIntegration;
import io.sentry.android.core.AnrIntegration;
import io.sentry.android.core.SentryAndroidOptions;
import io.sentry.android.core.g0_2;
import io.sentry.e1_2;
import io.sentry.i1_2;
import io.sentry.ndk.NativeScope;
import io.sentry.r6_2;
import io.sentry.y4;
import io.sentry.z3_2;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.ConcurrentHashMap;
import java.util.zip.GZIPOutputStream;

/** Runs one of several small deferred actions, selected by {@code kind}, on {@code target} with {@code argument}. */
public final class DispatchTask implements Runnable {
    /**
     * Selects the branch in run(): values 0 through 28 each have their own case, and every other
     * value falls to the session-event default.
     */
    public final int kind;
    public final Object target;
    public final Object argument;

    /**
     * Arguments come in the order target, kind, argument. All three fields are final, so running
     * the same instance again repeats the same action.
     */
    public DispatchTask(Object target, int kind, Object argument) {
        this.kind = kind;
        this.target = target;
        this.argument = argument;
    }

    /**
     * Builds the kind 12 task, which hands target and argument to ActivityLifecycleIntegration.m.
     */
    public DispatchTask(ActivityLifecycleIntegration integration, i1_2 target, i1_2 argument) {
        this.kind = 12;
        this.target = target;
        this.argument = argument;
    }

    @Override
    public final void run() {
        switch (kind) {
            case 0:
                ResultHolder response = (ResultHolder) target;
                io.sentry.internal.debugmeta.c_2 status = (io.sentry.internal.debugmeta.c_2) argument;
                // Computes a value from the status, the holder's own options and a fixed 0, then
                // publishes it through the holder's result.
                response.result.set(response.compute(status, response.options, 0));
                return;
            case 1:
                ((ContentHandler) target).show((ContentItem) argument);
                return;
            case 2:
                v0_2 roomExecutor = (v0_2) target;
                Runnable runnable = (Runnable) argument;
                // getClass() dereferences the executor, so a null executor fails before the
                // runnable starts. The finally block then calls a() whether the runnable returns
                // or throws.
                roomExecutor.getClass();
                try {
                    runnable.run();
                    return;
                } finally {
                    roomExecutor.a();
                }
            case 3:
                ((FontCallback) target).onTypefaceLoaded((Typeface) argument);
                return;
            case 4:
                DeferredProvider ref = (DeferredProvider) target;
                Provider newProvider = (Provider) argument;
                // Enforces provide-once: any provider other than the EMPTY_PROVIDER marker means
                // one was already set, so a second call throws.
                if (ref.provider != DeferredProvider.EMPTY_PROVIDER) {
                    throw new IllegalStateException("provide() can be called only once.");
                }
                SwitchDelegate onExecutorLoadedCallback;
                // Taking the pending handler and installing the new provider happen under the
                // object's monitor, so code synchronized on the same object sees both changes
                // together.
                synchronized (ref) {
                    onExecutorLoadedCallback = ref.pendingHandler;
                    ref.pendingHandler = null;
                    ref.provider = newProvider;
                }
                // Acts as a null check: if no pending handler was recorded, this throws
                // NullPointerException after the provider has already been installed.
                onExecutorLoadedCallback.getClass();
                return;
            case 5:
                LazySet ref2 = (LazySet) target;
                Provider provider = (Provider) argument;
                // A null values list means the set has not been filled yet, so the provider is
                // queued. Once the set is filled, the provider is resolved at once and its value
                // added. Holding the set's lock keeps both paths consistent with code that fills
                // it under the same lock.
                synchronized (ref2) {
                    if (ref2.values == null) {
                        ref2.providers.add(provider);
                    } else {
                        ref2.values.add(provider.get());
                    }
                }
                return;
            case 6:
                ((ValueConsumer) target).accept(argument);
                return;
            case 7:
                ((PlaybackHandler) target).handle((PlaybackEvent) argument);
                return;
            case 8:
                PriorityThreadFactory factory = (PriorityThreadFactory) target;
                Runnable command2 = (Runnable) argument;
                // Priority and StrictMode policy are applied to the current thread before the
                // command runs, so the command executes under them, and both stay set on the
                // thread afterwards. A null policy leaves the thread's existing policy in place.
                android.os.Process.setThreadPriority(factory.priority);
                StrictMode.ThreadPolicy policy2 = factory.threadPolicy;
                if (policy2 != null) {
                    StrictMode.setThreadPolicy(policy2);
                }
                command2.run();
                return;
            case 9:
                Callable callable = (Callable) target;
                // The future is taken from the TaggedDelegate wrapper. A normal return completes
                // it with the value, and any Exception completes it exceptionally, while an Error
                // escapes run().
                SettableFuture future = (ResultFuture) ((TaggedDelegate) argument).delegate;
                try {
                    future.set(callable.call());
                } catch (Exception exception) {
                    future.setException(exception);
                }
                return;
            case 10:
                z3_2 thread = (z3_2) target;
                e1_2 executorService = (e1_2) argument;
                // Passes the configured shutdown timeout, in milliseconds, to c() on the executor
                // service.
                executorService.c(thread.i().getShutdownTimeoutMillis());
                return;
            case 11:
                SpotlightIntegration spotlightIntegration = (SpotlightIntegration) target;
                Envelope envelope = (Envelope) argument;
                try {
                    // Missing options throw here, but the outer handler below catches the
                    // exception, so run() only logs it and never propagates it.
                    if (spotlightIntegration.a == null) {
                        throw new IllegalArgumentException("SentryOptions are required to send envelopes.");
                    }
                    // Uses the configured Spotlight URL when one is present. Otherwise it uses one
                    // of two built-in stream URLs, chosen by the flag io.sentry.util.g_2.a.
                    final HttpURLConnection connection =
                        SpotlightIntegration.m(
                            spotlightIntegration.a.getSpotlightConnectionUrl() != null ? spotlightIntegration.a.getSpotlightConnectionUrl() : (io.sentry.util.g_2.a ? "http://10.0.2.2:8969/stream" : "http://localhost:8969/stream")
                        );
                    // try-with-resources closes the GZIP stream, which finishes the compressed
                    // body, before the catch and finally blocks run. A serialization or write
                    // error is logged, and the finally block still reads the response.
                    try (final OutputStream outputStream = connection.getOutputStream();
                        final GZIPOutputStream gzip = new GZIPOutputStream(outputStream)) {
                        spotlightIntegration.a.getSerializer().c(envelope, gzip);
                    } catch (Throwable submitError) {
                        spotlightIntegration.b.log(SentryLevel.ERROR, "An exception occurred while submitting the envelope to the Sentry server.", submitError);
                    } finally {
                        // Reading the response code waits for the server reply. If it or e()
                        // throws, the outer catch logs the failure as a connection error.
                        spotlightIntegration.b.log(SentryLevel.DEBUG, "Envelope sent to spotlight: %d", new Object[] {connection.getResponseCode()});
                        SpotlightIntegration.e(connection);
                    }
                } catch (Exception e) {
                    spotlightIntegration.b.log(SentryLevel.ERROR, "An exception occurred while creating the connection to spotlight.", e);
                }

                return;
            case 12:
                ActivityLifecycleIntegration.m((i1_2) target, (i1_2) argument);
                return;
            case 13:
                AnrIntegration anrIntegration = (AnrIntegration) target;
                SentryAndroidOptions androidOptions = (SentryAndroidOptions) argument;
                // Acquires the lock from c(), and e() runs only while flag b is false. The lock is
                // closed on both the normal and the throwing path, and any close failure is
                // attached to the original throwable as suppressed, mirroring try-with-resources.
                io.sentry.s_2 lock = anrIntegration.c.c();
                try {
                    if (!anrIntegration.b) {
                        anrIntegration.e(androidOptions);
                    }
                } catch (Throwable throwable) {
                    try {
                        lock.close();
                    } catch (Throwable t) {
                        throwable.addSuppressed(t);
                    }
                    throw throwable;
                }
                lock.close();
                return;
            case 14:
                ((g0_2) target).m((ILogger) argument);
                return;
            case 15:
                io.sentry.android.core.internal.util.p_2 frameMetricsCollector = (io.sentry.android.core.internal.util.p_2) target;
                ILogger logger = (ILogger) argument;
                try {
                    // Choreographer.getInstance() throws on a thread without a Looper. In that
                    // case the field keeps its previous value and the failure is only logged.
                    frameMetricsCollector.j = Choreographer.getInstance();
                    return;
                } catch (Throwable exception2) {
                    logger.log(SentryLevel.ERROR, "Error retrieving Choreographer instance. Slow and frozen frames will not be reported.", exception2);
                    return;
                }
            case 16:
                io.sentry.android.ndk.b_2 nativeScopeStorage = (io.sentry.android.ndk.b_2) target;
                io.sentry.f_2 breadcrumb2 = (io.sentry.f_2) argument;
                SentryOptions options7 = nativeScopeStorage.a;
                // Lowercasing with Locale.ROOT keeps the level name independent of the device
                // locale. A null level is passed on as null.
                String bcLevel = breadcrumb2.i != null ? breadcrumb2.i.name().toLowerCase(Locale.ROOT) : null;
                String bcTimestamp = DateHelper.formatTimestamp(breadcrumb2.b());
                String fineString = null;
                try {
                    final ConcurrentHashMap fineData = breadcrumb2.f;
                    // Only non-empty data is serialized. If serialization fails, fineString stays
                    // null and the breadcrumb is still added to the native scope, without data.
                    if (!fineData.isEmpty()) {
                        fineString = options7.getSerializer().b(fineData);
                    }
                } catch (Throwable error) {
                    options7.getLogger().log(SentryLevel.ERROR, error, "Breadcrumb data is not serializable.");
                }
                // getClass() serves as a null check on the storage's b before the native call.
                nativeScopeStorage.b.getClass();
                NativeScope.nativeAddBreadcrumb(bcLevel, breadcrumb2.d, breadcrumb2.g, breadcrumb2.e, bcTimestamp, fineString);
                return;
            case 17:
                io.sentry.android.ndk.b_2 nativeScopeStorage2 = (io.sentry.android.ndk.b_2) target;
                String key = (String) argument;
                nativeScopeStorage2.b.getClass();
                NativeScope.nativeRemoveTag(key);
                return;
            case 18:
                io.sentry.android.ndk.b_2 nativeScopeStorage3 = (io.sentry.android.ndk.b_2) target;
                r6_2 trace = (r6_2) argument;
                // Both trace values are converted with toString() before they cross into native
                // code.
                String thisTraceId = trace.a.toString();
                String thisTraceSpanId = trace.b.toString();
                nativeScopeStorage3.b.getClass();
                NativeScope.nativeSetTrace(thisTraceId, thisTraceSpanId);
                return;
            case 19:
                File file2 = (File) target;
                io.sentry.android.replay.capture.d_2 capturer = (io.sentry.android.replay.capture.g_2) argument;
                // Deletes the file tree first, then calls j(-1) on the capturer.
                FileHelper.deleteRecursively(file2);
                capturer.j(-1);
                return;
            case 20:
                y4 replayIntegration = (y4) target;
                SentryOptions options6 = (SentryOptions) argument;
                try {
                    // Any throwable from the run is logged at ERROR and swallowed, so this task
                    // never fails its caller.
                    replayIntegration.run();
                } catch (Throwable t) {
                    options6.getLogger().log(SentryLevel.ERROR, "Failed to execute task ReplayIntegration.finalize_previous_replay", t);
                }
                return;
            case 21:
                Runnable task = (Runnable) target;
                io.sentry.android.replay.util.d_2 executor = (io.sentry.android.replay.util.d_2) argument;
                // Failures are logged, not rethrown. The message names the task only when it is an
                // e_2, using its a field; otherwise the name part is empty.
                try {
                    task.run();
                } catch (Throwable t) {
                    executor.b
                        .getLogger()
                        .log(SentryLevel.ERROR, "Failed to execute task " + (task instanceof io.sentry.android.replay.util.e_2 ? ((io.sentry.android.replay.util.e_2) task).a : ""), t);
                }
                return;
            case 22:
                ((io.sentry.cache.f_2) target).m((Map) argument, "tags.json");
                return;
            case 23:
                io.sentry.cache.f_2 observer = (io.sentry.cache.f_2) target;
                io.sentry.f_2 breadcrumb = (io.sentry.f_2) argument;
                // Appends the breadcrumb to the queue returned by b.a(). Only IOException is
                // caught and logged; other failures leave run().
                try {
                    ((io.sentry.cache.tape.f_2) observer.b.a()).m(breadcrumb);
                } catch (IOException e) {
                    observer.a.getLogger().log(SentryLevel.ERROR, "Failed to add breadcrumb to file queue", e);
                }
                return;
            case 24:
                ((io.sentry.cache.f_2) target).m((io.sentry.protocol.v_2) argument, "replay.json");
                return;
            case 25:
                io.sentry.cache.f_2 transactionObserver = (io.sentry.cache.f_2) target;
                String transaction5 = (String) argument;
                // A null transaction name goes to j() for transaction.json instead of being
                // written with m().
                if (transaction5 == null) {
                    transactionObserver.j("transaction.json");
                } else {
                    transactionObserver.m(transaction5, "transaction.json");
                }
                return;
            case 26:
                io.sentry.cache.f_2 taskObserver = (io.sentry.cache.f_2) target;
                Runnable serializationTask = (Runnable) argument;
                // Any failure of the serialization task is logged at ERROR and not rethrown.
                try {
                    serializationTask.run();
                } catch (Throwable t) {
                    taskObserver.a.getLogger().log(SentryLevel.ERROR, "Serialization task failed", t);
                }
                return;
            case 27:
                ((io.sentry.cache.f_2) target).m((io.sentry.protocol.c_2) argument, "contexts.json");
                return;
            case 28:
                EventDispatcher dispatcher = (EventDispatcher) target;
                VideoSize videoSize = (VideoSize) argument;
                // The dispatcher's handler must be a VideoOutput. The new size goes straight to
                // its listener, on whatever thread runs this task.
                VideoOutput output = (VideoOutput) dispatcher.handler;
                output.listener.onVideoSizeChanged(videoSize);
                return;
            default:
                SessionHandler ver = (SessionHandler) target;
                SessionEvent osName2 = (SessionEvent) argument;
                SessionState state = ver.state;
                String tag = Util.TAG;
                // Every kind not matched above lands here: the session event is passed to H
                // together with the player's listener collection, taken from the handler's state.
                io.sentry.internal.debugmeta.c_2.H(state.player.listeners, osName2);
                return;
        }
    }
}
