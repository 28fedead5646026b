/*
 * Holds a parent EngineSettings, which can be null, and a dispatcher object, both fixed once
 * built.
 */
package engine;

public final class EngineSettings {
    public final EngineSettings parent;
    public final Object dispatcher;

    public EngineSettings(EngineSettings parent, Object dispatcher) {
        this.parent = parent;
        this.dispatcher = dispatcher;
    }
}
