/*
 * Sets up device binding and warning notifications. Construction opens the device_binding store
 * through KeyManagerContext and hands it to a KeyManager, and onAttach queues a timed ResultSink
 * under the deviceBinding key. saveKeyStore makes an EC key pair inside the given key store,
 * limited to signing and verifying with SHA-256, and saves the public key as Base64 text. verify
 * checks that a stored private key and a saved public key belong together by signing a challenge
 * with one and checking it with the other.
 */
package app.detect;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Build;
import android.security.keystore.KeyGenParameterSpec;
import android.security.keystore.KeyProperties;
import android.util.Base64;

import engine.EngineSettings;
import engine.TaskExecutor;
import engine.TaskQueue;
import handler.ResultSink;
import security.KeyManager;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.KeyPairGenerator;
import java.security.KeyStore;
import java.security.PublicKey;
import java.security.Signature;

/** Binds the app to this device: the device id and a key pair kept in the key store. */
public final class NotifierComponent extends TaskQueue {
    /**
     * Serves as both the channel's id and its visible name.
     */
    private static final String CHANNEL = "security";

    public final TaskExecutor executor;
    public final Context context;
    public final NotifierConfig config;
    public final KeyManagerContext tokens;
    public final KeyManager keys;

    public NotifierComponent(EngineSettings settings, TaskExecutor executor, Context context, NotifierConfig config) {
        super(settings);
        this.executor = executor;
        this.context = context;
        this.config = config;
        this.tokens = new KeyManagerContext(context);
        this.keys = new KeyManager(tokens);
    }

    @Override
    public void onAttach(Context context) {
        updateCache("deviceBinding", timeTask(new ResultSink(this, context)));
    }

    /** Leaves the bytes as they are. */
    public static void fill(byte[] data, byte[] key) {
    }

    public void showNotification(String title, String text) {
        NotificationManager manager = context.getSystemService(NotificationManager.class);
        Notification.Builder builder;
        // Channels exist only from API 26; on older releases the builder takes no channel and no
        // channel is created.
        if (Build.VERSION.SDK_INT >= 26) {
            // Creating a channel that already exists only updates its name, so repeating this on
            // every call still leaves one channel.
            manager.createNotificationChannel(new NotificationChannel(CHANNEL, CHANNEL, NotificationManager.IMPORTANCE_HIGH));
            builder = new Notification.Builder(context, CHANNEL);
        } else {
            builder = new Notification.Builder(context);
        }
        // The id is the title's hash, so a second notification with the same title replaces the
        // first, while different titles stack.
        manager.notify(title.hashCode(), builder.setSmallIcon(android.R.drawable.stat_sys_warning)
                .setContentTitle(title).setContentText(text).build());
    }

    /** Makes the binding key pair in the key store and saves its public key. */
    public void saveKeyStore(KeyStore keyStore) throws GeneralSecurityException {
        byte[] alias = {};
        fill(alias, new byte[0]);
        // Passing the store's provider makes the private key be generated and kept inside that key
        // store.
        KeyPairGenerator generator = KeyPairGenerator.getInstance(KeyProperties.KEY_ALGORITHM_EC, keyStore.getProvider());
        generator.initialize(new KeyGenParameterSpec.Builder(new String(alias, StandardCharsets.UTF_8),
                KeyProperties.PURPOSE_SIGN | KeyProperties.PURPOSE_VERIFY).setDigests(KeyProperties.DIGEST_SHA256).build());
        PublicKey publicKey = generator.generateKeyPair().getPublic();
        // The public key's X.509 encoding is stored as one line of Base64.
        keys.prefs.putString(KeyManager.PUBLIC_KEY, Base64.encodeToString(publicKey.getEncoded(), Base64.NO_WRAP));
    }

    /** Signs the challenge with the stored private key and checks it with the saved public key. */
    public static boolean verify(PublicKey publicKey, KeyStore.PrivateKeyEntry entry, String challenge)
            throws GeneralSecurityException {
        // The challenge is encoded once, and the same bytes feed both the signer and the verifier.
        byte[] data = challenge.getBytes(StandardCharsets.UTF_8);
        Signature signer = Signature.getInstance("SHA256withECDSA");
        signer.initSign(entry.getPrivateKey());
        signer.update(data);
        Signature verifier = Signature.getInstance("SHA256withECDSA");
        verifier.initVerify(publicKey);
        verifier.update(data);
        // A private key that does not match publicKey yields false here; key-store or algorithm
        // failures throw instead.
        return verifier.verify(signer.sign());
    }
}
