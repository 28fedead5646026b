/*
 * When attached, hands updateCache the developerOptions key and a timed CheckTask built from this
 * queue, the Context and the number 2.
 */
package app.detect;

import android.content.Context;

import engine.EngineSettings;
import engine.TaskExecutor;
import engine.TaskQueue;

public final class DevSettingsSink extends TaskQueue {
    public final TaskExecutor executor;

    public DevSettingsSink(EngineSettings settings, TaskExecutor executor) {
        super(settings);
        this.executor = executor;
    }

    @Override
    public void onAttach(Context context) {
        updateCache("developerOptions", timeTask(new CheckTask(this, context, 2)));
    }
}
