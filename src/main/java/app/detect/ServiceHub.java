package app.detect;

import android.app.KeyguardManager;
import android.content.Context;

import checkstate.CheckStates;
import config.CheckConfig;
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
import java.util.HashSet;

public final class ServiceHub {
    public final EngineSettings settings;
    public final TaskExecutor executor;

    public final KeyManagerComponent keyManager;
    public final StorageComponent storage;
    public final EmulatorDetector fileManager;
    public final NetworkComponent network;
    public final AuthComponent auth;
    public final SyncComponent syncManager;
    public final LogComponent logger;
    public final NotifierComponent notifier;
    public DeviceComponent deviceComponent = null;
    public final MonitorComponent monitor;
    public KeyStoreComponent keyStoreComponent = null;
    public final DevSettingsSink profileManager;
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
        var keyguard = keyguardInstance == null ? null : new SystemServiceRef(keyguardInstance, 11);

        keyManager = new KeyManagerComponent(settings, checkStates, executor, new KeyManagerContext(context));

        storage = new StorageComponent(settings, checkStates, executor);

        fileManager = new EmulatorDetector(settings, checkStates, executor);

        network = new NetworkComponent(settings, checkStates, executor);

        auth = new AuthComponent(settings, checkStates, executor, (CheckConfig) engineHolder.checkConfig, authSettings);

        syncManager = new SyncComponent(
                    settings,
                    checkStates,
                    executor,
                    (CheckConfig) engineHolder.checkConfig
        );

        LogComponent logComponent = new LogComponent(settings);

        new HashSet<>();
        new ArrayList<>();
        Object dispatcher = ((EngineSettings) settings.parent).dispatcher;

        logger = logComponent;

        notifier = new NotifierComponent(
                settings,
                executor,
                context,
                (NotifierConfig) engineHolder.notifierConfig
        );

        deviceComponent = new DeviceComponent(context, checkStates, executor);

        monitor = new MonitorComponent(
                settings,
                executor
        );

        if (keyguard != null) {
            keyStoreComponent = new KeyStoreComponent(
                keyguard,
                checkStates,
                executor
            );
        }

        profileManager = new DevSettingsSink(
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

    public final ArrayList<ServiceComponent> getComponents() {
        return new ArrayList<>(Arrays.asList(
                auth,
                storage,
                syncManager,
                fileManager,
                keyManager,
                network,
                monitor,
                deviceComponent,
                keyStoreComponent,
                notifier,
                logger,
                profileManager,
                tracker,
                policy,
                vault,
                backupManager
        ));
    }
}
