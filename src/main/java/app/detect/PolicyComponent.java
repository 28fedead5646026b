/*
 * When attached, hands updateCache the vpn key and a timed CheckTask built from this queue, the
 * Context and the number 7.
 */
package app.detect;

import android.content.Context;

import engine.EngineSettings;
import engine.TaskExecutor;
import engine.TaskQueue;

public final class PolicyComponent extends TaskQueue {
    public final TaskExecutor executor;

    public PolicyComponent(EngineSettings settings, TaskExecutor executor) {
        super(settings);
        this.executor = executor;
    }

    @Override
    public void onAttach(Context context) {
        updateCache("vpn", timeTask(new CheckTask(this, context, 7)));
    }
}
