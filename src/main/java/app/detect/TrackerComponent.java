/*
 * When attached, hands updateCache the secureSetting key and a timed CheckTask built from this
 * queue, the Context and the number 3.
 */
package app.detect;

import android.content.Context;

import engine.EngineSettings;
import engine.TaskExecutor;
import engine.TaskQueue;

public final class TrackerComponent extends TaskQueue {
    public final TaskExecutor executor;

    public TrackerComponent(EngineSettings settings, TaskExecutor executor) {
        super(settings);
        this.executor = executor;
    }

    @Override
    public void onAttach(Context context) {
        updateCache("secureSetting", timeTask(new CheckTask(this, context, 3)));
    }
}
