/*
 * Lets code ask an object for the engine it works with.
 */
package unnamed;

public interface EngineHolder {
    Engine getEngine();
}
