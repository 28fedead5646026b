/*
 * Runs the engine's checks through real MainActivity launches under Robolectric and reads each
 * outcome from a component's cache and findings or from the collected check states. Robolectric
 * gives each test a fresh application, and installApp then installs the app with its own
 * certificate, the Play Store as installer and a fixed device id, so a first launch passes. Most
 * tests then change one device fact, launch again and expect the matching check to fail.
 */
package com.shrinarayaninidhi.dhanam_kbm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.KeyguardManager;
import android.app.NotificationManager;
import android.content.ContextWrapper;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.os.Build;
import android.provider.Settings;

import app.detect.AuthComponent;
import app.detect.DeviceInfoJson;
import app.detect.DeviceIntegrity;
import app.detect.EngineHolder;
import app.detect.NotifierConfig;
import app.detect.ServiceComponent;
import app.detect.ServiceHub;
import app.detect.TaskResult;
import checkstate.CheckStates;
import config.CheckConfig;
import engine.EngineSettings;
import engine.PlatformInfo;
import engine.TaskExecutor;
import engine.TaskQueue;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowNetworkCapabilities;
import org.robolectric.util.ReflectionHelpers;

/** Each security check of the engine, run as MainActivity starts it. Hidden names read as "": the tests set those. */
@RunWith(RobolectricTestRunner.class)
public class SecurityChecksTest {
    /**
     * The Play Store's package name, the installer every test starts from.
     */
    private static final String PLAY = "com.android.vending";

    private Application app;

    @Before
    public void installApp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        PlatformHost.install(PlatformHost.certificate(), PLAY, "device-one");
    }

    /**
     * Each call builds a new activity, so every launch runs the checks again against the device as
     * it is at that moment.
     */
    private static MainActivity launch() {
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    /**
     * Fails unless the component cached exactly one TaskResult, then returns it; a check that
     * stored nothing, or stored under two keys, fails here.
     */
    private static TaskResult result(TaskQueue component) {
        assertEquals(1, component.cache.size());
        return component.cache.values().iterator().next();
    }

    @Test
    public void startAttachesEveryComponentAndRecordsTheChecks() throws Exception {
        MainActivity activity = launch();

        for (ServiceComponent component : activity.hub.getComponents()) {
            assertNotNull(component);
        }
        // A true state does not always mean a threat: INSTALL_SOURCE is true for the allowed
        // installer, while SIGNATURE turns true only for a foreign certificate; EMULATOR only has
        // to be present, since its value is left to the emulator test.
        JSONObject states = activity.checkStates.collect();
        assertFalse(states.getBoolean("SIGNATURE"));
        assertFalse(states.getBoolean("SETTING"));
        assertTrue(states.getBoolean("INSTALL_SOURCE"));
        assertTrue(states.has("EMULATOR"));
    }

    @Test
    public void hubLeavesOutTheKeyguardComponentWithoutAKeyguardManager() throws Exception {
        // Answering null for KeyguardManager's service name makes
        // getSystemService(KeyguardManager.class) return null, while every other service resolves
        // as usual.
        ContextWrapper noKeyguard = new ContextWrapper(app) {
            @Override
            public String getSystemServiceName(Class<?> serviceClass) {
                return serviceClass == KeyguardManager.class ? null : super.getSystemServiceName(serviceClass);
            }
        };
        // Settings whose parent has null fields, passed to the hub in two places.
        EngineSettings settings = new EngineSettings(new EngineSettings(null, null), null);
        // The hub is built directly rather than through MainActivity; the executor's limit 4 is
        // Log.INFO.
        ServiceHub hub = new ServiceHub(noKeyguard, new CheckStates(app, 11), settings,
                new EngineHolder(MainActivity.CONFIG, new NotifierConfig()), settings, new TaskExecutor(new PlatformInfo(4)));

        // Without a KeyguardManager the hub leaves keyStoreComponent null yet keeps it in
        // getComponents, so callers must skip null entries, as StartApp does.
        assertNull(hub.keyStoreComponent);
        assertTrue(hub.getComponents().contains(null));
    }

    @Test
    public void emulatorCheckFollowsTheBuildValues() throws Exception {
        // The hidden feature name is marked present and SERIAL, BOARD and BOOTLOADER are nulled;
        // with these the launch must report EMULATOR true.
        shadowOf(app.getPackageManager()).setSystemFeature("", true);
        for (String field : new String[]{"SERIAL", "BOARD", "BOOTLOADER"}) {
            ReflectionHelpers.setStaticField(Build.class, field, null);
        }
        assertTrue(launch().checkStates.collect().getBoolean("EMULATOR"));

        // A serial value alone, with the feature still on and the other two fields null, is enough
        // for the next launch to clear EMULATOR and leave the component's third flag false.
        ReflectionHelpers.setStaticField(Build.class, "SERIAL", "EMULATOR30X1");
        MainActivity activity = launch();
        assertFalse(activity.checkStates.collect().getBoolean("EMULATOR"));
        assertFalse(result(activity.hub.emulatorDetector).third);
    }

    @Test
    public void debuggerCheckFlagsADebuggableApp() {
        assertTrue(result(launch().hub.storage).passed());

        // The flag is set on the application's own ApplicationInfo, which the next launch reads;
        // the storage component must then fail its first flag and add exactly one finding.
        app.getApplicationInfo().flags |= ApplicationInfo.FLAG_DEBUGGABLE;
        MainActivity activity = launch();
        assertFalse(result(activity.hub.storage).first);
        assertEquals(1, activity.hub.storage.findings.size());
    }

    @Test
    public void secureSettingChecksFlagTheSettingAtOne() {
        MainActivity activity = launch();
        assertTrue(result(activity.hub.devSettings).passed());
        assertTrue(result(activity.hub.tracker).passed());

        // Before this write the hidden secure setting has no value and both checks pass; at 1 both
        // devSettings and tracker must fail on the next launch.
        Settings.Secure.putInt(app.getContentResolver(), "", 1);
        activity = launch();
        assertFalse(result(activity.hub.devSettings).first);
        assertFalse(result(activity.hub.tracker).first);
    }

    @Test
    public void hookCheckFlagsAnInstalledHookPackage() {
        assertTrue(result(launch().hub.network).passed());

        // A PackageInfo under the hidden package name, set in both it and its ApplicationInfo, is
        // installed into Robolectric's package manager; the network component must then fail and
        // report what it found.
        PackageInfo hook = new PackageInfo();
        hook.packageName = "";
        hook.applicationInfo = new ApplicationInfo();
        hook.applicationInfo.packageName = "";
        shadowOf(app.getPackageManager()).installPackage(hook);
        MainActivity activity = launch();
        assertFalse(result(activity.hub.network).first);
        assertFalse(activity.hub.network.findings.isEmpty());
    }

    @Test
    public void appIntegrityCheckFlagsAForeignCertificate() throws Exception {
        MainActivity activity = launch();
        assertTrue(result(activity.hub.auth).passed());

        // Reinstalling with three arbitrary bytes as the certificate must raise SIGNATURE and
        // leave all three auth flags false.
        PlatformHost.install(new Signature(new byte[]{1, 2, 3}), PLAY, "device-one");
        activity = launch();
        assertTrue(activity.checkStates.collect().getBoolean("SIGNATURE"));
        TaskResult foreign = result(activity.hub.auth);
        assertFalse(foreign.first);
        assertFalse(foreign.second);
        assertFalse(foreign.third);
    }

    @Test
    public void appIntegrityCheckFlagsAForeignPackageName() {
        MainActivity activity = launch();
        // The app's CONFIG with only the package-name list changed, to a name that is not this
        // app's, and the Play Store as installSource.
        CheckConfig renamed = new CheckConfig(new String[]{"com.example.original"}, MainActivity.CONFIG.signatureHashes,
                PLAY, MainActivity.CONFIG.allowedSources);
        // Built by hand from the launched activity's parts so only the config differs; onAttach
        // runs the check, since result finds its one TaskResult right after.
        AuthComponent auth = new AuthComponent(activity.hub.settings, activity.checkStates, activity.hub.executor,
                renamed, activity.hub.settings);
        auth.onAttach(activity);

        TaskResult result = result(auth);
        assertFalse(result.first);
        assertFalse(result.second);
        // first and second fail as they do for a foreign certificate, but third stays true here
        // while it was false there, so third tells a wrong package name from a wrong certificate.
        assertTrue(result.third);
    }

    @Test
    public void vpnCheckFlagsAVpnTransport() {
        assertTrue(result(launch().hub.policy).passed());

        // Robolectric's shadow connectivity lets the active network report a VPN transport, which
        // the next launch's policy check must flag.
        ConnectivityManager connectivity = app.getSystemService(ConnectivityManager.class);
        NetworkCapabilities vpn = ShadowNetworkCapabilities.newInstance();
        shadowOf(vpn).addTransportType(NetworkCapabilities.TRANSPORT_VPN);
        shadowOf(connectivity).setNetworkCapabilities(connectivity.getActiveNetwork(), vpn);
        assertFalse(result(launch().hub.policy).first);
    }

    @Test
    public void installSourceCheckFlagsAnInstallerNotAllowed() throws Exception {
        assertTrue(result(launch().hub.syncManager).passed());

        // Reinstalling with another installer shows that syncManager's installSource comes from
        // the device at launch, not from CONFIG; the installer name is also the value its finding
        // carries.
        PlatformHost.install(PlatformHost.certificate(), "com.example.sideloader", "device-one");
        MainActivity activity = launch();
        assertEquals("com.example.sideloader", activity.hub.syncManager.config.installSource);
        assertFalse(result(activity.hub.syncManager).second);
        assertEquals("com.example.sideloader", activity.hub.syncManager.findings.get(0).value);
    }

    @Test
    public void classProbePassesWithoutTheProbedClass() {
        // Nothing in the test makes the probed class present, so monitor must pass without
        // findings.
        MainActivity activity = launch();
        assertTrue(result(activity.hub.monitor).passed());
        assertTrue(activity.hub.monitor.findings.isEmpty());
    }

    @Test
    public void deviceBindingFailsWhenTheDeviceIdChanges() {
        // Two launches on the same device both pass and post no notification; app data lasts
        // across launches within a test, so the ANDROID_ID change below is seen by the next
        // launch, which fails and posts exactly one notification.
        assertTrue(result(launch().hub.notifier).passed());
        assertTrue(result(launch().hub.notifier).passed());
        NotificationManager notifications = app.getSystemService(NotificationManager.class);
        assertTrue(shadowOf(notifications).getAllNotifications().isEmpty());

        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "device-two");
        assertFalse(result(launch().hub.notifier).first);
        assertEquals(1, shadowOf(notifications).getAllNotifications().size());
    }

    @Test
    public void deviceIntegrityReportFollowsTheDevice() throws Exception {
        // The security patch set here is what the integrity report puts under the hidden key.
        ShadowBuild.setVersionSecurityPatch("2026-11-01");
        MainActivity activity = launch();
        // The device component's integrity must have a keyguard and the activity's own check
        // states, compared as JSON text because JSONObject has no value equality.
        DeviceIntegrity integrity = activity.hub.deviceComponent.integrity;
        assertNotNull(integrity.keyguard);
        assertEquals(activity.checkStates.collect().toString(), integrity.checkStates.collect().toString());
        assertEquals("2026-11-01", DeviceInfoJson.toJson(integrity).get(""));

        // With no patch level, a DeviceIntegrity built straight from the app puts a JSONObject
        // under that key instead of a string.
        ShadowBuild.setVersionSecurityPatch(null);
        assertTrue(DeviceInfoJson.toJson(new DeviceIntegrity(app)).get("") instanceof JSONObject);
    }
}
