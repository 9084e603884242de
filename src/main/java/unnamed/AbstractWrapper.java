/*
 * Base for wrappers around one engine that can be copied.
 */
package unnamed;

public abstract class AbstractWrapper implements Cloneable {

    protected final Engine engine;

    protected AbstractWrapper(Engine engine) {
        this.engine = engine;
    }

    // A shallow copy: the copy holds the same engine.
    protected Object cloneWrapper() {
        try {
            // Never throws here because the class implements Cloneable; the catch only satisfies
            // the checked exception.
            return super.clone();
        } catch (CloneNotSupportedException e) {
            throw new AssertionError(e);
        }
    }
}
