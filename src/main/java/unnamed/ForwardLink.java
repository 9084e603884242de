/*
 * A job node that also serves as a job handle, pointing at one job.
 */
package unnamed;

// A job's state that links it to its parent job.
public final class ForwardLink extends LinkNode implements JobHandle {

    public ForwardLink(Job job) {
        super(job);
    }
}
