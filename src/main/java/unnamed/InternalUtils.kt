/*
 * Collects helpers in one companion object: coroutine plumbing (debug labels, an awaitClose
 * suspension, reusable cancellable tasks, context merging and closed-sentinel checks),
 * little-endian and deflate byte I/O, lookup over parallel hash and key arrays, deep equality and
 * hashing, Android version checks, and registration of the geocoder message channels. Some helpers
 * are built on others: readLittleEndian reads through readBytes, and indexOfKey starts from
 * binarySearch. deepEquals treats negative and positive zero as equal and NaN as equal to NaN, and
 * deepHashCode normalizes the same way so that values it calls equal hash alike. Subclasses of the
 * abstract class supply the string codec and flag hooks declared at the end.
 */
package unnamed

import android.os.Build
import android.os.ext.SdkExtensions
import android.provider.MediaStore
import java.io.ByteArrayOutputStream
import java.io.FileInputStream
import java.io.IOException
import java.io.InputStream
import java.lang.reflect.Method
import java.util.ConcurrentModificationException
import java.util.zip.DataFormatException
import java.util.zip.Deflater
import java.util.zip.DeflaterOutputStream
import java.util.zip.Inflater
import kotlin.coroutines.Continuation
import kotlin.coroutines.CoroutineContext
import kotlin.coroutines.EmptyCoroutineContext
import kotlin.coroutines.intrinsics.COROUTINE_SUSPENDED
import kotlin.coroutines.jvm.internal.CoroutineStackFrame
import kotlin.jvm.internal.ClassBasedDeclarationContainer
import kotlin.reflect.KClass

abstract class InternalUtils {
    companion object {
        /**
         * Both start as null and are vars, so any caller can reassign them.
         */
        @JvmField
        var reflectedClass: Class<*>? = null
        @JvmField
        var reflectedMethod: Method? = null
        @JvmField
        val resumeToken: NamedToken = NamedToken("RESUME_TOKEN", 8)
        /**
         * Zero-length arrays hold no elements that could change, so these single instances can be
         * handed out wherever an empty array is needed.
         */
        @JvmField
        val emptyIntArray = IntArray(0)
        @JvmField
        val emptyObjectArray = arrayOfNulls<Any>(0)
        /**
         * A fixed val, while lastState below starts null and is a var that can be reassigned.
         */
        @JvmField
        val defaultConfig = ConfigValue(null, null, null, 25, false)
        @JvmField
        var lastState: ConfigValue? = null
        /**
         * Each token is built once here, so its single instance can serve as a distinct marker.
         */
        @JvmField
        val noneToken: NamedToken = NamedToken("NONE", 8)
        @JvmField
        val pendingToken: NamedToken = NamedToken("PENDING", 8)
        /**
         * Each entry pairs a feature name with a Long; get_current_location carries 2 and every
         * other entry carries 1.
         */
        @JvmField
        val features: Array<FeatureSpec> = arrayOf(
            FeatureSpec("name_ulr_private", 1L),
            FeatureSpec("name_sleep_segment_request", 1L),
            FeatureSpec("get_last_activity_feature_id", 1L),
            FeatureSpec("support_context_feature_id", 1L),
            FeatureSpec("get_current_location", 2L),
            FeatureSpec("get_last_location_with_request", 1L),
            FeatureSpec("set_mock_mode_with_callback", 1L),
            FeatureSpec("set_mock_location_with_callback", 1L),
            FeatureSpec("inject_location_with_callback", 1L),
            FeatureSpec("location_updates_with_callback", 1L),
            FeatureSpec("use_safe_parcelable_in_intents", 1L),
            FeatureSpec("flp_debug_updates", 1L),
            FeatureSpec("google_location_accuracy_enabled", 1L),
            FeatureSpec("geofences_with_callback", 1L),
            FeatureSpec("location_enabled", 1L),
        )

        /**
         * Builds a label for a continuation: dispatched ones use their own toString, and others
         * get toString plus '@' and the identity hash in hex, such as 'MyCont@1a2b'.
         */
        @JvmStatic
        fun toDebugString(continuation: Continuation<Any?>): String {
            if (continuation is DispatchedContinuable) {
                return continuation.toString()
            }
            // A throwing toString is captured as a FailureResult rather than propagated, so a
            // misbehaving toString cannot break the label.
            val attempt: Any = try {
                continuation.toString() + "@" + identityHexString(continuation)
            } catch (th: Throwable) {
                FailureResult(th)
            }
            // On failure the class name takes the place of toString, keeping the same '@' plus
            // identity-hash suffix.
            return (if (Results.exceptionOrNull(attempt) != null) (continuation.javaClass.getName() + "@" + identityHexString(continuation))
            else attempt) as String
        }

        @JvmStatic
        fun walkCallerFrames(frame: ContinuationFrame, context: CoroutineContext) {
            var current: CoroutineStackFrame? = frame
            if (context.get(ContextMarker.KEY) != null) {
                while (current != null) {
                    current = current.callerFrame
                }
            }
        }

        /**
         * Writes the low byteCount bytes of value, least significant first, in a single write; for
         * value 0x1234 and byteCount 2 the stream receives 0x34 and then 0x12.
         */
        @JvmStatic
        @Throws(IOException::class)
        fun writeLittleEndian(byteArrayOutputStream: ByteArrayOutputStream, value: Long, byteCount: Int) {
            val buffer = ByteArray(byteCount)
            for (index in 0 until byteCount) {
                buffer[index] = ((value shr (index * 8)) and 255L).toByte()
            }
            byteArrayOutputStream.write(buffer)
        }

        /**
         * Keeps only the low 16 bits: 70000 (0x11170) is written as 0x70, 0x11, and the bit above
         * them is dropped.
         */
        @JvmStatic
        @Throws(IOException::class)
        fun writeUInt16(byteArrayOutputStream: ByteArrayOutputStream, value: Int) {
            writeLittleEndian(byteArrayOutputStream, value.toLong(), 2)
        }

        /**
         * Uses System.identityHashCode, so the text ignores any overridden hashCode; a null
         * argument gives 0, shown as '0'.
         */
        @JvmStatic
        fun identityHexString(o: Any?): String {
            return Integer.toHexString(System.identityHashCode(o))
        }

        // Suspends until the producer channel is closed, then runs the given block.
        @JvmStatic
        fun awaitClose(
            scope: ProducerChannel, block: CloseBlock, continuation: ContinuationFrame
        ): Any? {
            var onClose = block
            val frame: AwaitCloseContinuation
            // A set sign bit marks a frame that is resuming this call, and clearing the bit
            // restores the real label. Any other continuation belongs to the caller, so a fresh
            // frame wraps it and starts at label 0.
            if (continuation is AwaitCloseContinuation && (continuation.label and Int.MIN_VALUE) != 0) {
                continuation.label -= Int.MIN_VALUE
                frame = continuation
            } else {
                frame = AwaitCloseContinuation(continuation)
            }
            val result = frame.result
            val label = frame.label
            // Label 1 is the resumption after the close wait: the block saved in the frame
            // replaces the argument, and a failed result still runs the block before the exception
            // propagates.
            if (label != 0) {
                if (label != 1) {
                    StubHandler.illegalState("call to 'resume' before 'invoke' with coroutine")
                    return null
                }
                onClose = frame.block
                try {
                    Checks.throwOnFailure(result)
                } catch (e: Throwable) {
                    onClose.run()
                    throw e
                }
            } else {
                Checks.throwOnFailure(result)
                // Only the coroutine whose Job element is this very channel scope may wait, and
                // the check is by identity.
                if (frame.context.get(JobHandle.KEY) !== scope) {
                    StubHandler.illegalState("awaitClose() can only be invoked from the producer context")
                    return null
                }
                val outcome: Any?
                try {
                    // Block and label are saved before suspending so that the resumed call at
                    // label 1 can find the block again.
                    frame.block = onClose
                    frame.label = 1
                    val cancellable = CancellableTask(CoroutineSupport.intercepted(frame), 1)
                    cancellable.initCancellability()
                    // The close handler resumes the cancellable task; getResult reports
                    // COROUTINE_SUSPENDED while the task is still waiting.
                    scope.invokeOnClose(ResumeOnClose(cancellable))
                    outcome = cancellable.getResult()
                } catch (e: Throwable) {
                    // A failure while setting up the wait runs the block before rethrowing, so the
                    // cleanup is not skipped.
                    onClose.run()
                    throw e
                }
                // Suspending leaves the block unrun; it runs on the later resumption, through the
                // label 1 path.
                if (outcome === COROUTINE_SUSPENDED) {
                    return COROUTINE_SUSPENDED
                }
            }
            // Reached once the wait has finished without error, on either path.
            onClose.run()
            return Unit
        }

        /**
         * Searches the first size entries of an ascending array and returns the index of a match,
         * or the inverse of the insertion point when the target is absent. For example, hashes [3,
         * 7, 9] with target 8 end with low at 2 and return -3; inside a run of duplicates, any
         * matching index may be returned.
         */
        @JvmStatic
        fun binarySearch(hashes: IntArray, size: Int, target: Int): Int {
            var low = 0
            var high = size - 1
            while (low <= high) {
                // The unsigned shift halves the sum without going negative, even when low + high
                // exceeds Int.MAX_VALUE.
                val mid = (low + high) ushr 1
                val midValue = hashes[mid]
                if (midValue < target) {
                    low = mid + 1
                } else {
                    if (midValue <= target) {
                        return mid
                    }
                    high = mid - 1
                }
            }
            // low.inv() equals -(low + 1), which is negative because low is never below 0, so
            // callers recover the insertion point by applying inv() again.
            return low.inv()
        }

        @JvmStatic
        @Throws(IOException::class)
        fun compress(data: ByteArray): ByteArray {
            // Deflates data at the fastest level into a zlib-wrapped array. The Deflater is passed
            // in explicitly, so closing the stream does not release it; end() in the finally block
            // frees its native memory.
            val deflater = Deflater(Deflater.BEST_SPEED)
            val byteArrayOutputStream = ByteArrayOutputStream()
            try {
                val deflaterOutputStream = DeflaterOutputStream(byteArrayOutputStream, deflater)
                try {
                    deflaterOutputStream.write(data)
                    // Closing finishes the deflate stream and flushes its trailing bytes; reading
                    // the output before this would give an incomplete stream.
                    deflaterOutputStream.close()
                } catch (t: Throwable) {
                    try {
                        // Close is still attempted after a failed write, and its own failure is
                        // attached as suppressed, so the original error is the one that
                        // propagates.
                        deflaterOutputStream.close()
                    } catch (suppressed: Throwable) {
                        t.addSuppressed(suppressed)
                    }
                    throw t
                }
            } finally {
                deflater.end()
            }
            return byteArrayOutputStream.toByteArray()
        }

        // Shifts a 16-byte block left by one bit, folding the carry back in with 0x87.
        @JvmStatic
        fun doubleBlock(block: ByteArray): ByteArray? {
            // Only 16-byte blocks are accepted; any other size reports invalidArgument and
            // otherwise returns null.
            if (block.size != 16) {
                Failures.invalidArgument("value must be a block.")
                return null
            } else {
                val doubled = ByteArray(16)
                for (i in 0 until 16) {
                    // Each output byte is its input byte shifted left with the low bit cleared;
                    // the top bit of the next byte is then ORed in, so bits carry across byte
                    // boundaries toward index 0.
                    doubled[i] = ((block[i].toInt() shl 1) and 254).toByte()
                    if (i < 15) {
                        doubled[i] = (((block[i + 1].toInt() shr 7) and 1) or doubled[i].toInt()).toByte()
                    }
                }
                // toInt sign-extends block[0], so shr 7 gives -1 when its top bit is set and 0
                // otherwise; masking with 135 therefore XORs 0x87 into the last byte only when a
                // bit was shifted out. For example, a block whose first byte is 0x80 and whose
                // other bytes are 0 becomes all zeros except a last byte of 0x87.
                doubled[15] = (((block[0].toInt() shr 7) and 135) xor doubled[15].toInt()).toByte()
                return doubled
            }
        }

        /**
         * Compares values structurally. The same reference counts as equal, and a single null as
         * unequal. Primitive arrays compare by content, object arrays and lists element by element
         * with recursion, and maps by matching keys. Double and Float follow doubleEquals and
         * floatEquals. Mismatched container kinds, such as an Array and a List, fall through to
         * ==.
         */
        @JvmStatic
        fun deepEquals(first: Any?, second: Any?): Boolean {
            if (first === second) {
                return true
            }
            if (first == null || second == null) {
                return false
            }
            if (first is ByteArray && second is ByteArray) {
                return first.contentEquals(second)
            }
            if (first is kotlin.IntArray && second is kotlin.IntArray) {
                return first.contentEquals(second)
            }
            if (first is kotlin.LongArray && second is kotlin.LongArray) {
                return first.contentEquals(second)
            }
            if (first is kotlin.DoubleArray && second is kotlin.DoubleArray) {
                if (first.size != second.size) {
                    return false
                } else {
                    for (i in first.indices) {
                        if (!doubleEquals(first[i], second[i])) {
                            return false
                        }
                    }
                    return true
                }
            } else if (first is kotlin.FloatArray && second is kotlin.FloatArray) {
                if (first.size != second.size) {
                    return false
                } else {
                    for (i in first.indices) {
                        if (!floatEquals(first[i], second[i])) {
                            return false
                        }
                    }
                    return true
                }
            } else if (first is kotlin.Array<*> && second is kotlin.Array<*>) {
                if (first.size != second.size) {
                    return false
                } else {
                    for (i in first.indices) {
                        if (!deepEquals(first[i], second[i])) {
                            return false
                        }
                    }
                    return true
                }
            } else if (first is kotlin.collections.List<*> && second is kotlin.collections.List<*>) {
                if (first.size != second.size) {
                    return false
                } else {
                    val iterator = first.iterator()
                    val iterator2 = second.iterator()
                    // The sizes already match, so both iterators run out together.
                    while (iterator.hasNext() && iterator2.hasNext()) {
                        if (!deepEquals(iterator.next(), iterator2.next())) {
                            return false
                        }
                    }
                    return true
                }
            } else if (first is kotlin.collections.Map<*, *> && second is kotlin.collections.Map<*, *>) {
                if (first.size != second.size) {
                    return false
                } else {
                    // Each key of first is found by a linear deepEquals scan over the entries of
                    // second, so keys that are arrays still match by content. The cost grows with
                    // the square of the map size, and a key missing from second returns false.
                    for (entry in first.entries) {
                        val key = entry.key
                        val iterator = second.entries.iterator()
                        var match: kotlin.collections.Map.Entry<Any?, Any?>
                        do {
                            if (!iterator.hasNext()) {
                                return false
                            }
                            match = iterator.next()
                        } while (!deepEquals(key, match.key))
                        if (!deepEquals(entry.value, match.value)) {
                            return false
                        }
                    }
                    return true
                }
            } else {
                // Boxed Double and Float scalars follow the same zero and NaN rules; everything
                // else uses equals.
                return if (first is Double && second is Double) {
                    doubleEquals(first, second)
                } else if (first is Float && second is Float) {
                    floatEquals(first, second)
                } else {
                    first == second
                }
            }
        }

        /**
         * The == 0.0 test is also true for -0.0, so both zeros are rewritten to 0.0 before
         * comparing.
         */
        @JvmStatic
        fun doubleEquals(first: Double, second: Double): Boolean {
            var normalized = first
            var normalized2 = second
            if (normalized == 0.0) {
                normalized = 0.0
            }
            if (normalized2 == 0.0) {
                normalized2 = 0.0
            }
            // IEEE comparison makes NaN unequal to itself, hence the explicit NaN test; as a
            // result doubleEquals(NaN, NaN) is true, and so is doubleEquals(-0.0, 0.0).
            if (normalized == normalized2 || (java.lang.Double.isNaN(normalized) && java.lang.Double.isNaN(normalized2))) {
                return true
            }
            return false
        }

        /**
         * True on API 36 or later regardless of fallback; on older releases the result is
         * fallback.
         */
        @JvmStatic
        fun isAtLeastApi36Or(fallback: Boolean): Boolean {
            return Build.VERSION.SDK_INT >= 36 || fallback
        }

        /**
         * Float counterpart of doubleEquals, with the same zero and NaN rules.
         */
        @JvmStatic
        fun floatEquals(first: Float, second: Float): Boolean {
            var normalized = first
            var normalized2 = second
            if (normalized == 0.0f) {
                normalized = 0.0f
            }
            if (normalized2 == 0.0f) {
                normalized2 = 0.0f
            }
            return if (normalized == normalized2 || (java.lang.Float.isNaN(normalized) && java.lang.Float.isNaN(
                    normalized2
                ))
            ) {
                true
            } else false
        }

        /**
         * When neither context reports a match under fold operation 2, a plain plus is enough, and
         * elements of other replace same-key elements of context. Otherwise context is folded
         * through a ContextFoldOp that holds other and flag and collects a leftover context. That
         * leftover is folded again only when other itself matched, and the two results are joined
         * with plus.
         */
        @JvmStatic
        fun mergeContexts(context: CoroutineContext, other: CoroutineContext, flag: Boolean): CoroutineContext {
            val hasMatch = context.fold(false, ContextFoldOp(2)) as Boolean
            val otherHasMatch = other.fold(false, ContextFoldOp(2)) as Boolean
            if (!hasMatch && !otherHasMatch) {
                return context.plus(other)
            }
            val foldOp = ContextFoldOp(3, other, flag)
            val empty = EmptyCoroutineContext
            return (context.fold(empty, foldOp) as CoroutineContext).plus(
                (if (otherHasMatch) foldOp.leftover.fold(empty, ContextFoldOp(4)) else foldOp.leftover) as CoroutineContext
            )
        }

        /**
         * Maps a primitive Java class to its boxed wrapper: Int::class, whose Java class is int,
         * gives java.lang.Integer. Non-primitive classes come back unchanged.
         */
        @JvmStatic
        fun javaObjectType(type: KClass<*>): Class<*> {
            val javaClass: Class<*> = (type as ClassBasedDeclarationContainer).jClass
            if (javaClass.isPrimitive) {
                when (javaClass.getName()) {
                    "double" -> return java.lang.Double::class.java
                    "int" -> return java.lang.Integer::class.java
                    "byte" -> return java.lang.Byte::class.java
                    "char" -> return java.lang.Character::class.java
                    "long" -> return java.lang.Long::class.java
                    "void" -> return java.lang.Void::class.java
                    "boolean" -> return java.lang.Boolean::class.java
                    "float" -> return java.lang.Float::class.java
                    "short" -> return java.lang.Short::class.java
                    else -> {}
                }
            }
            return javaClass
        }

        /**
         * Hash partner of deepEquals: content hashes for primitive arrays, 31-based element
         * hashing for object arrays and lists, and an order-independent sum over map entries, so
         * values that deepEquals calls equal hash alike.
         */
        @JvmStatic
        fun deepHashCode(o: Any?): Int {
            if (o == null) {
                return 0
            }
            if (o is ByteArray) {
                return o.contentHashCode()
            }
            if (o is kotlin.IntArray) {
                return o.contentHashCode()
            }
            if (o is kotlin.LongArray) {
                return o.contentHashCode()
            }
            if (o is kotlin.DoubleArray) {
                var hash = 1
                for (d in o) {
                    var value = d
                    // -0.0 is rewritten to 0.0 because the two have different bit patterns, while
                    // doubleEquals treats them as equal.
                    if (value == 0.0) {
                        value = 0.0
                    }
                    val bits = java.lang.Double.doubleToLongBits(value)
                    // Folds the high and low halves of the 64-bit pattern, the same mix that the
                    // scalar Double branch uses.
                    hash = (hash * 31) + ((bits shr 32).toInt() xor bits.toInt())
                }
                return hash
            } else if (o is kotlin.FloatArray) {
                var hash = 1
                for (f in o) {
                    var value = f
                    if (value == 0.0f) {
                        value = 0.0f
                    }
                    hash = (hash * 31) + java.lang.Float.floatToIntBits(value)
                }
                return hash
            } else if (o is kotlin.Array<*>) {
                var hash = 1
                for (element in o) {
                    hash = (hash * 31) + deepHashCode(element)
                }
                return hash
            } else if (o is kotlin.collections.List<*>) {
                var hash = 1
                for (element in o) {
                    hash = (hash * 31) + deepHashCode(element)
                }
                return hash
            } else if (o is kotlin.collections.Map<*, *>) {
                var hash = 0
                for (entry in o.entries) {
                    // Each entry contributes its key hash times 31, XORed with its value hash,
                    // since multiplication binds tighter than xor; adding the contributions makes
                    // the total independent of iteration order.
                    hash += deepHashCode(
                        entry.key
                    ) * 31 xor deepHashCode(entry.value)
                }
                return hash
            } else {
                return if (o is Double) {
                    var value = o as Double
                    if (value == 0.0) {
                        value = 0.0
                    }
                    // doubleToLongBits gives every NaN the same pattern, so all NaNs hash alike,
                    // in line with doubleEquals.
                    val bits = java.lang.Double.doubleToLongBits(value)
                    (bits xor (bits ushr 32)).toInt()
                } else if (o is Float) {
                    var value = o as Float
                    if (value == 0.0f) {
                        value = 0.0f
                    }
                    java.lang.Float.floatToIntBits(value)
                } else {
                    o.hashCode()
                }
            }
        }

        /**
         * Returns the requested maxItems when it is below the system limit, and the system limit
         * otherwise. With a system limit of 100, a request of 5 gives 5, a request of 500 gives
         * 100, and no request gives 100.
         */
        @JvmStatic
        fun getPickImagesLimit(options: PickerOptions): Int {
            val requested = options.maxItems
            val sdkInt = Build.VERSION.SDK_INT
            // getPickImagesMaxLimit is queried on API 33 and later, or on API 30 to 32 when the R
            // SDK extension is at least 2; elsewhere there is no system cap. Testing sdkInt < R
            // first keeps SdkExtensions, which exists only from API 30, from being called on older
            // releases.
            val systemLimit: Int =
                if (sdkInt < Build.VERSION_CODES.TIRAMISU && (sdkInt < Build.VERSION_CODES.R || SdkExtensions.getExtensionVersion(Build.VERSION_CODES.R) < 2)) Int.MAX_VALUE
                else MediaStore.getPickImagesMaxLimit()
            if (requested != null && requested < systemLimit) {
                return Math.toIntExact(requested)
            }
            return systemLimit
        }

        /**
         * A plain continuation gets a new task. A dispatched one first tries to take over a task
         * parked in its reusable slot and reset it, and falls back to a new task when none can be
         * taken.
         */
        @JvmStatic
        fun getOrCreateCancellable(continuation: Continuation<Any?>): CancellableTask? {
            if (continuation !is DispatchedContinuable) {
                return CancellableTask(continuation, 1)
            }
            val claimed = ReuseTokens.CLAIMED
            val updater = DispatchedContinuable.REUSABLE_UPDATER
            var reusable: CancellableTask?
            loop@ while (true) {
                // Slot states: null means nothing is parked, and a CancellableTask can be claimed
                // for reuse. The CLAIMED marker or a Throwable makes the loop spin until the slot
                // changes, and anything else is reported as an inconsistent state.
                val state = updater.get(continuation)
                if (state == null) {
                    // An empty slot is marked claimed, and a new task is built at the end.
                    updater.set(continuation, claimed)
                    reusable = null
                    break
                }
                if (state is CancellableTask) {
                    do {
                        // The compare-and-set retries while the slot still holds the same task; if
                        // another thread changed the slot meanwhile, the outer loop reads it
                        // again.
                        if (updater.compareAndSet(continuation, state, claimed)) {
                            reusable = state
                            break@loop
                        }
                    } while (updater.get(continuation) === state)
                    continue
                }
                if (state !== claimed && state !is Throwable) {
                    Failures.invalidState(state, "Inconsistent state ")
                    return null
                }
            }
            if (reusable != null) {
                val stateUpdater = CancellableTask.STATE_UPDATER
                val taskState = stateUpdater.get(reusable)
                var result: CancellableTask? = null
                // A parked task that completed with an idempotent resume is not reused: it is
                // detached, and a new task is built instead.
                if (taskState is CompletedState && taskState.idempotentResume != null) {
                    reusable.detachChild()
                } else {
                    // Reuse resets the decision to UNDECIDED and the state to active, so the task
                    // starts over like a newly built one.
                    CancellableTask.DECISION_UPDATER.set(reusable, CancellableTask.UNDECIDED)
                    stateUpdater.set(reusable, ActiveState.INSTANCE)
                    result = reusable
                }
                if (result != null) {
                    return result
                }
            }
            return CancellableTask(continuation, 2)
        }

        /**
         * The CLOSED sentinel holds no segment and is reported as an illegal state; any other
         * value must be a SegmentNode, or the cast throws.
         */
        @JvmStatic
        fun getSegment(value: Any?): SegmentNode? {
            if (value !== CoroutineSupport.CLOSED) {
                return value as SegmentNode
            }
            StubHandler.illegalState("Does not contain segment")
            return null
        }

        /**
         * Finds key in a store whose hashes array is sorted and parallel to keys. Returns the
         * key's index, or a negative value whose inv() is the insertion point. Hashes can repeat,
         * so the binary search may land anywhere in a run of equal hashes; the code then scans
         * forward and backward through that run, comparing keys.
         */
        @JvmStatic
        fun indexOfKey(store: HashedKeyArray, key: Any?, hash: Int): Int {
            val size: Int = store.size
            if (size == 0) {
                return -1
            }
            var index: Int
            try {
                // An index past the end of hashes means size and the arrays disagree, as when the
                // store changes during the call, so it is reported as
                // ConcurrentModificationException.
                index = binarySearch(store.hashes, size, hash)
            } catch (e: IndexOutOfBoundsException) {
                throw ConcurrentModificationException()
            }
            // A negative index means no entry has this hash, so the insertion point from
            // binarySearch is returned directly.
            if (index < 0 || Checks.areEqual(key, store.keys[index])) {
                return index
            }
            var end = index + 1
            while (end < size && store.hashes[end] == hash) {
                if (Checks.areEqual(key, store.keys[end])) {
                    return end
                }
                end++
            }
            // The backward scan starts just before the first probed slot, which was already
            // compared.
            index--
            while (index >= 0 && store.hashes[index] == hash) {
                if (Checks.areEqual(key, store.keys[index])) {
                    return index
                }
                index--
            }
            // When the key is not found, the insertion point is after the equal-hash run. For
            // example, hashes [2, 5, 5, 8] and an absent key with hash 5: the search lands on
            // index 1, end stops at 3, and the result is -4.
            return end.inv()
        }

        /**
         * Identity check against the shared CLOSED sentinel, the same marker that getSegment
         * rejects.
         */
        @JvmStatic
        fun isClosed(o: Any?): Boolean {
            return o === CoroutineSupport.CLOSED
        }

        /**
         * Reads exactly length bytes, looping because one read may deliver fewer bytes than asked.
         * End of stream before that is an illegal state, and a length of 0 returns an empty array
         * without touching the stream.
         */
        @JvmStatic
        @Throws(IOException::class)
        fun readBytes(inputStream: InputStream, length: Int): ByteArray? {
            val bytes = ByteArray(length)
            var offset = 0
            while (offset < length) {
                val read = inputStream.read(bytes, offset, length - offset)
                if (read < 0) {
                    StubHandler.illegalState("Not enough bytes to read: $length")
                    return null
                }
                offset += read
            }
            return bytes
        }

        /**
         * Inflates compressedLength bytes of zlib data from the stream into an array of exactly
         * decompressedLength bytes. Input is fed 2048 bytes at a time, and the loop ends when the
         * inflater finishes, asks for a dictionary, or all expected compressed bytes have been
         * counted.
         */
        @JvmStatic
        @Throws(IOException::class)
        fun readCompressed(inputStream: FileInputStream, compressedLength: Int, decompressedLength: Int): ByteArray {
            val inflater = Inflater()
            try {
                val output = ByteArray(decompressedLength)
                val buffer = ByteArray(2048)
                var totalRead = 0
                var written = 0
                while (!inflater.finished() && !inflater.needsDictionary() && totalRead < compressedLength) {
                    val read = inputStream.read(buffer)
                    if (read < 0) {
                        throw
                        IllegalStateException("Invalid zip data. Stream ended after " + totalRead + " bytes. Expected " + compressedLength + " bytes")
                    }
                    inflater.setInput(buffer, 0, read)
                    try {
                        // Output goes after what earlier rounds produced and never past
                        // decompressedLength; inflation errors surface as IllegalStateException.
                        written += inflater.inflate(output, written, decompressedLength - written)
                        totalRead += read
                    } catch (e: DataFormatException) {
                        throw IllegalStateException(
                            e.message
                        )
                    }
                }
                // Both checks must pass: every expected compressed byte was consumed, and the
                // deflate stream reached its end. A dictionary request or a short stream fails
                // here.
                if (totalRead != compressedLength) {
                    throw IllegalStateException("Didn't read enough bytes during decompression. expected=" + compressedLength + " actual=" + totalRead)
                }
                if (!inflater.finished()) {
                    throw IllegalStateException("Inflater did not finish")
                }
                return output
            } finally {
                // end() releases the inflater's native memory whether the method returns or
                // throws.
                inflater.end()
            }
        }

        /**
         * Reads byteCount bytes and assembles them least significant first, the inverse of
         * writeLittleEndian; bytes 0x34, 0x12 with byteCount 2 give 0x1234.
         */
        @JvmStatic
        @Throws(IOException::class)
        fun readLittleEndian(inputStream: InputStream, byteCount: Int): Long {
            val bytes: ByteArray? = readBytes(inputStream, byteCount)
            var value = 0L
            for (index in 0 until byteCount) {
                // The and 255 undoes sign extension, so a byte of 0xFF adds 255 rather than -1.
                value += (bytes!![index].toLong() and 255L) shl ((index * 8))
            }
            return value
        }

        /**
         * Registers or clears the handlers for the geocoder's Flutter Pigeon message channels on
         * binaryMessenger. With an api, each channel gets a handler tied to it; with null, each
         * channel's handler is set to null.
         */
        @JvmStatic
        fun setUpGeocoderApi(
            binaryMessenger: BinaryMessenger,
            api: GeocoderApi?
        ) {
            // All channels share one codec: the api registrar's when an api is given, and a
            // default one when handlers are only being cleared.
            val codec: DefaultCodec =
                if (api != null) api.registrar.getCodec() else DefaultCodec(0)
            val defaultConstructorChannel = MessageChannel(
                binaryMessenger,
                "dev.flutter.pigeon.geocoding_android.Geocoder.pigeon_defaultConstructor",
                codec,
                null,
                4
            )
            // Each GeocoderMessageHandler receives the api and an index from 0 to 5 that differs
            // per channel.
            if (api != null) {
                defaultConstructorChannel.setMessageHandler(GeocoderMessageHandler(api, 0))
            } else {
                defaultConstructorChannel.setMessageHandler(null)
            }
            // Below API 33, the getFromLocation channel is answered by a StubHandler instead of
            // the api, while the PreAndroidApi33 channel is wired to the api on every release; the
            // getFromLocationName pair follows the same split.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                val fromLocationChannel = MessageChannel(
                    binaryMessenger,
                    "dev.flutter.pigeon.geocoding_android.Geocoder.getFromLocation",
                    codec,
                    null,
                    4
                )
                if (api != null) fromLocationChannel.setMessageHandler(GeocoderMessageHandler(api, 1)) else fromLocationChannel.setMessageHandler(
                    null
                )
            } else {
                val fromLocationChannel = MessageChannel(
                    binaryMessenger,
                    "dev.flutter.pigeon.geocoding_android.Geocoder.getFromLocation",
                    codec,
                    null,
                    4
                )
                if (api != null) fromLocationChannel.setMessageHandler(StubHandler(20)) else fromLocationChannel.setMessageHandler(
                    null
                )
            }
            val fromLocationPreApi33Channel = MessageChannel(
                binaryMessenger,
                "dev.flutter.pigeon.geocoding_android.Geocoder.getFromLocationPreAndroidApi33",
                codec,
                null,
                4
            )
            if (api != null) fromLocationPreApi33Channel.setMessageHandler(GeocoderMessageHandler(api, 2)) else fromLocationPreApi33Channel.setMessageHandler(
                null
            )
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                val fromLocationNameChannel = MessageChannel(
                    binaryMessenger,
                    "dev.flutter.pigeon.geocoding_android.Geocoder.getFromLocationName",
                    codec,
                    null,
                    4
                )
                if (api != null) fromLocationNameChannel.setMessageHandler(GeocoderMessageHandler(api, 3)) else fromLocationNameChannel.setMessageHandler(
                    null
                )
            } else {
                val fromLocationNameChannel = MessageChannel(
                    binaryMessenger,
                    "dev.flutter.pigeon.geocoding_android.Geocoder.getFromLocationName",
                    codec,
                    null,
                    4
                )
                if (api != null) fromLocationNameChannel.setMessageHandler(StubHandler(21)) else fromLocationNameChannel.setMessageHandler(
                    null
                )
            }
            val fromLocationNamePreApi33Channel = MessageChannel(
                binaryMessenger,
                "dev.flutter.pigeon.geocoding_android.Geocoder.getFromLocationNamePreAndroidApi33",
                codec,
                null,
                4
            )
            if (api != null) fromLocationNamePreApi33Channel.setMessageHandler(GeocoderMessageHandler(api, 4)) else fromLocationNamePreApi33Channel.setMessageHandler(
                null
            )
            val isPresentChannel = MessageChannel(
                binaryMessenger,
                "dev.flutter.pigeon.geocoding_android.Geocoder.isPresent",
                codec,
                null,
                4
            )
            if (api != null) isPresentChannel.setMessageHandler(GeocoderMessageHandler(api, 5)) else isPresentChannel.setMessageHandler(
                null
            )
        }
    }

    /**
     * The default does nothing, so subclasses without a use for the flag need not override it,
     * unlike setFlag below.
     */
    open fun updateFlag(flag: Boolean) {}

    @Throws(InvalidDataException::class)
    abstract fun decodeString(bytes: ByteArray, offset: Int, length: Int): String

    abstract fun encodeString(text: String, bytes: ByteArray, offset: Int, length: Int): Int

    abstract fun checkBytes(bytes: ByteArray, offset: Int, length: Int): Int

    abstract fun setFlag(flag: Boolean)
}
