/*
 * Writes each report to the Android log under the TaskExecutor tag at the given priority; a null
 * priority fails when it is unboxed for Log.println.
 */
package engine;

import android.util.Log;

/** Receives the engine's reports; {@code platform}'s limit is the log priority they are written at. */
public final class TaskExecutor {
    public final PlatformInfo platform;

    public TaskExecutor(PlatformInfo platform) {
        this.platform = platform;
    }

    public void report(Integer priority, String message) {
        Log.println(priority, "TaskExecutor", message);
    }
}
