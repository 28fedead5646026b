/*
 * One check: run returns its TaskResult, and TaskQueue.timeTask times that call.
 */
package engine;

import app.detect.TaskResult;

public interface SecurityCheck {
    TaskResult run();
}
