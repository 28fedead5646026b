/*
 * Checks that the app is signed only by configured certificates, and queues that check when
 * attached. checkSigningInfo and checkSignatures read the package's signers through two different
 * package-manager flags. Both pass the signers to hasUnknownSigner, which hashes each one with
 * signatureHash and compares the Base64 text with config.signatureHashes. signatureDetails parses
 * the same signer bytes as an X.509 certificate and returns its subject name.
 */
package app.detect;

import android.content.Context;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.content.pm.SigningInfo;
import android.util.Base64;

import checkstate.CheckStates;
import config.CheckConfig;
import engine.EngineSettings;
import engine.TaskExecutor;
import engine.TaskQueue;

import java.io.ByteArrayInputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.Arrays;

public final class AuthComponent extends TaskQueue {
    public final CheckStates results;
    public final TaskExecutor executor;
    public final CheckConfig config;
    public final EngineSettings authSettings;

    public AuthComponent(EngineSettings settings, CheckStates results, TaskExecutor executor, CheckConfig config,
                         EngineSettings authSettings) {
        super(settings);
        this.results = results;
        this.executor = executor;
        this.config = config;
        this.authSettings = authSettings;
    }

    @Override
    public void onAttach(Context context) {
        // Hands updateCache the appIntegrity key and a CheckTask wrapped by timeTask; the task is
        // built from this queue, the Context and the number 6.
        updateCache("appIntegrity", timeTask(new CheckTask(this, context, 6)));
    }

    /** The Base64 SHA-256 hash of the signing certificate. */
    public static String signatureHash(Signature signature) throws HashException {
        try {
            byte[] digest = MessageDigest.getInstance("SHA-256").digest(signature.toByteArray());
            // NO_WRAP keeps the text on one line with no trailing newline, so it can equal a
            // configured string exactly.
            return Base64.encodeToString(digest, Base64.NO_WRAP);
        } catch (NoSuchAlgorithmException e) {
            throw new HashException("SHA-256 unavailable", e);
        }
    }

    /** The subject of the signing certificate. */
    public static String signatureDetails(Signature signature) throws CertificateException {
        X509Certificate certificate = (X509Certificate) CertificateFactory.getInstance("X.509")
                .generateCertificate(new ByteArrayInputStream(signature.toByteArray()));
        return certificate.getSubjectX500Principal().getName();
    }

    /** True when a signer that the platform's signing info names is not one of the configured hashes. */
    public boolean checkSigningInfo(Context context) throws PackageManager.NameNotFoundException {
        SigningInfo info = context.getPackageManager()
                .getPackageInfo(context.getPackageName(), PackageManager.GET_SIGNING_CERTIFICATES).signingInfo;
        // A null signingInfo becomes an empty array, which hasUnknownSigner reports as false. With
        // several signers, every current signer is checked. With one signer, the whole rotation
        // history is checked, so a past key missing from the list also flags.
        return hasUnknownSigner(info == null ? new Signature[0]
                : info.hasMultipleSigners() ? info.getApkContentsSigners() : info.getSigningCertificateHistory());
    }

    /** True when one of the package's signatures is not one of the configured hashes. */
    public boolean checkSignatures(Context context) throws PackageManager.NameNotFoundException {
        return hasUnknownSigner(context.getPackageManager()
                .getPackageInfo(context.getPackageName(), PackageManager.GET_SIGNATURES).signatures);
    }

    private boolean hasUnknownSigner(Signature[] signers) {
        for (Signature signer : signers) {
            try {
                // The match is exact, case-sensitive equality on the Base64 digest, and one signer
                // outside the list is enough to return true.
                if (!Arrays.asList(config.signatureHashes).contains(signatureHash(signer))) {
                    return true;
                }
            } catch (HashException e) {
                // A signer that cannot be hashed counts as unknown, so the check flags rather than
                // passes.
                return true;
            }
        }
        // An empty signer array also ends here, so having no signers counts as having no unknown
        // signer.
        return false;
    }
}
