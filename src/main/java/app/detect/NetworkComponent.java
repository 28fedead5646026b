/*
 * Runs the hook checks: onAttach queues a timed CheckTask under the hooks key, and each public
 * check method probes one trace. Names are kept as byte arrays and become text through decodeName,
 * which returns its input unchanged, followed by UTF-8 decoding. checkMetaData and checkRuntime
 * answer with the clean or detected marker arrays. checkProcesses and checkNative answer with a
 * boolean. Every probe treats a failure to look as finding nothing.
 */
package app.detect;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.os.Bundle;
import android.util.Log;

import checkstate.CheckStates;
import engine.EngineSettings;
import engine.TaskExecutor;
import engine.TaskQueue;

import java.io.File;
import java.lang.reflect.Modifier;
import java.nio.charset.StandardCharsets;
import java.util.Scanner;

/** Looks for hooking frameworks: their packages, classes, processes and traces in the call stack. */
public final class NetworkComponent extends TaskQueue {
    // The names of the hooking frameworks' packages, classes and methods are hidden; none are held here.
    public static final byte[] firstPackage = {};
    public static final byte[] secondPackage = {};
    public static final byte[] dexClass = {};
    public static final byte[] callerClass = {};
    public static final byte[] hookClass = {};
    public static final byte[] hookMethod = {};
    public static final byte[] firstDexMethod = {};
    public static final byte[] secondDexMethod = {};

    /** Markers of a part's outcome, told apart by identity. */
    public static final byte[] clean = new byte[2];
    /**
     * Both arrays hold two zero bytes, so Arrays.equals cannot tell them apart; callers must
     * compare with ==.
     */
    public static final byte[] detected = new byte[2];

    public final CheckStates results;
    public final TaskExecutor executor;

    public NetworkComponent(EngineSettings settings, CheckStates results, TaskExecutor executor) {
        super(settings);
        this.results = results;
        this.executor = executor;
    }

    @Override
    public void onAttach(Context context) {
        updateCache("hooks", timeTask(new CheckTask(this, context, 5)));
    }

    /** Leaves the bytes as they are. */
    public static byte[] decodeName(byte[] name) {
        return name;
    }

    private static String name(byte[] name) {
        // The charset is named explicitly, so the text does not depend on the device's default
        // charset.
        return new String(decodeName(name), StandardCharsets.UTF_8);
    }

    public static void logError(String message, Exception e) {
        Log.e("NetworkComponent", message, e);
    }

    public static Bundle metaDataOf(ApplicationInfo info) {
        return info.metaData;
    }

    /** The app's own meta-data naming the hooking framework's class marks a patched app. */
    public byte[] checkMetaData(Bundle metaData) {
        // A null Bundle, as an app with no meta-data gives, counts as clean.
        return metaData != null && metaData.containsKey(name(hookClass)) ? detected : clean;
    }

    /** The hooking framework's class loaded in this runtime. */
    public byte[] checkRuntime() {
        try {
            // Class.forName also initialises the class; finding it at all is the signal.
            Class.forName(name(hookClass));
            return detected;
        } catch (ClassNotFoundException | LinkageError e) {
            return clean;
        }
    }

    /** A running process named as one of the hooking frameworks' packages. */
    public boolean checkProcesses() {
        File[] processes = new File("/proc").listFiles();
        // listFiles returns null when /proc cannot be listed; the empty array then lets the loop
        // end with false.
        for (File process : processes == null ? new File[0] : processes) {
            // the command line's arguments are NUL-separated: the first is the process's name
            try (Scanner cmdline = new Scanner(new File(process, "cmdline"), "UTF-8").useDelimiter("\0")) {
                // next throws on an empty command line, as kernel threads have; the catch below
                // then skips that process.
                String command = cmdline.next();
                // Only an exact match of the whole name counts; a process whose name merely
                // contains the package's name does not.
                if (!command.isEmpty() && (command.equals(name(firstPackage)) || command.equals(name(secondPackage)))) {
                    // The first match is reported and ends the scan, so later processes are never
                    // read.
                    report("process", command);
                    return true;
                }
            } catch (Exception ignored) {
                // a process that ended, that may not be read or that has no command line
            }
        }
        return false;
    }

    /** The hooked method turned native, as hooking frameworks leave it. */
    public boolean checkNative() {
        try {
            // getDeclaredMethod looks only for a method with no parameters, so overloads that take
            // parameters are not seen; any failure to find the class or the method returns false.
            return Modifier.isNative(Class.forName(name(hookClass)).getDeclaredMethod(name(hookMethod)).getModifiers());
        } catch (Exception | LinkageError e) {
            return false;
        }
    }
}
