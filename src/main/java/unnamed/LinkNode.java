/*
 * Holds one job fixed at construction and returns it on request.
 */
package unnamed;

public class LinkNode {

    private final Job job;

    public LinkNode(Job job) {
        this.job = job;
    }

    public Job getJob() {
        return job;
    }
}
