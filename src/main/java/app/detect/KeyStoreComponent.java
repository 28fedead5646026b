/*
 * Holds a keyguard system-service reference, the shared check states and an executor as final
 * fields; attach and detach keep ServiceComponent's defaults, which do nothing.
 */
package app.detect;

import checkstate.CheckStates;
import engine.TaskExecutor;
import platform.SystemServiceRef;

/** Keeps what it is given; it runs no check. */
public final class KeyStoreComponent implements ServiceComponent {
    public final SystemServiceRef keyguard;
    public final CheckStates states;
    public final TaskExecutor executor;

    public KeyStoreComponent(SystemServiceRef keyguard, CheckStates states, TaskExecutor executor) {
        this.keyguard = keyguard;
        this.states = states;
        this.executor = executor;
    }
}
