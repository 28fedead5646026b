/*
 * Installs the app with its own certificate and the Play Store as installer, launches MainActivity
 * once, and prints the collected check states, each TaskQueue component's cache and findings, and
 * the device-integrity JSON. It asserts nothing, so it fails only when a step throws.
 */
package com.shrinarayaninidhi.dhanam_kbm;

import app.detect.DeviceInfoJson;
import app.detect.ServiceComponent;
import engine.TaskQueue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Starts the app as Android would, on a device where it was installed from Google Play, and prints what it found. */
@RunWith(RobolectricTestRunner.class)
public class StartApp {
    @Test
    public void start() throws Exception {
        PlatformHost.install(PlatformHost.certificate(), "com.android.vending", "5f1c2a9e0b7d4e63");
        MainActivity app = Robolectric.buildActivity(MainActivity.class).setup().get();

        System.out.println("check states: " + app.checkStates.collect());
        for (ServiceComponent component : app.hub.getComponents()) {
            // Only TaskQueue components have a cache and findings to print; null entries, which
            // getComponents can hold, are skipped.
            if (component instanceof TaskQueue) {
                TaskQueue queue = (TaskQueue) component;
                System.out.println(component.getClass().getSimpleName() + ": " + queue.cache + " findings " + queue.findings);
            } else if (component != null) {
                System.out.println(component.getClass().getSimpleName() + ": attached");
            }
        }
        System.out.println("device integrity: " + DeviceInfoJson.toJson(app.hub.deviceComponent.integrity).toString(2));
    }
}
