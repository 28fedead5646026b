/*
 * When attached, hands updateCache the debugger key and a timed CheckTask built from this queue,
 * the Context and the number 1; the shared check states and the executor stay as public fields.
 */
package app.detect;

import android.content.Context;

import checkstate.CheckStates;
import engine.EngineSettings;
import engine.TaskExecutor;
import engine.TaskQueue;

public final class StorageComponent extends TaskQueue {
    public final CheckStates results;
    public final TaskExecutor executor;

    public StorageComponent(EngineSettings settings, CheckStates results, TaskExecutor executor) {
        super(settings);
        this.results = results;
        this.executor = executor;
    }

    @Override
    public void onAttach(Context context) {
        updateCache("debugger", timeTask(new CheckTask(this, context, 1)));
    }
}
