/*
 * Bundles twenty-two suspend lambdas into one class, chosen by caseIndex, and each is a small
 * coroutine state machine driven by the standard Kotlin resume protocol. The constructors fix
 * caseIndex and place their arguments in value and capture. invoke asks create for a fresh
 * instance bound to the new completion, then runs that instance's invokeSuspend with Unit. create
 * decides per case whether the new instance takes the argument as its value or reuses this.value.
 * invokeSuspend switches on caseIndex and then on label, so it either starts the case's work or
 * resumes after a suspension.
 */
package app.flow

import a7.t7_2
import a7.v6_2
import android.net.Uri
import app.storage.EditAction
import app.storage.JavaDataStorage
import java.util.concurrent.atomic.AtomicInteger
import kotlin.coroutines.Continuation
import kotlin.coroutines.intrinsics.COROUTINE_SUSPENDED
import kotlin.jvm.internal.Ref

/**
 * caseIndex picks the branch in both create and invokeSuspend and never changes. value holds
 * per-case input, or in the last case the consumer across a suspension. capture holds the object
 * given at construction and is passed unchanged by create.
 */
class MultiSourceSuspendLambda private constructor(
    val caseIndex: Int,
    var value: Any?,
    val capture: Any?,
    completion: Continuation<Any?>?
) : mb.h(2, completion), Function2<Any?, Any?, Any?> {

    /**
     * Resume position of the state machine. 0 means the case has not started, 1 means it is
     * waiting on its first suspending call, and 2, used only by the last case, means a received
     * element was handed to the consumer. Any other value makes invokeSuspend throw.
     */
    var label: Int = 0

    /**
     * Builds case 6, which waits on the scope's a field and then passes value to that field's i
     * method.
     */
    constructor(liveDataScope: androidx.lifecycle.e0_2, value: Any?, completion: Continuation<Any?>?) :
        this(6, value, liveDataScope, completion)

    /**
     * Builds case 3: the channel becomes value and the function becomes capture, so create copies
     * both into each fresh instance.
     */
    constructor(channel: gc.c_2, function: Function2<*, *, *>, completion: Continuation<Any?>?) :
        this(3, channel, function, completion)

    /**
     * General form for callers that pick the case themselves; the argument order differs from the
     * primary constructor, with caseIndex last.
     */
    constructor(value: Any?, capture: Any?, completion: Continuation<Any?>?, caseIndex: Int) :
        this(caseIndex, value, capture, completion)

    /**
     * General form for cases that start with no value, such as those whose create fills value from
     * its argument, or the last case, which keeps its consumer there only while suspended.
     */
    constructor(capture: Any?, completion: Continuation<Any?>?, caseIndex: Int) :
        this(caseIndex, null, capture, completion)

    /**
     * Builds case 19, which calls the function with the b field of source.
     */
    constructor(function: Function2<*, *, *>, source: z0.c_2, completion: Continuation<Any?>?) :
        this(19, function, source, completion)

    /**
     * Casts p2 to a Continuation, so a non-continuation argument fails with ClassCastException
     * before any work starts. The new instance runs, not this one, so one lambda object can be
     * invoked many times.
     */
    override fun invoke(p1: Any?, p2: Any?): Any? {
        return (create(p1, p2 as Continuation<*>) as MultiSourceSuspendLambda).invokeSuspend(Unit)
    }

    /**
     * Each call returns a new instance with label 0 and the same capture. Cases 0, 4, 5, 7, 12,
     * 13, 14, 18 and 20 store the argument as value; for example, create(item, c) in case 14
     * yields a lambda that will emit item. The other numbered cases ignore the argument and copy
     * this.value. Any other caseIndex yields case 21 with a null value.
     */
    override fun create(value: Any?, completion: Continuation<*>): Continuation<Unit> {
        when (caseIndex) {
            // Setting value after construction has the same effect as passing it to the
            // constructor; the argument is the receiver that invoke was called with.
            0 -> {
                val function2 = MultiSourceSuspendLambda(0, null, capture, completion as Continuation<Any?>)
                function2.value = value
                return function2
            }
            1 -> return MultiSourceSuspendLambda(1, this.value, capture, completion as Continuation<Any?>)
            2 -> return MultiSourceSuspendLambda(2, this.value, capture, completion as Continuation<Any?>)
            3 -> return MultiSourceSuspendLambda(3, this.value, capture, completion as Continuation<Any?>)
            4 -> {
                val function2 = MultiSourceSuspendLambda(4, null, capture, completion as Continuation<Any?>)
                function2.value = value
                return function2
            }
            5 -> {
                val function2 = MultiSourceSuspendLambda(5, null, capture, completion as Continuation<Any?>)
                function2.value = value
                return function2
            }
            6 -> return MultiSourceSuspendLambda(6, this.value, capture, completion as Continuation<Any?>)
            7 -> {
                val function2 = MultiSourceSuspendLambda(7, null, capture, completion as Continuation<Any?>)
                function2.value = value
                return function2
            }
            8 -> return MultiSourceSuspendLambda(8, this.value, capture, completion as Continuation<Any?>)
            9 -> return MultiSourceSuspendLambda(9, this.value, capture, completion as Continuation<Any?>)
            10 -> return MultiSourceSuspendLambda(10, this.value, capture, completion as Continuation<Any?>)
            11 -> return MultiSourceSuspendLambda(11, this.value, capture, completion as Continuation<Any?>)
            12 -> {
                val function2 = MultiSourceSuspendLambda(12, null, capture, completion as Continuation<Any?>)
                function2.value = value
                return function2
            }
            13 -> {
                val function2 = MultiSourceSuspendLambda(13, null, capture, completion as Continuation<Any?>)
                function2.value = value
                return function2
            }
            14 -> {
                val function2 = MultiSourceSuspendLambda(14, null, capture, completion as Continuation<Any?>)
                function2.value = value
                return function2
            }
            15 -> return MultiSourceSuspendLambda(15, this.value, capture, completion as Continuation<Any?>)
            16 -> return MultiSourceSuspendLambda(16, this.value, capture, completion as Continuation<Any?>)
            17 -> return MultiSourceSuspendLambda(17, this.value, capture, completion as Continuation<Any?>)
            18 -> {
                val function2 = MultiSourceSuspendLambda(18, null, capture, completion as Continuation<Any?>)
                function2.value = value
                return function2
            }
            19 -> return MultiSourceSuspendLambda(19, this.value, capture, completion as Continuation<Any?>)
            20 -> {
                val function2 = MultiSourceSuspendLambda(20, null, capture, completion as Continuation<Any?>)
                function2.value = value
                return function2
            }
            else -> return MultiSourceSuspendLambda(21, null, capture, completion as Continuation<Any?>)
        }
    }

    /**
     * Each branch has the same shape. On label 0 it checks result with v6_2.c, sets label to 1
     * before the suspending call so a resume lands in the right place, and returns
     * COROUTINE_SUSPENDED if that call did. On label 1 it checks the resumed result and finishes.
     * Locals from before the suspension are not kept, so anything needed afterward is read again
     * from value or capture.
     */
    override fun invokeSuspend(result: Any?): Any? {
        when (caseIndex) {
            0 -> {
                // Builds a chain over the model's store. The store is mapped, combined with a step
                // over the model, passed through h0.f_2 and z9.c_2, merged with a follow-up step,
                // adapted by FlowOps, and collected into the target held in value. The case
                // returns Unit once that collection ends.
                val model = capture as SourceModel
                val suspended = COROUTINE_SUSPENDED
                when (label) {
                    0 -> {
                        v6_2.c(result)
                        val target = value as TargetScope
                        val store = model.config.store as ma.b_2
                        val mapper = IndexedFunction(2, null)
                        val mapped = h1.n_2(mapper, store)
                        val step = ModelStep(model, null, 0)
                        val combined = CombineStep(mapped, step, null)
                        val source = h0.f_2(combined)
                        val wrapped = z9.c_2(27, source)
                        val followUp = ModelStep(null, model)
                        val flow = FlowOps.adapt(MergedLambda(wrapped as hc.c_2, followUp as ub.p_2, null))
                        val collector = TargetCollector(target)
                        label = 1
                        if (flow.o(collector, this) === suspended) return suspended
                    }
                    1 -> v6_2.c(result)
                    else -> throw IllegalStateException("call to 'resume' before 'invoke' with coroutine")
                }
                return Unit
            }
            1 -> {
                val suspended = COROUTINE_SUSPENDED
                when (label) {
                    0 -> {
                        v6_2.c(result)
                        // Collects the hub's events into a collector tagged 1 that writes to the
                        // target kept in capture; the case completes only when that collection
                        // returns.
                        val events = hc.c0_2.f((value as EventHub).events)
                        val collector = IndexedCollector(1, capture as TargetScope)
                        label = 1
                        if (events.o(collector, this) === suspended) return suspended
                    }
                    1 -> v6_2.c(result)
                    else -> throw IllegalStateException("call to 'resume' before 'invoke' with coroutine")
                }
                return Unit
            }
            2 -> {
                val suspended = COROUTINE_SUSPENDED
                when (label) {
                    0 -> {
                        v6_2.c(result)
                        // Same pattern as case 1, but for the hub's updates, with the channel in
                        // capture as the collector's destination.
                        val updates = (value as EventHub).updates
                        val collector = IndexedCollector(2, capture as gc.c_2)
                        label = 1
                        if (updates.o(collector, this) === suspended) return suspended
                    }
                    1 -> v6_2.c(result)
                    else -> throw IllegalStateException("call to 'resume' before 'invoke' with coroutine")
                }
                return Unit
            }
            3 -> {
                // Runs the captured function through a MergedLambda bound to this channel. A
                // throwable can be thrown at the start, delivered on resume, or raised when g is
                // called at the end. In each case it is passed to channel.h with false, and the
                // coroutine returns Unit instead of rethrowing.
                val channel = value as gc.c_2

                val suspended = COROUTINE_SUSPENDED
                when (label) {
                    0 -> {
                        v6_2.c(result)
                        try {
                            val block = MergedLambda(channel, capture as Function2<*, *, *>, null)
                            label = 1
                            if (ec.y_2.e(block, this) === suspended) return suspended
                        } catch (throwable: Throwable) {
                            channel.h(throwable, false)
                            return Unit
                        }
                    }
                    1 -> try {
                        v6_2.c(result)
                    } catch (throwable: Throwable) {
                        channel.h(throwable, false)
                        return Unit
                    }
                    else -> throw IllegalStateException("call to 'resume' before 'invoke' with coroutine")
                }
                // Reached only after the block finished without a throwable; g is called with null
                // here and never on a failure path.
                try {
                    channel.g(null)
                } catch (throwable: Throwable) {
                    channel.h(throwable, false)
                    return Unit
                }
                return Unit
            }
            4 -> {
                // Runs the block stored in runner.b with a fresh liveDataScope built from runner.a
                // and the current scope's context, then runs runner.d. If the block throws,
                // runner.d is not run, because no try surrounds it.
                val runner = capture as ad.a_2

                val suspended = COROUTINE_SUSPENDED
                when (label) {
                    0 -> {
                        v6_2.c(result)
                        val scope = value as ec.v_2
                        val liveDataScope = androidx.lifecycle.e0_2(runner.a as androidx.lifecycle.f_2, scope.c())
                        val block = runner.b as MultiSourceSuspendLambda
                        label = 1
                        // The block is itself a MultiSourceSuspendLambda, so this goes through
                        // invoke, which creates a fresh copy; for a case 5 block, the
                        // liveDataScope becomes that copy's value.
                        if (block.invoke(liveDataScope, this) === suspended) return suspended
                    }
                    1 -> v6_2.c(result)
                    else -> throw IllegalStateException("call to 'resume' before 'invoke' with coroutine")
                }
                (runner.d as DoneCallback).run()
                return Unit
            }
            5 -> {
                val suspended = COROUTINE_SUSPENDED
                when (label) {
                    0 -> {
                        v6_2.c(result)
                        val scope = value as androidx.lifecycle.e0_2
                        // Collects the captured flow into a collector tagged 4 that forwards to
                        // the scope held in value.
                        val flow = capture as hc.c_2
                        val collector = IndexedCollector(4, scope)
                        label = 1
                        if (flow.o(collector, this) === suspended) return suspended
                    }
                    1 -> v6_2.c(result)
                    else -> throw IllegalStateException("call to 'resume' before 'invoke' with coroutine")
                }
                return Unit
            }
            6 -> {
                // Waits for the scope's a.j to finish before handing value to a.i, so the write
                // happens only after that wait. If j suspends, the write is deferred to the resume
                // with label 1.
                val scope = capture as androidx.lifecycle.e0_2

                when (label) {
                    0 -> {
                        v6_2.c(result)
                        val liveData = scope.a
                        label = 1
                        if (liveData.j(this) === COROUTINE_SUSPENDED) return COROUTINE_SUSPENDED
                    }
                    1 -> v6_2.c(result)
                    else -> throw IllegalStateException("call to 'resume' before 'invoke' with coroutine")
                }
                scope.a.i(value)
                return Unit
            }
            7 -> {
                val suspended = COROUTINE_SUSPENDED
                var result1: Any?
                when (label) {
                    0 -> {
                        v6_2.c(result)
                        // Refuses to run the captured block unless the coroutine context holds the
                        // element keyed by androidx.room.u0_2.b. The check comes before label
                        // changes, so a failure leaves the lambda unstarted. The block's own
                        // result is returned unchanged, whether it came back directly or through a
                        // resume.
                        val context = (value as ec.v_2).c()
                        if (context.V(androidx.room.u0_2.b) == null) {
                            throw IllegalStateException("Expected a TransactionElement in the CoroutineContext but none was found.")
                        }
                        val block = capture as ub.l_2
                        label = 1
                        result1 = block.a(this)
                        if (result1 === suspended) return suspended
                    }
                    1 -> {
                        v6_2.c(result)
                        result1 = result
                    }
                    else -> throw IllegalStateException("call to 'resume' before 'invoke' with coroutine")
                }
                return result1
            }
            8 -> {
                // Acts like try/finally around tracker.d. onDone.c runs once whether d returns,
                // throws at the call, or delivers a failed result on resume, and any throwable is
                // rethrown after onDone.c.
                val onDone = capture as ub.a_2

                val suspended = COROUTINE_SUSPENDED
                when (label) {
                    0 -> {
                        v6_2.c(result)
                        try {
                            val tracker = value as androidx.room.g1_2
                            label = 1
                            if (tracker.d(this) === suspended) return suspended
                        } catch (throwable: Throwable) {
                            onDone.c()
                            throw throwable
                        }
                    }
                    1 -> try {
                        v6_2.c(result)
                    } catch (throwable: Throwable) {
                        onDone.c()
                        throw throwable
                    }
                    else -> throw IllegalStateException("call to 'resume' before 'invoke' with coroutine")
                }
                onDone.c()
                return Unit
            }
            9 -> {
                val suspended = COROUTINE_SUSPENDED
                when (label) {
                    0 -> {
                        v6_2.c(result)
                        // Hands the captured Uri to the handler found in value's a field and
                        // returns Unit once that call is done.
                        val handler = (value as f4.a_2).a
                        val uri = capture as Uri
                        label = 1
                        if (handler.i(uri, this) === suspended) return suspended
                    }
                    1 -> v6_2.c(result)
                    else -> throw IllegalStateException("call to 'resume' before 'invoke' with coroutine")
                }
                return Unit
            }
            10 -> {
                // Wraps the captured block in an EditAction and passes it to the data store's b
                // through a MergedTransform, returning the store's result. The editing flag marks
                // an edit in progress. It is checked first, so a nested edit fails before touching
                // the store. It is set before the store call and cleared on success and on every
                // failure path.
                val storage = value as JavaDataStorage

                val threadLocal = storage.editing
                val suspended = COROUTINE_SUSPENDED
                var updated: Any? = null
                when (label) {
                    0 -> {
                        v6_2.c(result)
                        // Example: if an edit callback calls edit again on the same storage while
                        // the flag is still true, this throws at once instead of reaching the
                        // store.
                        if (threadLocal.get() == true) {
                            throw IllegalStateException(
                                "Don't call JavaDataStorage.edit() from within an existing edit() callback.\n" +
                                        "This causes deadlocks, and is generally indicative of a code smell.\n" +
                                        "Instead, either pass around the initial `MutablePreferences` instance, or don't do everything in a single callback. "
                            )
                        }
                        threadLocal.set(true)
                        try {
                            val action = EditAction(capture as ub.l_2, null)
                            label = 1
                            updated = storage.dataStore.b(MergedTransform(action, null, 2), this)
                            // the editing flag stays set while the update is suspended
                            if (updated === suspended) return suspended
                        } catch (throwable: Throwable) {
                            threadLocal.set(false)
                            throw throwable
                        }
                    }
                    1 -> try {
                        v6_2.c(result)
                        updated = result
                    } catch (throwable: Throwable) {
                        threadLocal.set(false)
                        throw throwable
                    }
                    else -> throw IllegalStateException("call to 'resume' before 'invoke' with coroutine")
                }
                // Reached after a normal result, whether it came directly or on resume, so every
                // completion without a throwable clears the flag before returning.
                threadLocal.set(false)
                return updated
            }
            11 -> {
                // Reads the first value of the data store's flow and looks up the captured key in
                // its a map. A stored ByteArray is returned as a fresh copy of the same length, so
                // changing the result cannot alter the stored bytes; other values are returned as
                // they are.
                val storage = value as JavaDataStorage

                val suspended = COROUTINE_SUSPENDED
                val loaded = when (label) {
                    0 -> {
                        v6_2.c(result)
                        val flow = storage.dataStore.data
                        label = 1
                        val first = hc.c0_2.h(flow, this)
                        if (first === suspended) return suspended
                        first
                    }
                    1 -> {
                        v6_2.c(result)
                        result
                    }
                    else -> throw IllegalStateException("call to 'resume' before 'invoke' with coroutine")
                }
                val preferences = loaded as d1.b_2?
                if (preferences != null) {
                    val key = capture as d1.d_2
                    val stored = preferences.a.get(key)
                    val copy = if (stored is ByteArray) stored.copyOf(stored.size) else stored
                    if (copy != null) return copy
                }
                // Fallback when the loaded preferences are null or the key has no value; for
                // example, a missing key yields the Long -1 rather than null.
                return -1L
            }
            12 -> {
                val suspended = COROUTINE_SUSPENDED
                when (label) {
                    0 -> {
                        v6_2.c(result)
                        // Passes the producer from value to the captured flow's b; create sets
                        // that producer from its argument.
                        val producer = value as gc.p_2
                        val flow = capture as ic.e_2
                        label = 1
                        if (flow.b(producer, this) === suspended) return suspended
                    }
                    1 -> v6_2.c(result)
                    else -> throw IllegalStateException("call to 'resume' before 'invoke' with coroutine")
                }
                return Unit
            }
            13 -> {
                val suspended = COROUTINE_SUSPENDED
                when (label) {
                    0 -> {
                        v6_2.c(result)
                        // Passes the collector given as the receiver to the captured flow's e.
                        val collector = value as hc.d_2
                        val flow = capture as ic.f_2
                        label = 1
                        if (flow.e(collector, this) === suspended) return suspended
                    }
                    1 -> v6_2.c(result)
                    else -> throw IllegalStateException("call to 'resume' before 'invoke' with coroutine")
                }
                return Unit
            }
            14 -> {
                val suspended = COROUTINE_SUSPENDED
                when (label) {
                    0 -> {
                        v6_2.c(result)
                        // Emits exactly one item, the receiver, to the captured collector via d,
                        // then returns Unit.
                        val item = value
                        val collector = capture as hc.d_2
                        label = 1
                        if (collector.d(item, this) === suspended) return suspended
                    }
                    1 -> v6_2.c(result)
                    else -> throw IllegalStateException("call to 'resume' before 'invoke' with coroutine")
                }
                return Unit
            }
            15 -> {
                val suspended = COROUTINE_SUSPENDED
                var result1: Any?
                when (label) {
                    0 -> {
                        v6_2.c(result)
                        // Calls the block in value with capture as its first argument and returns
                        // whatever the block returns; case 17 has the same body.
                        val block = value as Function2<Any?, Any?, Any?>
                        label = 1
                        result1 = block.invoke(capture, this)
                        if (result1 === suspended) return suspended
                    }
                    1 -> {
                        v6_2.c(result)
                        result1 = result
                    }
                    else -> throw IllegalStateException("call to 'resume' before 'invoke' with coroutine")
                }
                return result1
            }
            16 -> {
                val suspended = COROUTINE_SUSPENDED
                var result1: Any?
                when (label) {
                    0 -> {
                        v6_2.c(result)
                        // Reads the ObjectRef's element only when the case starts, so the block
                        // does not see changes made to the ref after this point.
                        val block = value as Function2<Any?, Any?, Any?>
                        label = 1
                        result1 = block.invoke(
                            (capture as Ref.ObjectRef<*>).element,
                            this
                        )
                        if (result1 === suspended) return suspended
                    }
                    1 -> {
                        v6_2.c(result)
                        result1 = result
                    }
                    else -> throw IllegalStateException("call to 'resume' before 'invoke' with coroutine")
                }
                return result1
            }
            17 -> {
                val suspended = COROUTINE_SUSPENDED
                var result1: Any?
                when (label) {
                    0 -> {
                        v6_2.c(result)
                        val block = value as Function2<Any?, Any?, Any?>
                        label = 1
                        result1 = block.invoke(capture, this)
                        if (result1 === suspended) return suspended
                    }
                    1 -> {
                        v6_2.c(result)
                        result1 = result
                    }
                    else -> throw IllegalStateException("call to 'resume' before 'invoke' with coroutine")
                }
                return result1
            }
            18 -> {
                val suspended = COROUTINE_SUSPENDED
                when (label) {
                    0 -> {
                        v6_2.c(result)
                        // Passes the captured list and the api from value to t7_2.a, discards its
                        // result, and returns Unit.
                        val api = value as z0.j_2
                        val list = capture as List<*>
                        label = 1
                        if (t7_2.a(list, api, this) === suspended) return suspended
                    }
                    1 -> v6_2.c(result)
                    else -> throw IllegalStateException("call to 'resume' before 'invoke' with coroutine")
                }
                return Unit
            }
            19 -> {
                val suspended = COROUTINE_SUSPENDED
                var result1: Any?
                when (label) {
                    0 -> {
                        v6_2.c(result)
                        val block = value as Function2<Any?, Any?, Any?>
                        label = 1
                        // Passes the source's b field, not the source itself, to the block held in
                        // value and returns the block's result.
                        result1 = block.invoke((capture as z0.c_2).b, this)
                        if (result1 === suspended) return suspended
                    }
                    1 -> {
                        v6_2.c(result)
                        result1 = result
                    }
                    else -> throw IllegalStateException("call to 'resume' before 'invoke' with coroutine")
                }
                return result1
            }
            20 -> {
                val suspended = COROUTINE_SUSPENDED
                when (label) {
                    0 -> {
                        v6_2.c(result)
                        // Calls z0.z_2.c with the captured runner and the state given as receiver,
                        // then returns Unit.
                        val state = value as z0.k0
                        val runner = capture as z0.z_2
                        label = 1
                        if (z0.z_2.c(runner, state, this) === suspended) return suspended
                    }
                    1 -> v6_2.c(result)
                    else -> throw IllegalStateException("call to 'resume' before 'invoke' with coroutine")
                }
                return Unit
            }
            else -> {
                // Runs a consumer loop over the actor's channel while a shared count in actor.e
                // stays positive. Label 0 checks that the count is above zero, then starts the
                // loop. Each received element goes to the consumer from actor.c, and each consumer
                // call is followed by a decrement; the coroutine ends when the count reaches zero.
                // Example: with the count at 3 and no other decrements, three elements are
                // consumed and the third decrement returns Unit.
                val actor = capture as com.google.firebase.messaging.v_2

                val suspended = COROUTINE_SUSPENDED
                when (label) {
                    0 -> {
                        v6_2.c(result)
                        if (((actor.e as s7.c_2).a as AtomicInteger).get() <= 0) {
                            throw IllegalStateException("Check failed.")
                        }
                    }
                    1 -> {
                        // Resumed after the receive suspended: result is the received element, and
                        // the consumer was parked in value so it survives the suspension. value is
                        // cleared before the consumer runs.
                        val consumer = value as MultiSourceSuspendLambda
                        v6_2.c(result)
                        value = null
                        label = 2
                        if (consumer.invoke(result, this) === suspended) return suspended
                        if (((actor.e as s7.c_2).a as AtomicInteger).decrementAndGet() == 0) return Unit
                    }
                    2 -> {
                        // Resumed after the consumer suspended; only the decrement remains for
                        // that element.
                        v6_2.c(result)
                        if (((actor.e as s7.c_2).a as AtomicInteger).decrementAndGet() == 0) return Unit
                    }
                    else -> throw IllegalStateException("call to 'resume' before 'invoke' with coroutine")
                }
                actorLoop@ while (true) {
                    // Calls ec.y_2.f with the actor scope's context at the start of every pass,
                    // before any receive is tried.
                    ec.y_2.f((actor.b as ec.v_2).c())
                    val consumer = actor.c as MultiSourceSuspendLambda
                    val channel = actor.d as gc.c_2
                    // Stores the consumer and label 1 before receiving, so a suspended receive
                    // resumes into the label 1 branch with the element as result.
                    value = consumer
                    label = 1
                    // receives the next message from the channel, suspending until one arrives
                    val senders = gc.c_2.b
                    val receivers = gc.c_2.c
                    val receiveSegments = gc.c_2.g
                    var segment = receiveSegments.get(channel) as gc.k_2
                    // Loops while channel.t returns false for the current senders value; once it
                    // returns true, the exception from channel.p() is thrown after the loop.
                    while (!channel.t(senders.get(channel), true)) {
                        // Each attempt claims the next receive index and splits it into a segment
                        // id and a slot; for example, with a segment size of 32, index 70 maps to
                        // segment 2, slot 6. If the cached segment has another id, channel.n looks
                        // up the right one, and a null result restarts the attempt with a new
                        // index.
                        val index = receivers.getAndIncrement(channel)
                        val segmentSize = gc.e_2.b
                        val segmentId = index / segmentSize
                        val slot = (index % segmentSize).toInt()
                        if (segment.c != segmentId) {
                            val found = channel.n(segmentId, segment) ?: continue
                            segment = found
                        }
                        // First try, without a continuation; the result is compared with three
                        // markers from gc.e_2 to decide whether to skip the slot, retry with a
                        // continuation, or take the element.
                        var element = channel.B(segment, slot, index, null)
                        val suspendMarker = gc.e_2.m
                        // Without a continuation, getting the m marker back is treated as
                        // impossible and throws.
                        if (element === suspendMarker) {
                            throw IllegalStateException("unexpected")
                        }
                        val failedMarker = gc.e_2.o
                        // For the o marker the slot is skipped: segment.a is called only if the
                        // index is below channel.r(), and the loop moves on to a new index.
                        if (element === failedMarker) {
                            if (index < channel.r()) {
                                segment.a()
                            }
                            continue
                        }
                        // For the n marker the same slot is tried again with a continuation
                        // obtained through ec.y_2.k and r6.a_2.a; the element then comes from
                        // continuation.r().
                        if (element === gc.e_2.n) {
                            val continuation = ec.y_2.k(r6.a_2.a(this))
                            try {
                                val received = channel.B(segment, slot, index, continuation)
                                if (received === suspendMarker) {
                                    // On the m marker, continuation.a receives the segment and
                                    // slot, and no element is delivered at this point.
                                    continuation.a(segment, slot)
                                } else if (received === failedMarker) {
                                    if (index < channel.r()) {
                                        segment.a()
                                    }
                                    // On the o marker the index loop is repeated, now passing the
                                    // continuation on every try. When channel.t returns true, the
                                    // continuation resumes with channel.p() wrapped by v6_2.a. The
                                    // m marker hands it the slot, o moves to the next index, and n
                                    // throws. Any other result completes it through f after
                                    // target.a.
                                    var current = receiveSegments.get(channel) as gc.k_2
                                    while (true) {
                                        if (channel.t(senders.get(channel), true)) {
                                            continuation.resumeWith(v6_2.a(channel.p()))
                                            break
                                        }
                                        val nextIndex = receivers.getAndIncrement(channel)
                                        val nextSegmentSize = gc.e_2.b
                                        val nextSegmentId = nextIndex / nextSegmentSize
                                        val nextSlot = (nextIndex % nextSegmentSize).toInt()
                                        val target: gc.k_2
                                        if (current.c != nextSegmentId) {
                                            target = channel.n(nextSegmentId, current) ?: continue
                                        } else {
                                            target = current
                                        }
                                        val next = channel.B(target, nextSlot, nextIndex, continuation)
                                        if (next === gc.e_2.m) {
                                            continuation.a(target, nextSlot)
                                            break
                                        }
                                        if (next === gc.e_2.o) {
                                            if (nextIndex < channel.r()) {
                                                target.a()
                                            }
                                            current = target
                                            continue
                                        }
                                        if (next === gc.e_2.n) {
                                            throw IllegalStateException("unexpected")
                                        }
                                        target.a()
                                        continuation.f(next, null)
                                        break
                                    }
                                } else {
                                    segment.a()
                                    // An element came back directly, so segment.a is called and
                                    // the continuation completes with that element through f.
                                    continuation.f(received, null)
                                }
                            } catch (throwable: Throwable) {
                                // On any throwable, the continuation's z is called before the
                                // throwable is rethrown.
                                continuation.z()
                                throw throwable
                            }
                            // Reads the outcome from the continuation; it is compared with
                            // COROUTINE_SUSPENDED just below.
                            element = continuation.r()
                        } else {
                            // An element came back on the first try; segment.a is called for that
                            // slot before the element is used.
                            segment.a()
                        }
                        // A suspended receive returns here with value holding the consumer and
                        // label 1, and the label 1 branch resumes from that state.
                        if (element === suspended) return suspended
                        // Clears the consumer reference and moves to label 2 before calling the
                        // consumer, so a suspended consumer resumes into the branch that only
                        // decrements.
                        value = null
                        label = 2
                        if (consumer.invoke(element, this) === suspended) return suspended
                        // Same decrement as in the resumed branches; a count that is still
                        // non-zero sends control back to the top of actorLoop for the next
                        // element.
                        if (((actor.e as s7.c_2).a as AtomicInteger).decrementAndGet() == 0) return Unit
                        continue@actorLoop
                    }
                    // Reached when channel.t returns true before an element arrives; the loop then
                    // ends by throwing channel.p().
                    throw channel.p()
                }
            }
        }
    }
}
