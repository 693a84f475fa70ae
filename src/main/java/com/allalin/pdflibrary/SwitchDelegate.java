/*
 * Implements many small single-method interfaces in one class, choosing the behaviour of four of
 * them by the kind fixed at construction. createCollection maps kinds 1 to 8 to standard maps, a
 * list, sets and a deque, with an OrderedMap for any other kind; apply maps kinds to field reads
 * or conversions; getExecutor maps 17 to 19 to scheduled executors and every other kind to the
 * main thread executor; e maps 26 and 28 to objects and otherwise builds a 16-character string
 * from eight generated bytes. All other methods ignore kind, so any instance answers them alike.
 */
package com.allalin.pdflibrary;

import android.view.View;

import callbacks.ValueConsumer;

import collections.FrozenList;
import collections.ListTransforms;

import com.google.firebase.components.ComponentRegistrar;
import com.google.firebase.concurrent.ExecutorsRegistrar;

import dependencies.DependencyContainer;

import executors.MainThreadExecutor;

import extractors.ExtractorSource;
import extractors.StreamExtractor;

import formats.FormatEntry;
import formats.FormatExtractor;

import frames.FrameIdFilter;

import functions.Transform;

import io.sentry.f6_2;
import io.sentry.j4_2;
import io.sentry.p6_2;
import io.sentry.s3_2;
import io.sentry.util.i;
import io.sentry.util.l_2;
import io.sentry.v1_2;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.TreeMap;
import java.util.TreeSet;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentSkipListMap;
import java.util.concurrent.ScheduledExecutorService;

import objects.ObjectFactory;
import objects.OrderedMap;

import playback.ListenerHolder;
import playback.TrackHolder;

import providers.DaoProvider;
import providers.ProviderConstants;

import registrars.ComponentCreator;
import registrars.DeferredValue;
import registrars.RegistrarProcessor;

import tracks.TrackGroupEntry;

import viewcompat.WindowInsetsData;
import viewcompat.WindowInsetsListener;

public final class SwitchDelegate
        implements WindowInsetsListener,
        ObjectFactory,
        RegistrarProcessor,
        Transform,
        ValueConsumer,
        FrameIdFilter,
        ComponentCreator,
        ExtractorSource,
        v1_2,
        io.sentry.util.d_2,
        s3_2
{
    /**
     * Selects the branch in getExecutor, apply, e and createCollection and has no effect on the
     * other methods.
     */
    public final int kind;

    public SwitchDelegate(int sValueNonZero) {
        this.kind = sValueNonZero;
    }

    @Override
    public final List collectComponents(ComponentRegistrar componentRegistrar) {
        return componentRegistrar.getComponents();
    }

    @Override
    public final StreamExtractor[] getDependencies() {
        // Returns a fresh one-element array on every call, so callers may change it without
        // affecting later calls.
        return new StreamExtractor[]{new FormatExtractor(ProviderConstants.defaultInstance, 16)};
    }

    @Override
    public final WindowInsetsData applyWindowInsets(View view, WindowInsetsData insets) {
        // Forwards to the fragment's static handler regardless of kind.
        return TWXViewFragment.onApplyEdgeInsets(view, insets);
    }

    @Override
    public final Object getExecutor(DependencyContainer component) {
        switch (this.kind) {
            case 17:
                return (ScheduledExecutorService) ExecutorsRegistrar.a.get();
            case 18:
                return (ScheduledExecutorService) ExecutorsRegistrar.c.get();
            case 19:
                return (ScheduledExecutorService) ExecutorsRegistrar.b.get();
            // Every kind outside 17 to 19 gets the main thread executor.
            default:
                {
                    DeferredValue registrarExecutor = ExecutorsRegistrar.a;
                    return MainThreadExecutor.INSTANCE;
                }
        }
    }

    @Override
    public final void accept(Object obj) {
        ((ListenerHolder) obj).listener.getClass();
    }

    @Override
    public final Object apply(Object obj) {
        switch (kind) {
            case 21:
                return ((DaoProvider) obj).primary;
            case 22:
                return ((DaoProvider) obj).secondary;
            case 13:
                return FrozenList.copyOf(
                        ListTransforms.transform(
                                ((TrackHolder) obj).getTracks().groups, new SwitchDelegate(15)));
            case 12:
                StreamExtractor m = (StreamExtractor) obj;
                // The dereference makes a null extractor fail with a NullPointerException before
                // its name is read.
                m.getClass();
                // Kind 12 yields the simple class name, so the extractor built in getDependencies
                // gives FormatExtractor.
                return m.getClass().getSimpleName();
            case 15:
                return ((TrackGroupEntry) obj).trackGroup;
            // Any other kind returns obj unchanged after a cast to FormatEntry, which throws if
            // obj has another type.
            default:
                return (FormatEntry) obj;
        }
    }

    @Override
    public final void a(p6_2 value) {
    }

    @Override
    public boolean matchesFrameId(int version, int c0, int c1, int c2, int c3) {
        // Accepts two four-character ids given as the character codes c0 to c3; when version is 2
        // the fourth code is not checked, so matching the first three codes is enough.
        if ((c0 == 67 && c1 == 79 && c2 == 77 && (c3 == 77 || version == 2))
                || (c0 == 77 && c1 == 76 && c2 == 76 && (c3 == 84 || version == 2))) {
            return true;
        }

        return false;
    }

    @Override
    public final Object e() {
        switch (this.kind) {

            case 26:
                return f6_2.empty();
            case 28:
                return new j4_2();
            default:
                {
                    io.sentry.util.h generator = i.a();
                    // Eight bytes, matching the first half of a UUID, where the byte at index 6
                    // carries the version nibble.
                    byte[] uuid = new byte[8];
                    generator.d(uuid);
                    uuid[6] = (byte) (uuid[6] & 0x0f); // clear version
                    uuid[6] = (byte) (uuid[6] | 0x40); // set to version 4

                    // Packs the bytes big-endian into one long; masking with 0xff keeps a negative
                    // byte from sign-extending over bits already shifted in, so bytes 0x01 then
                    // 0xff give 0x01ff rather than -1.
                    long l = 0;
                    for (int i = 0; i < 8; i++)
                        l = (l << 8) | (uuid[i] & 0xff);

                    char[] peek = new char[16];

                    l_2.a(peek, l);

                    return new String(peek);
                }
        }
    }

    @Override
    public final Object j() {
        return null;
    }

    @Override
    public final Object createCollection() {
        // Kinds 2, 4 and 7 create sorted containers without a comparator, so their keys or
        // elements must be mutually Comparable; kinds 3 and 4 are the concurrent maps and, like
        // the TreeMap, reject null keys.
        switch (this.kind) {
            case 1:
                return new LinkedHashMap();
            case 2:
                return new TreeMap();
            case 3:
                return new ConcurrentHashMap();
            case 4:
                return new ConcurrentSkipListMap();
            case 5:
                return new ArrayList();
            case 6:
                return new LinkedHashSet();
            case 7:
                return new TreeSet();
            case 8:
                return new ArrayDeque();
            default:
                return new OrderedMap(true);
        }
    }
}
