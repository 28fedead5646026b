/*
 * Holds only the engine settings; attach and detach keep the interface's defaults, which do
 * nothing.
 */
package app.detect;

import engine.EngineSettings;

/** Keeps what it is given; it runs no check. */
public final class LogComponent implements ServiceComponent {
    public final EngineSettings settings;

    public LogComponent(EngineSettings settings) {
        this.settings = settings;
    }
}
