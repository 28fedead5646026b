/*
 * Starts the security engine when the activity is created. onCreate builds the check configuration
 * from CONFIG plus the installer reported at that moment, and pairs it with a NotifierConfig. It
 * then creates engine settings on a main-looper handler and a task executor, builds a ServiceHub,
 * and calls onAttach on each non-null component the hub returns. If the hub fails to build,
 * creation stops with an IllegalStateException. saveToDownloads writes raw bytes into the public
 * Downloads folder.
 */
package com.shrinarayaninidhi.dhanam_kbm;

import android.app.Activity;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.util.Log;

import app.detect.EngineHolder;
import app.detect.NotifierConfig;
import app.detect.ServiceComponent;
import app.detect.ServiceHub;
import cache.MainHandlerFactory;
import checkstate.CheckStates;
import config.CheckConfig;
import engine.EngineSettings;
import engine.PlatformInfo;
import engine.TaskExecutor;
import handler.ResultSink;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class MainActivity extends Activity {
    /** The app's own configuration: its package, its signing certificate's SHA-256 and the stores it comes from;
     *  the installer that the package manager reports is read at start. */
    public static final CheckConfig CONFIG = new CheckConfig(
            new String[]{"com.shrinarayaninidhi.dhanam_kbm"},
            new String[]{"4wyaAnL3LyARzODl1FEQ7wymvWKeB84fCNLo9L0WLHc="},
            null,
            new String[]{"com.android.vending"});

    /** The handler of the Flutter side's method calls. */
    public final ResultSink methodCallHandler = new ResultSink(this, 0);

    public CheckStates checkStates;
    public ServiceHub hub;

    @Override
    @SuppressWarnings("deprecation")
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        checkStates = new CheckStates(this, 11);
        Handler dispatcher = MainHandlerFactory.createHandler(getMainLooper());
        EngineSettings settings = new EngineSettings(new EngineSettings(null, dispatcher), dispatcher);
        // The installer is null when the package manager knows none, for example after an adb
        // install, so installSource may be null.
        CheckConfig config = new CheckConfig(CONFIG.packageNames, CONFIG.signatureHashes,
                getPackageManager().getInstallerPackageName(getPackageName()), CONFIG.allowedSources);
        EngineHolder holder = new EngineHolder(config, new NotifierConfig());
        TaskExecutor executor = new TaskExecutor(new PlatformInfo(Log.INFO));
        try {
            // The same settings object goes in as both the third and the fifth argument.
            hub = new ServiceHub(this, checkStates, settings, holder, settings, executor);
        } catch (Exception e) {
            throw new IllegalStateException("the security engine could not start", e);
        }
        for (ServiceComponent component : hub.getComponents()) {
            // Null entries in the hub's list are skipped rather than attached.
            if (component != null) {
                component.onAttach(this);
            }
        }
    }

    /** Writes the bytes to a file of that name in the Downloads folder. */
    public void saveToDownloads(byte[] bytes, String fileName) throws IOException {
        File downloads = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
        // mkdirs returns false when the folder already exists; that result is not checked, and a
        // real failure surfaces as an IOException from the stream.
        downloads.mkdirs();
        try (FileOutputStream out = new FileOutputStream(new File(downloads, fileName))) {
            out.write(bytes);
        }
    }
}
