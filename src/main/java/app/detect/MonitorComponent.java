/*
 * When attached, hands updateCache the classProbe key and a timed CheckTask built from this queue,
 * the Context and the number 0.
 */
package app.detect;

import android.content.Context;

import engine.EngineSettings;
import engine.TaskExecutor;
import engine.TaskQueue;

public final class MonitorComponent extends TaskQueue {
    public final TaskExecutor executor;

    public MonitorComponent(EngineSettings settings, TaskExecutor executor) {
        super(settings);
        this.executor = executor;
    }

    @Override
    public void onAttach(Context context) {
        updateCache("classProbe", timeTask(new CheckTask(this, context, 0)));
    }
}
