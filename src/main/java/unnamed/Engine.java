/*
 * An empty type that wrappers and holders refer to as their engine.
 */
package unnamed;

public class Engine {
}
