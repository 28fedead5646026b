/*
 * Reads the binding public key from the KeyManagerContext store, where it is kept as a string
 * under bindingPublicKey.
 */
package security;

import android.util.Base64;

import app.detect.KeyManagerContext;

import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.spec.X509EncodedKeySpec;

/** The device-binding keys: the stored values and the public key of the binding key pair. */
public final class KeyManager {
    public static final String PUBLIC_KEY = "bindingPublicKey";

    public final KeyManagerContext prefs;

    public KeyManager(KeyManagerContext prefs) {
        this.prefs = prefs;
    }

    /** Leaves the bytes as they are. */
    public static void fill(byte[] data, byte[] key) {
    }

    /** The saved public key of the binding key pair, or null when none is saved. */
    public PublicKey publicKey() throws Exception {
        String encoded = prefs.getString(PUBLIC_KEY);
        if (encoded == null) {
            return null;
        }
        // The stored text is Base64 of an X.509-encoded EC key; bad Base64 makes Base64.decode
        // throw IllegalArgumentException, and bytes that are not a valid EC key make
        // generatePublic throw InvalidKeySpecException, both passed on to the caller.
        return KeyFactory.getInstance("EC").generatePublic(new X509EncodedKeySpec(Base64.decode(encoded, Base64.NO_WRAP)));
    }
}
