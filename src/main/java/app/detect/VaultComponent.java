/*
 * Holds engine settings, an executor and a supplied Context as final fields. Attach and detach
 * keep ServiceComponent's defaults, which do nothing.
 */
package app.detect;

import android.content.Context;

import engine.EngineSettings;
import engine.TaskExecutor;

import java.util.function.Supplier;

/** Keeps what it is given; it runs no check. */
public final class VaultComponent implements ServiceComponent {
    public final EngineSettings settings;
    public final TaskExecutor executor;
    public final Supplier<Context> context;

    public VaultComponent(EngineSettings settings, TaskExecutor executor, Supplier<Context> context) {
        this.settings = settings;
        this.executor = executor;
        this.context = context;
    }
}
