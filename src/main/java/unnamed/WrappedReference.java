/*
 * Wraps an Engine, exposes it through EngineHolder, and delegates clone to the wrapper's
 * cloneWrapper.
 */
package unnamed;

public final class WrappedReference extends AbstractWrapper implements EngineHolder {
    @Override
    public Engine getEngine() {
        return engine;
    }

    @Override
    public Object clone() {
        return cloneWrapper();
    }

    public WrappedReference(Engine engine) {
        super(engine);
    }
}
