// Stand-in for the device-attestation client library: it asks the framework's BiometricManager.
package attestation;

import android.content.Context;
import android.hardware.biometrics.BiometricManager;

import biometric.AuthenticatorCheck;
import options.AttestationOptions;

public final class AttestationClient implements AuthenticatorCheck {
    public final Context context;

    public AttestationClient(AttestationOptions options) {
        this.context = options.context;
    }

    @Override
    @SuppressWarnings("deprecation")
    public int status() {
        return context.getSystemService(BiometricManager.class).canAuthenticate();
    }
}
