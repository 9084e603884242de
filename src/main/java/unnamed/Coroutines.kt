/*
 * Holds small continuation and coroutine-context pieces, and passes values as Any? with failure
 * marked only by a FailureResult wrapper. ContinuationFrame.resumeWith feeds a step's outcome to
 * invokeSuspend and then to its caller, and AwaitCloseContinuation reenters
 * InternalUtils.awaitClose with itself as the frame. CancellableTask settles the race between
 * suspending and resuming, ResumeOnClose links a ProducerChannel's close to such a task, and
 * ContextFoldOp rebuilds contexts for children.
 */
package unnamed

import java.util.concurrent.atomic.AtomicIntegerFieldUpdater
import java.util.concurrent.atomic.AtomicReferenceFieldUpdater
import kotlin.coroutines.AbstractCoroutineContextElement
import kotlin.coroutines.Continuation
import kotlin.coroutines.ContinuationInterceptor
import kotlin.coroutines.CoroutineContext
import kotlin.coroutines.EmptyCoroutineContext
import kotlin.coroutines.intrinsics.COROUTINE_SUSPENDED
import kotlin.coroutines.jvm.internal.CoroutineStackFrame
import kotlinx.coroutines.CopyableThreadContextElement

// The coroutine machinery InternalUtils runs on.

class ActiveState private constructor() {
    override fun toString() = "Active"
    /**
     * A shared marker that a CancellableTask holds in state until resumeWith replaces it.
     */
    companion object { @JvmField val INSTANCE = ActiveState() }
}
object ReuseTokens { @JvmField val CLAIMED = NamedToken("REUSABLE_CLAIMED", 8) }

/** A sentinel value, known by its name. */
class NamedToken(val name: String, val kind: Int) {
    /**
     * Equality is by identity because equals is not overridden; the name only shows in text.
     */
    override fun toString() = name
}

object CoroutineSupport {
    @JvmField val CLOSED = NamedToken("CLOSED", 8)

    @JvmStatic
    fun intercepted(continuation: Continuation<Any?>): Continuation<Any?> =
        continuation.context[ContinuationInterceptor]?.interceptContinuation(continuation) ?: continuation
}

/** A failed result, kept in place of a value. */
class FailureResult(@JvmField val exception: Throwable)

object Results {
    @JvmStatic fun exceptionOrNull(result: Any?): Throwable? = (result as? FailureResult)?.exception
}

object Checks {
    @JvmStatic fun throwOnFailure(result: Any?) { if (result is FailureResult) throw result.exception }
    @JvmStatic fun areEqual(first: Any?, second: Any?): Boolean = first == second
}

object Failures {
    @JvmStatic fun invalidState(state: Any?, message: String) { throw IllegalStateException(message + state) }
    @JvmStatic fun invalidArgument(message: String) { throw IllegalArgumentException(message) }
}

/**
 * Turns a Result into the raw form used here: a failure becomes a FailureResult and a success
 * becomes its value, which may be null.
 */
private fun Result<Any?>.raw(): Any? = exceptionOrNull()?.let { FailureResult(it) } ?: getOrNull()

/** A suspended call's frame: runs invokeSuspend on resume and hands its value to the caller. */
abstract class ContinuationFrame(@JvmField val completion: Continuation<Any?>) : Continuation<Any?>, CoroutineStackFrame {
    override val context: CoroutineContext get() = completion.context
    override val callerFrame: CoroutineStackFrame? get() = completion as? CoroutineStackFrame
    override fun getStackTraceElement(): StackTraceElement? = null

    abstract fun invokeSuspend(result: Any?): Any?

    override fun resumeWith(result: Result<Any?>) {
        // An exception from the step ends this frame: the caller is resumed with the failure and
        // nothing else runs.
        val outcome = try {
            invokeSuspend(result.raw())
        } catch (e: Throwable) {
            completion.resumeWith(Result.failure(e))
            return
        }
        // COROUTINE_SUSPENDED means the step will resume this frame later, so the caller must not
        // be resumed now.
        if (outcome !== COROUTINE_SUSPENDED) completion.resumeWith(Result.success(outcome))
    }
}

fun interface CloseBlock {
    fun run()
}

/** The frame of InternalUtils.awaitClose. */
class AwaitCloseContinuation(completion: ContinuationFrame) : ContinuationFrame(completion) {
    @JvmField var label = 0
    @JvmField var result: Any? = null
    lateinit var block: CloseBlock

    override fun invokeSuspend(result: Any?): Any? {
        this.result = result
        // Sets the sign bit and keeps the lower bits, e.g. a label of 1 becomes Int.MIN_VALUE + 1.
        label = label or Int.MIN_VALUE
        // Needs a ProducerChannel in the context, or else the !! throws; block must be set before
        // the first resume, or reading it throws.
        return InternalUtils.awaitClose(context[JobHandle.KEY]!!, block, this)
    }
}

interface JobHandle {
    companion object KEY : CoroutineContext.Key<ProducerChannel>
}

/** The context element of a producer: runs its close handler once, when it is closed. */
class ProducerChannel : AbstractCoroutineContextElement(JobHandle.KEY) {
    private var closed = false
    private var cause: Throwable? = null
    private var onClose: ((Throwable?) -> Unit)? = null

    fun invokeOnClose(handler: (Throwable?) -> Unit) {
        // Only one handler is kept: a later call replaces an earlier one, and after close the
        // handler runs at once with the stored cause.
        if (closed) handler(cause) else onClose = handler
    }

    fun close(cause: Throwable?) {
        // A second close is ignored, so the handler runs at most once and the first cause wins.
        if (closed) return
        closed = true
        this.cause = cause
        onClose?.invoke(cause)
        onClose = null
    }
}

class ResumeOnClose(private val task: CancellableTask) : (Throwable?) -> Unit {
    /**
     * Resumes with Unit whatever the cause, so a close with an error still resumes the task
     * normally.
     */
    override fun invoke(cause: Throwable?) = task.resumeWith(Result.success(Unit))
}

class CompletedState(@JvmField val result: Any?, @JvmField val idempotentResume: Any?)

/**
 * A continuation that may be resumed before or after its caller suspends on it: whichever comes
 * second resumes the delegate or returns the result.
 */
class CancellableTask(@JvmField val delegate: Continuation<Any?>, @JvmField val resumeMode: Int) : Continuation<Any?> {
    /**
     * The top bits (decision ushr 29) hold 0 for undecided, 1 for suspended or 2 for resumed, and
     * every compare-and-set carries the low bits under the UNDECIDED mask through. At the start,
     * UNDECIDED ushr 29 is 0.
     */
    @Volatile @JvmField var decision = UNDECIDED
    @Volatile @JvmField var state: Any? = ActiveState.INSTANCE
    private var parentHandle: ProducerChannel? = null

    override val context: CoroutineContext get() = delegate.context

    fun initCancellability() {
        parentHandle = context[JobHandle.KEY]
    }

    fun detachChild() {
        parentHandle = null
    }

    fun getResult(): Any? {
        while (true) {
            val current = decision
            if (current ushr 29 == RESUMED) break
            // When the caller gets here first, this marks the task suspended (UNDECIDED becomes (1
            // shl 29) or UNDECIDED) and tells the caller to suspend. A failed compare-and-set
            // means resumeWith raced in, so the loop reads the decision again.
            if (DECISION_UPDATER.compareAndSet(this, current, (SUSPENDED shl 29) or (current and UNDECIDED))) {
                return COROUTINE_SUSPENDED
            }
        }
        val result = (state as CompletedState).result
        Checks.throwOnFailure(result)
        return result
    }

    override fun resumeWith(result: Result<Any?>) {
        // State is written before the decision changes, so a getResult that sees RESUMED always
        // finds the CompletedState.
        state = CompletedState(result.raw(), null)
        while (true) {
            val current = decision
            // The caller has already suspended, so the delegate is resumed now; otherwise the
            // result waits for getResult.
            if (current ushr 29 == SUSPENDED) return delegate.resumeWith(result)
            if (DECISION_UPDATER.compareAndSet(this, current, (RESUMED shl 29) or (current and UNDECIDED))) return
        }
    }

    companion object {
        const val UNDECIDED = 536870911
        private const val SUSPENDED = 1
        private const val RESUMED = 2

        @JvmField
        val DECISION_UPDATER: AtomicIntegerFieldUpdater<CancellableTask> =
            AtomicIntegerFieldUpdater.newUpdater(CancellableTask::class.java, "decision")

        @JvmField
        val STATE_UPDATER: AtomicReferenceFieldUpdater<CancellableTask, Any?> =
            AtomicReferenceFieldUpdater.newUpdater(CancellableTask::class.java, Any::class.java, "state")
    }
}

/** A continuation that may hold a reusable CancellableTask. */
class DispatchedContinuable(@JvmField val continuation: Continuation<Any?>) : Continuation<Any?> by continuation {
    @Volatile @JvmField var reusable: Any? = null

    override fun toString() = "DispatchedContinuable[" + InternalUtils.toDebugString(continuation) + "]"

    companion object {
        @JvmField
        val REUSABLE_UPDATER: AtomicReferenceFieldUpdater<DispatchedContinuable, Any?> =
            AtomicReferenceFieldUpdater.newUpdater(DispatchedContinuable::class.java, Any::class.java, "reusable")
    }
}

/**
 * Kind 2: whether any element is copyable. Kinds 3 and 4: the context rebuilt element by element.
 * Kind 4 adds each copyable one as its copy for a child. Kind 3 merges a copyable one with the
 * element of the same key in [leftover], which it then drops from [leftover], or else adds it as its
 * copy for a child when [newChild] is set and unchanged when not.
 */
@OptIn(kotlinx.coroutines.ExperimentalCoroutinesApi::class, kotlinx.coroutines.DelicateCoroutinesApi::class)
class ContextFoldOp(
    private val kind: Int,
    var leftover: CoroutineContext = EmptyCoroutineContext,
    private val newChild: Boolean = true,
) : (Any?, CoroutineContext.Element) -> Any? {
    @Suppress("UNCHECKED_CAST")
    override fun invoke(acc: Any?, element: CoroutineContext.Element): Any? {
        // Kind 2 folds to a Boolean that stays true once any copyable element has been seen.
        if (kind == 2) return acc as Boolean || element is CopyableThreadContextElement<*>
        if (element !is CopyableThreadContextElement<*>) return (acc as CoroutineContext) + element
        val match = if (kind == 3) leftover[element.key] else null
        if (match == null) {
            // Kind 4 always copies; kind 3 copies only when newChild is set.
            return (acc as CoroutineContext) + (if (kind == 4 || newChild) element.copyForChild() else element)
        }
        // After the fold, leftover holds just the elements that no copyable element matched, e.g.
        // a leftover of {A, B} and a copyable A leave {B}.
        leftover = leftover.minusKey(element.key)
        return (acc as CoroutineContext) + (element as CopyableThreadContextElement<Any?>).mergeForChild(match)
    }
}

class ContextMarker : AbstractCoroutineContextElement(KEY) {
    companion object KEY : CoroutineContext.Key<ContextMarker>
}

open class SegmentNode
