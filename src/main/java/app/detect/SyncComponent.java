/*
 * When attached, hands updateCache the installSource key and a timed CheckTask built from this
 * queue, the Context and the number 8. It also keeps the shared check states, an executor and the
 * check configuration, which holds the reported installer and the allowed sources.
 */
package app.detect;

import android.content.Context;

import checkstate.CheckStates;
import config.CheckConfig;
import engine.EngineSettings;
import engine.TaskExecutor;
import engine.TaskQueue;

public final class SyncComponent extends TaskQueue {
    public final CheckStates results;
    public final TaskExecutor executor;
    public final CheckConfig config;

    public SyncComponent(EngineSettings settings, CheckStates results, TaskExecutor executor, CheckConfig config) {
        super(settings);
        this.results = results;
        this.executor = executor;
        this.config = config;
    }

    @Override
    public void onAttach(Context context) {
        updateCache("installSource", timeTask(new CheckTask(this, context, 8)));
    }
}
