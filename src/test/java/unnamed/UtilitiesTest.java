/*
 * Exercises the InternalUtils helpers case by case, each test feeding hand-made inputs and
 * checking exact results, including edge and failure cases. Sink, Frame and Copyable are small
 * hand-built Kotlin coroutine pieces: Sink records what a continuation is resumed with, Frame
 * counts how often its caller frame is asked for, and Copyable records how many copyForChild steps
 * separate it from the first element. Suspend helpers are called straight from Java by passing a
 * frame as the continuation and comparing the return value with COROUTINE_SUSPENDED.
 */
package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import android.provider.MediaStore;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.nio.file.Files;
import java.util.List;
import java.util.Map;
import kotlin.Unit;
import kotlin.coroutines.AbstractCoroutineContextElement;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.CoroutineContext;
import kotlin.coroutines.EmptyCoroutineContext;
import kotlin.coroutines.intrinsics.IntrinsicsKt;
import kotlin.coroutines.jvm.internal.CoroutineStackFrame;
import kotlin.jvm.JvmClassMappingKt;
import kotlinx.coroutines.CopyableThreadContextElement;
import kotlinx.coroutines.CoroutineName;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class UtilitiesTest {
  /**
   * The marker a suspend function returns instead of a value when it has suspended.
   */
  private static final Object SUSPENDED = IntrinsicsKt.getCOROUTINE_SUSPENDED();

  /** A caller's continuation that keeps what it is resumed with. */
  static class Sink implements Continuation<Object> {
    final CoroutineContext context;
    /**
     * Starts as a sentinel string, so a test can tell a sink that was never resumed from one
     * resumed with null or Unit.
     */
    Object result = "not resumed";

    Sink(CoroutineContext context) {
      this.context = context;
    }

    @Override
    public CoroutineContext getContext() {
      return context;
    }

    @Override
    public void resumeWith(Object result) {
      this.result = result;
    }
  }

  /** A frame that counts the walks through it and hands on what it is resumed with. */
  static class Frame extends ContinuationFrame {
    /**
     * Counts calls to getCallerFrame, so walksCallerFramesOnlyUnderAMarker can see which frames
     * the walk visited.
     */
    int walked;

    Frame(Continuation<Object> completion) {
      super(completion);
    }

    @Override
    public Object invokeSuspend(Object result) {
      return result;
    }

    @Override
    public CoroutineStackFrame getCallerFrame() {
      walked++;
      return super.getCallerFrame();
    }
  }

  /** A copyable context element that knows how many copies away from the original it is. */
  static class Copyable extends AbstractCoroutineContextElement
      implements CopyableThreadContextElement<Object> {
    final int generation;

    Copyable(CoroutineContext.Key<?> key, int generation) {
      super(key);
      this.generation = generation;
    }

    @Override
    public CopyableThreadContextElement<Object> copyForChild() {
      // Each copy is one generation further from the element it came from, so a merge's copying
      // shows up in the number.
      return new Copyable(getKey(), generation + 1);
    }

    @Override
    public CoroutineContext mergeForChild(CoroutineContext.Element overwriting) {
      // When both sides hold the same key, the overwriting element is kept as it is.
      return overwriting;
    }

    @Override
    public Object updateThreadContext(CoroutineContext context) {
      // No thread state is touched; these elements exist only to be copied and merged.
      return null;
    }

    @Override
    public void restoreThreadContext(CoroutineContext context, Object oldState) {}
  }

  @Test
  public void printsContinuationsForDebugging() {
    Sink plain = new Sink(EmptyCoroutineContext.INSTANCE);
    // Sink keeps Object's toString, so the expected text is class@hash with "@" and the identity
    // hash in hex appended once more.
    String hex = Integer.toHexString(System.identityHashCode(plain));
    assertEquals(plain + "@" + hex, InternalUtils.toDebugString(plain));
    Sink throwing =
        new Sink(EmptyCoroutineContext.INSTANCE) {
          @Override
          public String toString() {
            throw new IllegalStateException();
          }
        };
    // When toString throws, the class name takes its place and the exception does not propagate.
    assertEquals(
        throwing.getClass().getName() + "@" + Integer.toHexString(System.identityHashCode(throwing)),
        InternalUtils.toDebugString(throwing));
    DispatchedContinuable dispatched = new DispatchedContinuable(plain);
    // A DispatchedContinuable is printed by its own toString, with no hash appended.
    assertEquals(dispatched.toString(), InternalUtils.toDebugString(dispatched));
  }

  @Test
  public void readsBackWhatItWritesLittleEndian() throws Exception {
    ByteArrayOutputStream out = new ByteArrayOutputStream();
    // 0x1234 in two bytes is written low byte first, 0x34 then 0x12, and writeUInt16 writes 0xABCD
    // the same way, as 0xCD then 0xAB.
    InternalUtils.writeLittleEndian(out, 0x1234, 2);
    InternalUtils.writeUInt16(out, 0xABCD);
    assertArrayEquals(new byte[] {0x34, 0x12, (byte) 0xCD, (byte) 0xAB}, out.toByteArray());
    ByteArrayInputStream in = new ByteArrayInputStream(out.toByteArray());
    // Each read consumes two bytes, so the two reads return the two written values in order.
    assertEquals(0x1234, InternalUtils.readLittleEndian(in, 2));
    assertEquals(0xABCD, InternalUtils.readLittleEndian(in, 2));
    // Asking for 2 bytes from a stream holding 1 must fail rather than return a short array.
    assertThrows(
        IllegalStateException.class,
        () -> InternalUtils.readBytes(new ByteArrayInputStream(new byte[1]), 2));
  }

  @Test
  public void readsBackWhatItCompresses() throws Exception {
    byte[] data = "geocoding geocoding geocoding".getBytes("UTF-8");
    byte[] compressed = InternalUtils.compress(data);
    // The compressed bytes go through a temporary file so that readCompressed reads from a
    // FileInputStream; deleteOnExit removes the file when the JVM exits.
    File file = File.createTempFile("compressed", null);
    file.deleteOnExit();
    Files.write(file.toPath(), compressed);
    try (FileInputStream in = new FileInputStream(file)) {
      assertArrayEquals(data, InternalUtils.readCompressed(in, compressed.length, data.length));
    }
    try (FileInputStream in = new FileInputStream(file)) {
      // Claiming one compressed byte more than the file holds must raise IllegalStateException.
      assertThrows(
          IllegalStateException.class,
          () -> InternalUtils.readCompressed(in, compressed.length + 1, data.length));
    }
  }

  @Test
  public void awaitsTheCloseOfItsProducer() {
    // The producer is also the caller's context; the failing call with outside, whose context is
    // empty, shows that awaitClose needs it there.
    ProducerChannel producer = new ProducerChannel();
    Sink caller = new Sink(producer);
    Frame frame = new Frame(caller);
    int[] runs = {0};
    // While the producer is open, awaitClose suspends and does not run the block yet, so runs
    // stays 0.
    assertSame(SUSPENDED, InternalUtils.awaitClose(producer, () -> runs[0]++, frame));
    assertEquals(0, runs[0]);
    // Closing the producer runs the block once and resumes the caller with Unit.
    producer.close(null);
    assertEquals(1, runs[0]);
    assertSame(Unit.INSTANCE, caller.result);

    // On a producer that is already closed, the call returns Unit at once without suspending and
    // runs the block again, so runs reaches 2.
    assertSame(Unit.INSTANCE, InternalUtils.awaitClose(producer, () -> runs[0]++, frame));
    assertEquals(2, runs[0]);
    Frame outside = new Frame(new Sink(EmptyCoroutineContext.INSTANCE));
    assertThrows(
        IllegalStateException.class, () -> InternalUtils.awaitClose(producer, () -> {}, outside));
  }

  @Test
  public void reusesTheCancellableTaskOfADispatchedContinuation() {
    Sink sink = new Sink(EmptyCoroutineContext.INSTANCE);
    // A plain continuation gets a new task that wraps it.
    assertSame(sink, InternalUtils.getOrCreateCancellable(sink).delegate);
    DispatchedContinuable dispatched = new DispatchedContinuable(sink);
    // A dispatched continuation is wrapped too, and its reusable slot is marked CLAIMED.
    assertSame(dispatched, InternalUtils.getOrCreateCancellable(dispatched).delegate);
    assertSame(ReuseTokens.CLAIMED, dispatched.reusable);

    CancellableTask left = new CancellableTask(dispatched, 2);
    left.resumeWith(Unit.INSTANCE);
    // A task left in the slot after an earlier resume is handed back reset: UNDECIDED,
    // ActiveState, and suspended again on getResult.
    dispatched.reusable = left;
    assertSame(left, InternalUtils.getOrCreateCancellable(dispatched));
    assertEquals(CancellableTask.UNDECIDED, left.decision);
    assertSame(ActiveState.INSTANCE, left.state);
    assertSame(SUSPENDED, left.getResult());

    // A task whose state is already a CompletedState is not reused, so a different task comes
    // back.
    CancellableTask idempotent = new CancellableTask(dispatched, 2);
    idempotent.state = new CompletedState(Unit.INSTANCE, "resumed");
    dispatched.reusable = idempotent;
    assertNotSame(idempotent, InternalUtils.getOrCreateCancellable(dispatched));
  }

  @Test
  public void findsKeysAmongEqualHashes() {
    // 8 is not among the first 3 entries {3, 7, 9}; its insertion point is 2, and the result is
    // ~2, which is -3.
    assertEquals(-3, InternalUtils.binarySearch(new int[] {3, 7, 9}, 3, 8));
    // Three entries share hash 7, so wherever the search lands in that run, keys before and after
    // it must still be found by comparing keys.
    HashedKeyArray store =
        new HashedKeyArray(new int[] {3, 7, 7, 7, 9}, new Object[] {"a", "b", "c", "d", "e"}, 5);
    assertEquals(2, InternalUtils.indexOfKey(store, "c", 7));
    assertEquals(1, InternalUtils.indexOfKey(store, "b", 7));
    assertEquals(3, InternalUtils.indexOfKey(store, "d", 7));
    // A missing key whose hash is present gives the complement of the index just past the run of
    // 7s, which is ~4.
    assertEquals(~4, InternalUtils.indexOfKey(store, "x", 7));
    // Hash 5 is absent, so the result is the complement of its insertion point, ~1.
    assertEquals(~1, InternalUtils.indexOfKey(store, "x", 5));
  }

  @Test
  public void doublesABlock() {
    // Doubling shifts the 16-byte block left by one bit: 0x80 in byte 1 carries into byte 0 as 1,
    // and 1 in byte 15 becomes 2.
    byte[] block = new byte[16];
    block[1] = (byte) 0x80;
    block[15] = 1;
    byte[] doubled = new byte[16];
    doubled[0] = 1;
    doubled[15] = 2;
    assertArrayEquals(doubled, InternalUtils.doubleBlock(block));
    // When the top bit of byte 0 is set it is shifted out, and byte 15 is XORed with 0x87, the
    // reduction constant for doubling in GF(2^128).
    block = new byte[16];
    block[0] = (byte) 0x80;
    doubled = new byte[16];
    doubled[15] = (byte) 0x87;
    assertArrayEquals(doubled, InternalUtils.doubleBlock(block));
    // Blocks that are not 16 bytes long are rejected.
    assertThrows(IllegalArgumentException.class, () -> InternalUtils.doubleBlock(new byte[15]));
  }

  @Test
  public void comparesAndHashesNestedValuesDeeply() {
    // Here NaN equals NaN and -0.0 equals 0.0, which neither == nor Double.equals gives for both,
    // and arrays are compared by content, even as map keys; the hashes must agree too.
    Object first =
        List.of(
            new double[] {Double.NaN, -0.0},
            Map.of(new int[] {1, 2}, new Object[] {-0.0f, "x"}),
            Double.NaN);
    Object second =
        List.of(
            new double[] {Double.NaN, 0.0},
            Map.of(new int[] {1, 2}, new Object[] {0.0f, "x"}),
            Double.NaN);
    assertTrue(InternalUtils.deepEquals(first, second));
    assertEquals(InternalUtils.deepHashCode(first), InternalUtils.deepHashCode(second));
    // A list of different length and contents differs, and maps whose array keys differ in content
    // are unequal.
    assertFalse(InternalUtils.deepEquals(first, List.of(new double[] {Double.NaN, 1.0})));
    assertFalse(
        InternalUtils.deepEquals(
            Map.of(new int[] {1}, "x"), Map.of(new int[] {2}, "x")));
  }

  @Test
  public void mergesContextsWithCopiesOfCopyableElements() {
    CoroutineContext name = new CoroutineName("name");
    CoroutineContext marker = new ContextMarker();
    // With no copyable elements the merge is plain plus.
    assertEquals(name.plus(marker), InternalUtils.mergeContexts(name, marker, true));

    CoroutineContext.Key<Copyable> firstKey = new CoroutineContext.Key<>() {};
    CoroutineContext.Key<Copyable> secondKey = new CoroutineContext.Key<>() {};
    // With true, copyable elements from both sides are copied once, to generation 1, while the
    // name carries over unchanged.
    CoroutineContext merged =
        InternalUtils.mergeContexts(
            name.plus(new Copyable(firstKey, 0)), new Copyable(secondKey, 0), true);
    assertEquals(1, merged.get(firstKey).generation);
    assertEquals(1, merged.get(secondKey).generation);
    assertEquals(name, merged.get(CoroutineName.Key));

    // With false, the base element meets one with the same key, and mergeForChild keeps the
    // overwriting one (5); the element only on the added side is still copied once (1).
    CoroutineContext kept =
        InternalUtils.mergeContexts(
            new Copyable(firstKey, 0),
            new Copyable(firstKey, 5).plus(new Copyable(secondKey, 0)),
            false);
    assertEquals(5, kept.get(firstKey).generation);
    assertEquals(1, kept.get(secondKey).generation);
    // When the added context holds no copyable element and the flag is false, the base element is
    // left uncopied at generation 0.
    kept = InternalUtils.mergeContexts(new Copyable(firstKey, 0), name, false);
    assertEquals(0, kept.get(firstKey).generation);
  }

  @Test
  public void answersTheSmallerQueries() {
    // The Kotlin class of primitive int maps to the boxed Integer, and String stays String.
    assertSame(Integer.class, InternalUtils.javaObjectType(JvmClassMappingKt.getKotlinClass(int.class)));
    assertSame(String.class, InternalUtils.javaObjectType(JvmClassMappingKt.getKotlinClass(String.class)));
    // The limit is the requested count when below the system maximum, and the maximum when the
    // request is above it or is null.
    int limit = MediaStore.getPickImagesMaxLimit();
    assertEquals(limit - 1, InternalUtils.getPickImagesLimit(new PickerOptions(limit - 1L)));
    assertEquals(limit, InternalUtils.getPickImagesLimit(new PickerOptions(limit + 1L)));
    assertEquals(limit, InternalUtils.getPickImagesLimit(new PickerOptions(null)));
    // The result follows the argument both ways, so this run's SDK level is below 36.
    assertFalse(InternalUtils.isAtLeastApi36Or(false));
    assertTrue(InternalUtils.isAtLeastApi36Or(true));
    SegmentNode segment = new SegmentNode();
    // A live segment is returned as it is; the CLOSED marker counts as closed, and getSegment
    // refuses it.
    assertSame(segment, InternalUtils.getSegment(segment));
    assertFalse(InternalUtils.isClosed(segment));
    assertTrue(InternalUtils.isClosed(CoroutineSupport.CLOSED));
    assertThrows(
        IllegalStateException.class, () -> InternalUtils.getSegment(CoroutineSupport.CLOSED));
  }

  @Test
  public void walksCallerFramesOnlyUnderAMarker() {
    Frame root = new Frame(new Sink(EmptyCoroutineContext.INSTANCE));
    Frame top = new Frame(root);
    // With no ContextMarker in the context, no frame is visited.
    InternalUtils.walkCallerFrames(top, EmptyCoroutineContext.INSTANCE);
    assertEquals(0, top.walked + root.walked);
    // Under the marker, top is asked once and root once, so the walk ends after root.
    InternalUtils.walkCallerFrames(top, new ContextMarker());
    assertEquals(1, top.walked);
    assertEquals(1, root.walked);
  }

  @Test
  public void startsJobsNotReady() {
    // A newly made TerminalCheckJob reports that it is not ready.
    assertFalse(new TerminalCheckJob().isReady());
  }

  @Test
  public void clonesAWrapperOverTheSameEngine() {
    Engine engine = new Engine();
    WrappedReference reference = new WrappedReference(engine);
    assertSame(engine, reference.getEngine());
    // clone gives a new wrapper that shares the same engine instead of copying it.
    Object copy = reference.clone();
    assertNotSame(reference, copy);
    assertSame(engine, ((WrappedReference) copy).getEngine());
  }
}
