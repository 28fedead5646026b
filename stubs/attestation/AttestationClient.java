// Stand-in for the device-attestation client library: it asks the framework's BiometricManager, or before
// Android 10, which has none, its FingerprintManager.
package attestation;

import android.content.Context;
import android.hardware.biometrics.BiometricManager;
import android.hardware.fingerprint.FingerprintManager;
import android.os.Build;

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
        if (Build.VERSION.SDK_INT < 29) {
            FingerprintManager fingerprints = context.getSystemService(FingerprintManager.class);
            if (fingerprints == null || !fingerprints.isHardwareDetected()) {
                return BiometricManager.BIOMETRIC_ERROR_NO_HARDWARE;
            }
            return fingerprints.hasEnrolledFingerprints() ? BiometricManager.BIOMETRIC_SUCCESS
                    : BiometricManager.BIOMETRIC_ERROR_NONE_ENROLLED;
        }
        return context.getSystemService(BiometricManager.class).canAuthenticate();
    }
}
