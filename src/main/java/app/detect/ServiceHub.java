/*
 * Creates and holds the detection components for one run, giving each the shared settings and
 * executor and some of them the shared CheckStates as well. The constructor builds the components
 * in a fixed order and passes on any checked exception raised while doing so, so a hub is either
 * completely built or not created at all. A KeyguardManager reference is looked up once and given
 * only to the key-store component, which is left null when the system service is unavailable.
 * getComponents returns the components as a fresh list in its own order.
 */
package app.detect;

import android.app.KeyguardManager;
import android.content.Context;

import checkstate.CheckStates;
import engine.EngineSettings;
import engine.TaskExecutor;
import platform.SystemServiceRef;

import java.io.IOException;
import java.security.InvalidAlgorithmParameterException;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.UnrecoverableKeyException;
import java.security.cert.CertificateException;
import java.util.ArrayList;
import java.util.Arrays;

public final class ServiceHub {
    public final EngineSettings settings;
    public final TaskExecutor executor;

    public final KeyManagerComponent keyManager;
    public final StorageComponent storage;
    public final EmulatorDetector emulatorDetector;
    public final NetworkComponent network;
    public final AuthComponent auth;
    public final SyncComponent syncManager;
    public final LogComponent logger;
    public final NotifierComponent notifier;
    public DeviceComponent deviceComponent = null;
    public final MonitorComponent monitor;
    public KeyStoreComponent keyStoreComponent = null;
    public final DevSettingsSink devSettings;
    public final TrackerComponent tracker;
    public final PolicyComponent policy;
    public final VaultComponent vault;
    public final BackupComponent backupManager;
    public CryptoComponent cryptoComponent = null;

    public ServiceHub(
            Context context,
            CheckStates checkStates,
            EngineSettings settings,
            EngineHolder engineHolder,
            EngineSettings authSettings,
            TaskExecutor executor
    ) throws IOException, InvalidAlgorithmParameterException, KeyStoreException, NoSuchAlgorithmException, NoSuchProviderException, UnrecoverableKeyException, CertificateException {
        this.settings = settings;
        this.executor = executor;
        var keyguardInstance = context.getSystemService(KeyguardManager.class);
        // A missing KeyguardManager gives a null reference here, and that null decides whether
        // keyStoreComponent is created below.
        var keyguard = keyguardInstance == null ? null : new SystemServiceRef(keyguardInstance, 11);

        keyManager = new KeyManagerComponent(settings, checkStates, executor, new KeyManagerContext(context));

        storage = new StorageComponent(settings, checkStates, executor);

        emulatorDetector = new EmulatorDetector(settings, checkStates, executor);

        network = new NetworkComponent(settings, checkStates, executor);

        // auth and syncManager share engineHolder.checkConfig, and only auth also receives the
        // separate authSettings.
        auth = new AuthComponent(settings, checkStates, executor, engineHolder.checkConfig, authSettings);

        syncManager = new SyncComponent(
                    settings,
                    checkStates,
                    executor,
                    engineHolder.checkConfig
        );

        logger = new LogComponent(settings);

        notifier = new NotifierComponent(
                settings,
                executor,
                context,
                engineHolder.notifierConfig
        );

        deviceComponent = new DeviceComponent(context, checkStates, executor);

        monitor = new MonitorComponent(
                settings,
                executor
        );

        // keyStoreComponent stays null when getSystemService returned no KeyguardManager, and that
        // null is carried into the list from getComponents.
        if (keyguard != null) {
            keyStoreComponent = new KeyStoreComponent(
                keyguard,
                checkStates,
                executor
            );
        }

        devSettings = new DevSettingsSink(
                settings,
                executor
        );

        tracker = new TrackerComponent(
                settings,
                executor
        );

        policy = new PolicyComponent(
                settings,
                executor
        );

        // vault and backupManager each receive their own wrapped ContextProvider; they do not
        // share one instance.
        vault = new VaultComponent(settings, executor,
                Providers.wrap(
                        new ContextProvider(context)
                )
        );

        backupManager = new BackupComponent(
                settings,
                executor,
                Providers.wrap(
                        new ContextProvider(context)
                )
        );
    }

    /**
     * Returns a new ArrayList on each call, so callers can change it without affecting the hub.
     * The list can hold a null entry for keyStoreComponent, and its order starts with auth, which
     * is not the construction order.
     */
    public final ArrayList<ServiceComponent> getComponents() {
        return new ArrayList<>(Arrays.asList(
                auth,
                storage,
                syncManager,
                emulatorDetector,
                keyManager,
                network,
                monitor,
                deviceComponent,
                keyStoreComponent,
                notifier,
                logger,
                devSettings,
                tracker,
                policy,
                vault,
                backupManager
        ));
    }
}
