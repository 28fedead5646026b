/*
 * Puts the values an installer would set where the package manager and secure settings report
 * them. certificate loads the app's PEM signing certificate from test resources, and install
 * writes a signer, an installer name and a device id for the running application. Tests call
 * install before building MainActivity, so its checks read these values.
 */
package com.shrinarayaninidhi.dhanam_kbm;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.content.pm.SigningInfo;
import android.provider.Settings;

import org.robolectric.RuntimeEnvironment;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.Base64;

/** The platform's part at install time, which Robolectric leaves out: the signing certificate, installer, device id. */
public final class PlatformHost {
    private PlatformHost() {
    }

    /** The app's own signing certificate. */
    public static Signature certificate() throws IOException {
        // getResourceAsStream gives null when the resource is missing, and readAllBytes then
        // throws NullPointerException.
        try (InputStream in = PlatformHost.class.getResourceAsStream("/signing-certificate.pem")) {
            String pem = new String(in.readAllBytes(), StandardCharsets.US_ASCII);
            // Removing the BEGIN and END armour lines leaves only the Base64 body, and the MIME
            // decoder skips the line breaks inside it.
            return new Signature(Base64.getMimeDecoder().decode(pem.replaceAll("-----[A-Z ]+-----", "")));
        }
    }

    @SuppressWarnings("deprecation")
    public static void install(Signature signer, String installer, String androidId) {
        Application app = RuntimeEnvironment.getApplication();
        PackageManager pm = app.getPackageManager();
        PackageInfo info = shadowOf(pm).getInternalMutablePackageInfo(app.getPackageName());
        // The signer goes into both the legacy signatures field and SigningInfo, so a check
        // reading either API sees the same certificate.
        info.signatures = new Signature[]{signer};
        info.signingInfo = new SigningInfo();
        shadowOf(info.signingInfo).setSignatures(new Signature[]{signer});
        pm.setInstallerPackageName(app.getPackageName(), installer);
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, androidId);
    }
}
