/*
 * Keeps each shared object under a long id, both strongly and through a weak reference. Ids from
 * Dart are taken as given, and host-made ids count up from 65536. All map access is synchronized
 * on the manager, and a main-looper task repeats every 3000 ms to prune cleared weak entries until
 * finalizationStopped is set.
 */
package unnamed;

import android.os.Handler;
import android.os.Looper;
import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;

/** Maps the identifiers shared with Dart to the host's instances, both ways. */
public final class InstanceManager {
  private static final long RELEASE_DELAY_MS = 3000;

  public final Handler handler = new Handler(Looper.getMainLooper());
  public volatile boolean finalizationStopped;
  private final Map<Long, Object> strongInstances = new HashMap<>();
  private final Map<Long, WeakReference<Object>> weakInstances = new HashMap<>();
  /**
   * The first two host objects get 65536 and 65537.
   */
  private long nextIdentifier = 65536;

  /** Drops the ids of instances that were garbage collected, then runs again after a delay. */
  public final Runnable releaseTask =
      new Runnable() {
        @Override
        public void run() {
          synchronized (InstanceManager.this) {
            weakInstances.values().removeIf(reference -> reference.get() == null);
          }
          if (!finalizationStopped) {
            handler.postDelayed(this, RELEASE_DELAY_MS);
          }
        }
      };

  InstanceManager() {
    // The first pruning runs 3000 ms after construction.
    handler.postDelayed(releaseTask, RELEASE_DELAY_MS);
  }

  public synchronized void addDartCreatedInstance(Object instance, long identifier) {
    // A repeated id replaces the earlier object in both maps.
    strongInstances.put(identifier, instance);
    weakInstances.put(identifier, new WeakReference<>(instance));
  }

  public synchronized long addHostCreatedInstance(Object instance) {
    long identifier = nextIdentifier++;
    addDartCreatedInstance(instance, identifier);
    return identifier;
  }

  public synchronized Object getInstance(long identifier) {
    WeakReference<Object> reference = weakInstances.get(identifier);
    // Returns null for an id that was never added, has been removed, or was collected.
    return reference == null ? null : reference.get();
  }

  /** The identifier of an instance this manager holds strongly, or null. */
  public synchronized Long getIdentifierForStrongReference(Object instance) {
    for (Map.Entry<Long, Object> entry : strongInstances.entrySet()) {
      // Compares by identity, not equals, and scans every entry.
      if (entry.getValue() == instance) {
        return entry.getKey();
      }
    }
    return null;
  }

  /** Drops the strong reference Dart asked to release; the id is unknown from then on. */
  public synchronized Object remove(long identifier) {
    weakInstances.remove(identifier);
    return strongInstances.remove(identifier);
  }

  public synchronized void clear() {
    strongInstances.clear();
    weakInstances.clear();
  }
}
