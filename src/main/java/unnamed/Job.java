/*
 * A job whose state slot holds a link to its parent, swapped atomically.
 */
package unnamed;

import java.util.concurrent.atomic.AtomicReferenceFieldUpdater;

public abstract class Job {

    /**
     * The updater finds the volatile field named state when the class loads, so renaming or
     * retyping that field breaks loading.
     */
    protected static final AtomicReferenceFieldUpdater<Job, JobHandle> stateUpdater =
            AtomicReferenceFieldUpdater.newUpdater(Job.class, JobHandle.class, "state");

    private volatile JobHandle state;

    protected Job(boolean active) {
    }

    public abstract boolean isReady();

    // Links this job to its parent, or unlinks it when parent is null.
    protected void setState(Job parent) {
        stateUpdater.set(this, parent == null ? null : new ForwardLink(parent));
    }
}
