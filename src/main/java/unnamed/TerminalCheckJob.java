/*
 * Computes a readiness flag once, at construction, by following forward links from this job's
 * state through successive jobs, and reports that fixed flag from isReady.
 */
package unnamed;

public final class TerminalCheckJob extends Job {

    public final boolean ready;

    // Walks the chain of parent links and reports whether any linked job is ready.
    public TerminalCheckJob() {
        super(true);
        setState(null);
        JobHandle   state       = stateUpdater.get(this);
        LinkNode    link        = state instanceof ForwardLink  ? (ForwardLink) state : null;
        if (link  != null)    {   boolean ready;
            Job         currentJob  = link.getJob();
            do   {
                if      (currentJob.isReady()) {
                    ready = true;
                            break;
                        }

                JobHandle   nextState   = stateUpdater.get(currentJob);
                LinkNode    nextLink    = nextState
                    instanceof  ForwardLink  ? (ForwardLink) nextState : null;
                // A job whose state is not a ForwardLink ends the chain without a ready job being
                // found, so the result is false.
                if      (nextLink   == null)    {   ready = false;
                            break;
                        }
                currentJob  = nextLink.getJob();
            }   while (true);
            // The flag is final, so later changes in the linked jobs never alter what isReady
            // returns.
            this.ready  =        ready;
        }   else
                this.ready  =    false;
    }

    @Override
    public boolean isReady() {
        return ready;
    }
}
