/*
 * Holds engine settings, the shared check states, an executor and the device-binding store as
 * final fields. ServiceComponent's default attach and detach do nothing here.
 */
package app.detect;

import checkstate.CheckStates;
import engine.EngineSettings;
import engine.TaskExecutor;

/** Keeps what it is given; it runs no check. */
public final class KeyManagerComponent implements ServiceComponent {
    public final EngineSettings settings;
    public final CheckStates states;
    public final TaskExecutor executor;
    public final KeyManagerContext keys;

    public KeyManagerComponent(EngineSettings settings, CheckStates states, TaskExecutor executor, KeyManagerContext keys) {
        this.settings = settings;
        this.states = states;
        this.executor = executor;
        this.keys = keys;
    }
}
