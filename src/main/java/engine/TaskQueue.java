/*
 * Base for check components: timeTask runs and times a check, updateCache stores its TaskResult by
 * key, and the report methods append Findings. cache keeps insertion order and a repeated key
 * replaces the older result, while findings keeps every report, duplicates included; reportFlag
 * records a key with a null value.
 */
package engine;

import android.content.Context;
import android.util.Log;

import app.detect.Finding;
import app.detect.ServiceComponent;
import app.detect.TaskResult;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/** Base of the engine's check components: runs checks, keeps their results and what they found. */
public abstract class TaskQueue implements ServiceComponent {
    private static final String TAG = "TaskQueue";

    public final EngineSettings settings;
    public final List<Finding> findings = new ArrayList<>();
    public final Map<String, TaskResult> cache = new LinkedHashMap<>();

    protected TaskQueue(EngineSettings settings) {
        this.settings = settings;
    }

    public static TaskResult timeTask(SecurityCheck check) {
        long start = System.nanoTime();
        TaskResult result = check.run();
        // Elapsed nanoseconds are divided down to whole milliseconds, so 1,999,999 ns logs as 1
        // ms.
        Log.d(TAG, check.getClass().getSimpleName() + " took " + (System.nanoTime() - start) / 1_000_000 + " ms");
        return result;
    }

    /** Leaves the bytes as they are. */
    public static void decode(byte[] data, byte[] key) {
    }

    public void report(String key, Object value) {
        findings.add(new Finding(key, value));
    }

    public void reportFlag(String key) {
        report(key, null);
    }

    public void reportIds(int[] ids) {
        // The ids are stored as Arrays.toString text under tracerPids, so {1234} becomes "[1234]"
        // and an empty array becomes "[]".
        report("tracerPids", Arrays.toString(ids));
    }

    public void updateCache(String key, TaskResult result) {
        cache.put(key, result);
    }

    public void refresh(String message) {
        Log.w(TAG, "threat: " + message);
    }
}
